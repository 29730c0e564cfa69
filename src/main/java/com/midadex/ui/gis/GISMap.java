package com.midadex.ui.gis;

import java.util.Properties;

/**
 * Connector for a GIS Map. A GIS map must be able to support records, and can
 * optionally support layers.
 * 
 */
public interface GISMap
{

  /** Required setup method. Before the map can be used, it must be set up.
   * @param connectionProps Name/value pairs of setup variables. The list of 
   * variables must be documented by the connector.
   * @throws MapException 
   */
  public void setConnection(Properties connectionProps) throws MapException;

  /**
   * Sets the size of the map to be displayed.
   * @param height
   * @param width
   */
  public void setMapSize(int height, int width);

  /**
   * Returns the settings in use. Which keys it holds depends on the connector.
   */
  public Properties getConnectionProps();

  /**
   * @return pixel height of the map
   */
  public int getHeight();

  /**
   * @return pixel width of the map
   */
  public int getWidth();

  /**
   * Bounds in degrees of the area currently shown, with latitude as y and longitude as x.
   */
  public double getMaxLat();

  public double getMinLat();

  public double getMaxLong();

  public double getMinLong();

  /**
   * Use this method to pass the GIS engine primary points to be plotted. In ESRI
   * GIS language, this is applied to the <i>boundary points</i> and the acetate
   * layer.
   * 
   * @param allPoints
   * @throws MapException 
   */
  public void setMapPlotPoints(PlotPoints allPoints) throws MapException;

  /** The produced HTML must follow certain rules:
   * <li>Must be a full map - including a <b>&lt;MAP&gt;</b> tag and an
   * &lt;img or object or equivalent&gt; tag.
   * <li>All plotting on the map must be handled by this interface.
   * 
   * @return a string of HTML that is all ready to output.
   * @throws MapException 
   */
  public String getMapRenderingHTML() throws MapException;

}
