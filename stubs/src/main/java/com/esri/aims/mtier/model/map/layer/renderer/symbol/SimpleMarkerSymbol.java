// Stand-in for the ArcIMS marker symbol, which cannot be had here: it keeps the settings; no renderer is rebuilt.
package com.esri.aims.mtier.model.map.layer.renderer.symbol;

public class SimpleMarkerSymbol
{
  private boolean useCentroid;
  private String color;
  private int width;
  private boolean antialiasing;
  private String shadow;
  private String outline;
  private String markerType;

  public void setUseCentroid(boolean useCentroid)
  {
    this.useCentroid = useCentroid;
  }

  public void setColor(String color)
  {
    this.color = color;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public void setAntialiasing(boolean antialiasing)
  {
    this.antialiasing = antialiasing;
  }

  public void setShadow(String shadow)
  {
    this.shadow = shadow;
  }

  public void setOutline(String outline)
  {
    this.outline = outline;
  }

  public void setMarkerType(String markerType)
  {
    this.markerType = markerType;
  }
}
