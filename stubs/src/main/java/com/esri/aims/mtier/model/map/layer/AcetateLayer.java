// Stand-in for the ArcIMS acetate layer, which cannot be had here: an id, a name, visibility and its acetates.
package com.esri.aims.mtier.model.map.layer;

import com.esri.aims.mtier.model.acetate.Acetate;

import java.util.ArrayList;
import java.util.List;

public class AcetateLayer
{
  private final String id;
  private String name;
  private boolean visible;
  private final List<Acetate> acetates = new ArrayList<Acetate>();

  /** The project passes null for the last two arguments; they are not used here. */
  public AcetateLayer(String id, Object second, Object third)
  {
    this.id = id;
  }

  public void addAcetate(Acetate acetate)
  {
    acetates.add(acetate);
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public void setName(String name)
  {
    this.name = name;
  }
}
