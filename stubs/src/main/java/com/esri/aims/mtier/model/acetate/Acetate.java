// Stand-in for the ArcIMS acetate, which cannot be had here: one element drawn over the map.
package com.esri.aims.mtier.model.acetate;

public class Acetate
{
  private Points element;

  public void setAcetateElement(Points element)
  {
    this.element = element;
  }
}
