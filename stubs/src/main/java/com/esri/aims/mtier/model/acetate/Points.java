// Stand-in for the ArcIMS acetate point set, which cannot be had here: points sharing one symbol.
package com.esri.aims.mtier.model.acetate;

import com.esri.aims.mtier.model.map.layer.renderer.symbol.SimpleMarkerSymbol;

import java.util.ArrayList;
import java.util.List;

public class Points
{
  private final List<Point> points = new ArrayList<Point>();
  private SimpleMarkerSymbol symbol;

  public void setSymbol(SimpleMarkerSymbol symbol)
  {
    this.symbol = symbol;
  }

  public void addPointObject(Point point)
  {
    points.add(point);
  }
}
