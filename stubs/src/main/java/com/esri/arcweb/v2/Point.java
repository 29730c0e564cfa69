// Stand-in for the ArcWeb point, which cannot be had here: x = longitude, y = latitude.
package com.esri.arcweb.v2;

public class Point
{
  private double x, y;

  public void setX(double x)
  {
    this.x = x;
  }

  public double getX()
  {
    return x;
  }

  public void setY(double y)
  {
    this.y = y;
  }

  public double getY()
  {
    return y;
  }
}
