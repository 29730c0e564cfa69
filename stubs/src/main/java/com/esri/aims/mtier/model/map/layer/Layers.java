// Stand-in for the ArcIMS layer list, which cannot be had here: it counts and keeps the layers added.
package com.esri.aims.mtier.model.map.layer;

import java.util.ArrayList;
import java.util.List;

public class Layers
{
  private final List<AcetateLayer> layers = new ArrayList<AcetateLayer>();

  public int getCount()
  {
    return layers.size();
  }

  public void add(AcetateLayer layer)
  {
    layers.add(layer);
  }
}
