// Stand-in for the ArcIMS acetate point, which cannot be had here: a position with an id, a name and a symbol.
package com.esri.aims.mtier.model.acetate;

import com.esri.aims.mtier.model.map.layer.renderer.symbol.SimpleMarkerSymbol;

public class Point
{
  private double x, y;
  private String id;
  private String name;
  private SimpleMarkerSymbol symbol;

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

  public void setID(String id)
  {
    this.id = id;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setSymbol(SimpleMarkerSymbol symbol)
  {
    this.symbol = symbol;
  }
}
