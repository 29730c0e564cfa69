package com.midadex.ui.gis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * This class is used to pass various plot point lists to the front and
 * back end. This class is essentially a wrapper on a <i>List</i> that
 * guarantees that all elements are <i>PlotPoint's</i>.
 */
public class PlotPoints
{
  List<PlotPoint> allPoints = new ArrayList<PlotPoint>();
  
  public PlotPoints()
  {
  }

  public void add(PlotPoint newPoint) 
  {
    allPoints.add(newPoint);
  }

  public void remove(PlotPoint remPoint)
  {
    // Removes the first element equal to the argument. PlotPoint does not override equals, so this
    // matches only the same instance.
    allPoints.remove(remPoint);
  }

  public Iterator iterator()
  {
    // A raw iterator over the backing list, so removing through it changes this collection.
    return allPoints.iterator();
  }
  
  public PlotPoint get(int i)
  {
    return allPoints.get(i);
  }
  
  public int size()
  {
    return allPoints.size();
  }
}
