// Stand-in for the ArcIMS envelope, which cannot be had here: a box in map units (x = longitude, y = latitude).
package com.esri.aims.mtier.model.envelope;

public class Envelope
{
  private double minX, minY, maxX, maxY;

  public void setMinX(double minX)
  {
    this.minX = minX;
  }

  public void setMinY(double minY)
  {
    this.minY = minY;
  }

  public void setMaxX(double maxX)
  {
    this.maxX = maxX;
  }

  public void setMaxY(double maxY)
  {
    this.maxY = maxY;
  }

  public double getMinX()
  {
    return minX;
  }

  public double getMinY()
  {
    return minY;
  }

  public double getMaxX()
  {
    return maxX;
  }

  public double getMaxY()
  {
    return maxY;
  }
}
