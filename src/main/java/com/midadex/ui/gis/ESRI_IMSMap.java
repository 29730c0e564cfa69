/*
 * Draws a set of plot points on a map from an ArcIMS server and builds an HTML image map over
 * them, so each marker links to its point's URL. setConnection must run first to attach the shared
 * Map to the server. setMapPlotPoints then zooms the map to fit the points, adds them as an
 * acetate layer and records their area tags. setMapReferencePoints only draws points inside the
 * extent the map has at that moment, so it belongs after setMapPlotPoints, and getMapRenderingHTML
 * joins both tag strings with the rendered image.
 */
package com.midadex.ui.gis;

import com.esri.aims.mtier.io.ConnectionProxy;
import com.esri.aims.mtier.model.acetate.Acetate;
import com.esri.aims.mtier.model.acetate.Point;
import com.esri.aims.mtier.model.acetate.Points;
import com.esri.aims.mtier.model.map.Map;
import com.esri.aims.mtier.model.map.layer.AcetateLayer;
import com.esri.aims.mtier.model.map.layer.renderer.symbol.SimpleMarkerSymbol;

import java.util.Properties;

/**
 * Connector for Esri's Internet Map Server.
 * 
 */
public class ESRI_IMSMap implements GISMap
{
  /**
   * Single map object that every method reads or changes; its layers, extent and size carry over
   * between calls.
   */
  private Map map;
  private String imageMap;
  private String refImageMap;
  private Properties props;

  /**
   * Degrees added on each side of the points' bounds before zooming, so edge markers are not cut
   * off; latitude gets half the longitude margin.
   */
  public static final double latpadding = 0.50;
  public static final double longpadding = 1.00;

  public ESRI_IMSMap()
  {
    imageMap = "";
    refImageMap = "";
    map = new Map();
  }

  /* (non-Javadoc)
   * @see com.midadex.ui.gis.GISMap#setConnection(java.util.Properties)
   */
  public void setConnection(Properties connectionProps) throws MapException   
  {
    try
    {
      this.props = connectionProps;
      ConnectionProxy connection = new ConnectionProxy();
      connection.setHost(connectionProps.getProperty("Host"));
      // A missing or non-numeric Port makes parseInt throw; the catch turns that, like any other
      // failure here, into a MapException carrying only the message.
      connection.setPort(Integer.parseInt(connectionProps.getProperty("Port")));
      connection.setService(connectionProps.getProperty("Service"));
      connection.setDisplayMessages(false);
      
      map.initMap(connection, 0, false, false, false, false);
      map.setBackground("220,220,225");
    }
    catch(Exception e)
    {
      throw new MapException(e.getMessage());
    }
  }
  
  public Properties getConnectionProps()
  {
    return props;
  }
  
  /* (non-Javadoc)
   * @see com.midadex.ui.gis.GISMap#setMapSize(int, int)
   */
  public void setMapSize(int height, int width)
  {
    map.setHeight(height);
    map.setWidth(width);
  }

  public void setBackgroundColor( String color )
  {
    map.setBackground( color );
  }

  public String getBackgroundColor()
  {
    return map.getBackground();
  }
  
  public int getHeight()
  {
    return (int) map.getHeight();
  }

  public int getWidth()
  {
    return (int) map.getWidth();
  }

  /* (non-Javadoc)
   * @see com.midadex.ui.gis.GISMap#setMapPlotPoints(com.midadex.ui.gis.PlotPoints)
   */
  public void setMapPlotPoints(PlotPoints allPoints)
  {
    Points points = new Points();
    // The first point overwrites these world bounds; they survive only for an empty list, which
    // leaves the zoom at the whole world once padding is clamped.
    double minLong = -180.0, maxLong = 180.0, minLat = -90.0, maxLat = 90.0;
    
    SimpleMarkerSymbol marker = new SimpleMarkerSymbol();
    marker.setUseCentroid(true);
    marker.setColor("255,100,100");
    marker.setWidth(15);
    marker.setAntialiasing(true);
    marker.setShadow("0,0,0");
    marker.setOutline("000,000,000");
    marker.setMarkerType("circle");

    points.setSymbol(marker);

    // Save all points
    for(int i = 0; i < allPoints.size(); i++)
    {
      PlotPoint pp = allPoints.get(i);

      Point po = new Point();
      po.setX(pp.getLongitude());
      po.setY(pp.getLatitude());
      po.setID(pp.getId());
      po.setName(pp.getLabel());
      po.setSymbol(marker);
      points.addPointObject(po);

      // While printing, we're also looking for boundary points.
      if(i == 0)
      {
        maxLong = minLong = pp.getLongitude();
        maxLat = minLat = pp.getLatitude();
      }
      else
      {
        if(pp.getLongitude() < minLong) minLong = pp.getLongitude();
        if(pp.getLongitude() > maxLong) maxLong = pp.getLongitude();
        if(pp.getLatitude() < minLat) minLat = pp.getLatitude();
        if(pp.getLatitude() > maxLat) maxLat = pp.getLatitude();
      }
    }

    // Pads, then clamps to valid degrees. Example: points spanning longitude 10 to 20 and latitude
    // 40 to 45 give an extent of 9 to 21 by 39.5 to 45.5, while a point at longitude 179.5 pads to
    // 180.5 and is clamped to 180.
    minLong = (minLong-longpadding < -180) ? -180 : minLong-longpadding;
    maxLong = (maxLong+longpadding > 180) ? 180 : maxLong+longpadding;
    minLat = (minLat-latpadding < -90) ? -90 : minLat-latpadding;
    maxLat = (maxLat+latpadding > 90) ? 90 : maxLat+latpadding;

    com.esri.aims.mtier.model.envelope.Envelope zoomEnvelope=
      new com.esri.aims.mtier.model.envelope.Envelope();
    zoomEnvelope.setMinX(minLong);
    zoomEnvelope.setMaxX(maxLong);    
    zoomEnvelope.setMinY(minLat);
    zoomEnvelope.setMaxY(maxLat);
    // The zoom happens before the pixel positions are read below, so the area coordinates match
    // the new extent.
    map.doZoomToExtent(zoomEnvelope);

    Acetate recordpoints = new Acetate();
    recordpoints.setAcetateElement(points);

    // The layer id is the current layer count, so each call adds another layer with the next id
    // instead of replacing an earlier one.
    AcetateLayer al = new AcetateLayer(String.valueOf(
				  map.getLayers().getCount()),null,null);
    al.addAcetate(recordpoints);
    al.setVisible(true);
    al.setName("AcetateLayer");
    map.getLayers().add(al);
    map.refresh();
    	      
    // Save results to imageMap
    imageMap = "";
    for(int i = 0; i < allPoints.size(); i++)
    {
      PlotPoint pp = allPoints.get(i);
      // Converts the point's map coordinates to its position on the rendered image, which becomes
      // the centre of a 7-pixel circle.
      Point po = map.fromMapPoint(pp.getLongitude(), pp.getLatitude());

      String url = (pp.getUrl() != null) ? pp.getUrl().toString() : "#";
      imageMap += "<area shape=\"circle\" coords=\"" +
            po.getX() + "," + po.getY() + ",7\" href=\"" +
            escapeAttribute(url) + "\" alt=\"" +
            escapeAttribute(pp.getLabel()) + "\">\n";
    }
  }

  /**
   * Reads the map's current envelope, so the result depends on the last zoom; the strict
   * comparisons treat a point exactly on an edge as outside.
   */
  private boolean withinEnvelope(PlotPoint p)
  {
    boolean answer = false;
    com.esri.aims.mtier.model.envelope.Envelope zEnv = map.getEnvelope();
    if(p.getLatitude() < zEnv.getMaxY()
       && p.getLatitude() > zEnv.getMinY()
       && p.getLongitude() < zEnv.getMaxX()
       && p.getLongitude() > zEnv.getMinX()) {
      answer = true;
    }
    return answer;
  }

  /**
   * Replaces the five characters that can end or break a quoted HTML attribute with entities, e.g.
   * a&"b becomes a&amp;&quot;b; a null value becomes the text "null".
   */
  private static String escapeAttribute(Object value)
  {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch(c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void setMapReferencePoints(PlotPoints refPoints, 
				    String color, 
				    String markerType)  
  {
    Points points = new Points();
    
    SimpleMarkerSymbol marker = new SimpleMarkerSymbol();
    marker.setColor(color);
    marker.setWidth(18);
    marker.setAntialiasing(true);
    marker.setShadow("0,0,0");
    marker.setOutline("000,000,000");
    marker.setMarkerType(markerType);
    
    points.setSymbol(marker);
    for(int i = 0; i < refPoints.size(); i++)
    {
      PlotPoint pp = refPoints.get(i);
      // Filters against the extent from the last zoom, normally the one set by setMapPlotPoints.
      if(withinEnvelope(pp)) {
	Point po = new Point();
	po.setX(pp.getLongitude());
	po.setY(pp.getLatitude());
	po.setID(pp.getId());
	po.setName(pp.getLabel());
	points.addPointObject(po);
      }
    }      

    Acetate recordpoints = new Acetate();
    recordpoints.setAcetateElement(points);
    
    AcetateLayer al = new AcetateLayer(String.valueOf(map.getLayers().getCount())
				       ,null,null);
    al.addAcetate(recordpoints);
    al.setVisible(true);
    al.setName("AcetateLayer");
    map.getLayers().add(al);
    map.refresh();
      
      // Save results to imageMap
      refImageMap = "";

      // This loop covers every reference point, including those skipped when drawing above.
      for(int i = 0; i < refPoints.size(); i++)
      {
	PlotPoint pp = refPoints.get(i);
	Point po = map.fromMapPoint(pp.getLongitude(), pp.getLatitude());

	String url = (pp.getUrl() != null) ? pp.getUrl().toString() : "#";
	refImageMap += "<area shape=\"circle\" coords=\"" +
		po.getX() + "," + po.getY() + ",7\" href=\"" +
		escapeAttribute(url) + "\" alt=\"" +
		escapeAttribute(pp.getLabel()) + "\">\n";
   }
  }

  /* (non-Javadoc)
   * @see com.midadex.ui.gis.GISMap#getMapRenderingHTML()
   */
  public String getMapRenderingHTML()
  {
    // Both tag strings go into one MAP element whose name the img tag's usemap refers to; they are
    // empty strings if no points were set.
    String html = "\n";
    html += "<MAP Name='ESRI_Map_AreaMap'>\n" + imageMap + "\n"
         + refImageMap + "\n</MAP>";

    html += "\n<img id='ESRI_MapImg' border='1' src='servefile.jsp?file=" +
      map.getMapOutput().getURL()+"' "+
      "ismap usemap='#ESRI_Map_AreaMap' >\n";

    return html;
  }

  public double getMinLat()
  {
    // The extent getters read the map's live envelope, so they reflect the extent after its last
    // zoom.
    return map.getEnvelope().getMinY();
  }

  public double getMaxLat()
  {
    return map.getEnvelope().getMaxY();
  }

  public double getMinLong()
  {
    return map.getEnvelope().getMinX();
  }

  public double getMaxLong()
  {
    return map.getEnvelope().getMaxX();
  }
}
