// Stand-in for the ArcWeb sign-in service locator, which cannot be had here: no account is checked,
// any user and password that are not empty get a new token.
package com.esri.arcweb.v2;

import java.rmi.RemoteException;
import java.util.UUID;

import javax.xml.rpc.ServiceException;

public class AuthenticationLocator
{
  public IAuthentication getIAuthentication() throws ServiceException
  {
    return (user, password) -> {
      if(user == null || user.isEmpty() || password == null || password.isEmpty())
        throw new RemoteException("A user and a password are needed");
      return UUID.randomUUID().toString();
    };
  }
}
