// Stand-in for the ArcWeb map answer, which cannot be had here: the extent shown and the address of the map.
package com.esri.arcweb.v2;

public class MapImageInfo
{
  private final Envelope mapExtent;
  private final String mapUrl;

  MapImageInfo(Envelope mapExtent, String mapUrl)
  {
    this.mapExtent = mapExtent;
    this.mapUrl = mapUrl;
  }

  public Envelope getMapExtent()
  {
    return mapExtent;
  }

  public String getMapUrl()
  {
    return mapUrl;
  }
}
