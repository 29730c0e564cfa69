// Stand-in for the ArcWeb pixel position, which cannot be had here: x and y in pixels.
package com.esri.arcweb.v2;

public class PixelCoord
{
  private int x, y;

  public void setX(int x)
  {
    this.x = x;
  }

  public void setY(int y)
  {
    this.y = y;
  }
}
