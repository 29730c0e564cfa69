// Stand-in for the ArcWeb map image service locator, which cannot be had here: the extent is the
// markers' box padded by a tenth of its size (at least 0.5 degrees), within the world; no image is drawn.
package com.esri.arcweb.v2;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class MapImageLocator
{
  public IMapImage getIMapImage() throws ServiceException
  {
    return (options, token) -> {
      if(token == null || token.isEmpty())
        throw new RemoteException("A token is needed");
      double minx = -180, maxx = 180, miny = -90, maxy = 90;
      MarkerDescription[] markers = options.markers;
      if(markers != null && markers.length > 0)
      {
        minx = maxx = markers[0].getLocation().getX();
        miny = maxy = markers[0].getLocation().getY();
        for(MarkerDescription m : markers)
        {
          minx = Math.min(minx, m.getLocation().getX());
          maxx = Math.max(maxx, m.getLocation().getX());
          miny = Math.min(miny, m.getLocation().getY());
          maxy = Math.max(maxy, m.getLocation().getY());
        }
        double padx = Math.max((maxx - minx) / 10, 0.5), pady = Math.max((maxy - miny) / 10, 0.5);
        minx = Math.max(-180, minx - padx);
        maxx = Math.min(180, maxx + padx);
        miny = Math.max(-90, miny - pady);
        maxy = Math.min(90, maxy + pady);
      }
      MapImageSize size = options.mapImageSize;
      return new MapImageInfo(new Envelope(minx, miny, maxx, maxy),
          "http://localhost/mapimage/" + options.dataSource + "/" + minx + "," + miny + "," + maxx
          + "," + maxy + "/" + size.getWidth() + "x" + size.getHeight() + "." + options.mapImageFormat);
    };
  }
}
