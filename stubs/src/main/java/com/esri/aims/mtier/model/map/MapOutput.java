// Stand-in for the ArcIMS map output, which cannot be had here: only the address of the map made; no image is drawn.
package com.esri.aims.mtier.model.map;

public class MapOutput
{
  private final String url;

  MapOutput(String url)
  {
    this.url = url;
  }

  public String getURL()
  {
    return url;
  }
}
