// Stand-in for the ArcWeb map image service, which cannot be had here: see MapImageLocator.
package com.esri.arcweb.v2;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IMapImage extends Remote
{
  MapImageInfo getBestMap(MapImageOptions options, String token) throws RemoteException;
}
