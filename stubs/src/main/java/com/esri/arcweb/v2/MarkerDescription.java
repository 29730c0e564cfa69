// Stand-in for the ArcWeb marker, which cannot be had here: a located, labelled icon.
package com.esri.arcweb.v2;

public class MarkerDescription
{
  /**
   * Icon, name and colour are kept but never read in this stub, unlike ArcWeb, which draws markers
   * with them.
   */
  private String iconDataSource;
  private String name;
  private String color;
  private String label;
  private Point location;

  public void setIconDataSource(String iconDataSource)
  {
    this.iconDataSource = iconDataSource;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setColor(String color)
  {
    this.color = color;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getLabel()
  {
    return label;
  }

  public void setLocation(Point location)
  {
    this.location = location;
  }

  public Point getLocation()
  {
    return location;
  }
}
