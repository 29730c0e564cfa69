// Stand-in for the ArcWeb envelope, which cannot be had here: a box in degrees (x = longitude, y = latitude).
package com.esri.arcweb.v2;

public class Envelope
{
  private final double minx, miny, maxx, maxy;

  Envelope(double minx, double miny, double maxx, double maxy)
  {
    this.minx = minx;
    this.miny = miny;
    this.maxx = maxx;
    this.maxy = maxy;
  }

  public double getMinx()
  {
    return minx;
  }

  public double getMiny()
  {
    return miny;
  }

  public double getMaxx()
  {
    return maxx;
  }

  public double getMaxy()
  {
    return maxy;
  }
}
