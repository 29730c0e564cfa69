/*
 * Carries one point to plot: latitude, longitude, label, id, link URL and symbol type, each set
 * and read through plain accessors. The map connectors read the coordinates, label, id and URL.
 */
package com.midadex.ui.gis;

import java.net.URL;

public class PlotPoint
{
  double latitude;
  double longitude;
  String label;
  String symbolType;
  String id;
  /**
   * May be null; the connectors then link the point to "#".
   */
  URL url;
  
  public PlotPoint()
  {
  }
  
  public void setLatitude(double newLat)
  {
    latitude = newLat;
  }
  
  public double getLatitude()
  {
    return latitude;
  }

  public void setLongitude(double newLong)
  {
    longitude = newLong;
  }

  public double getLongitude()
  {
    return longitude;
  }
  
  public String getGeocode()
  {
    // Joins latitude, then longitude, with a comma; e.g. 40.5 and -73.0 give "40.5,-73.0".
    return new StringBuilder().append(Double.toString(latitude)).append(",")
                              .append(Double.toString(longitude)).toString();
  }
  
  public void setLabel(String name)
  {
    label = name;
  }
  
  public String getLabel()
  {
    return label;
  }

  public void setUrl(URL newurl)
  {
    url = newurl;
  }
  
  public URL getUrl()
  {
    return url;
  }
    
  public void setId(String newId)
  {
    id = newId;
  }
  
  public String getId()
  {
    return id;
  }
  
  public void setSymbolType(String type) {
    symbolType = type;
  }
  public String getSymbolType()
  {
    return symbolType;
  }  
}
