// Stand-in for the ArcWeb map size, which cannot be had here: width and height in pixels.
package com.esri.arcweb.v2;

public class MapImageSize
{
  private int width, height;

  public void setWidth(int width)
  {
    this.width = width;
  }

  public int getWidth()
  {
    return width;
  }

  public void setHeight(int height)
  {
    this.height = height;
  }

  public int getHeight()
  {
    return height;
  }
}
