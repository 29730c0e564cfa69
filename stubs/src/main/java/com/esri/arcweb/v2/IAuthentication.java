// Stand-in for the ArcWeb sign-in service, which cannot be had here: see AuthenticationLocator.
package com.esri.arcweb.v2;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IAuthentication extends Remote
{
  String getToken(String user, String password) throws RemoteException;
}
