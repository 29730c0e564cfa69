/*
 * Builds a map page from the ArcWeb map image service: plot points become marker descriptions, the
 * service returns a rendered image and its extent, and each marker gets a clickable circle in an
 * HTML image map. Settings such as service, size, format and marker style come from defaults,
 * setConnection or setters, and a token from setToken is sent with every image request.
 * setMapPlotPoints stores the markers and requests a map once; getMapRenderingHTML requests it
 * again and uses the returned extent to turn each marker's coordinates into pixel positions.
 */
package com.midadex.ui.gis;

import com.esri.arcweb.v2.AuthenticationLocator;
import com.esri.arcweb.v2.Envelope;
import com.esri.arcweb.v2.IAuthentication;
import com.esri.arcweb.v2.IMapImage;
import com.esri.arcweb.v2.MapImageInfo;
import com.esri.arcweb.v2.MapImageLocator;
import com.esri.arcweb.v2.MapImageOptions;
import com.esri.arcweb.v2.MapImageSize;
import com.esri.arcweb.v2.MarkerDescription;
import com.esri.arcweb.v2.PixelCoord;
import com.esri.arcweb.v2.Point;
import com.util.MapsList;

import java.util.Properties;

/**
 * Connector for Esri's Web Map Service.
 *
 */
public class ESRI_WebMap implements GISMap
{
  /**
   * Sent with each getBestMap call; empty until one of the setToken methods runs.
   */
  private String token = "";
  private String service = "GDT.Streets.US";
  private String imageFormat = "jpg";
  private String bgColor = "255,255,255";
  private String markerSource = "ESRI.Raster.Icons";
  private String markerSymbol = "xspot.gif";
  private int height = 396;
  private int width=570;
  private int scalebarX = 10, scalebarY = 20;
  private String imageMap = "";
  /**
   * Message from the last failed log-on; null means no failure is recorded.
   */
  private String tokenError = null;
  /**
   * Holds a "Marker" description and a "Url" string per point; the rendering loop reads both by
   * the same index.
   */
  private MapsList markers = new MapsList();
  /**
   * Extent of the last image the service returned; these world bounds hold until the first
   * request.
   */
  private double minLong = -180, maxLong = 180, minLat = -90, maxLat = 90;

  public static final double latpadding = 0.50;
  public static final double longpadding = 1.00;

  public ESRI_WebMap()
  {
  }

  /* (non-Javadoc)
   * @see com.midadex.ui.gis.GISMap#setConnection(java.util.Properties)
   */
  public void setConnection(Properties connectionProps) throws MapException
  {
    // A null argument keeps every default; each key below is optional and only overrides its own
    // field.
    if(connectionProps == null) return;
    if(connectionProps.getProperty("Service")!= null)
      service = connectionProps.getProperty("Service");
    if(connectionProps.getProperty("MarkerSource")!= null)
      markerSource = connectionProps.getProperty("MarkerSource");
    if(connectionProps.getProperty("MarkerSymbol")!= null)
      markerSymbol = connectionProps.getProperty("MarkerSymbol");
    if(connectionProps.getProperty("BackgroundColor")!= null)
      bgColor = connectionProps.getProperty("BackgroundColor");
    if(connectionProps.getProperty("ImageFormat")!= null)
      imageFormat = connectionProps.getProperty("ImageFormat");
    // A non-numeric Height or Width makes parseInt throw NumberFormatException, which is not
    // wrapped in MapException.
    if(connectionProps.getProperty("Height")!= null)
      height = Integer.parseInt(connectionProps.getProperty("Height"));
    if(connectionProps.getProperty("Width")!= null)
      width = Integer.parseInt(connectionProps.getProperty("Width"));
  }
  
  public Properties getConnectionProps()
  {
    // Uses the same keys setConnection reads, so the result can be passed back to it to restore
    // these settings.
    Properties props = new Properties();
    props.put("Service", service);
    props.put("MarkerSource", markerSource);
    props.put("MarkerSymbol", markerSymbol);
    props.put("BackgroundColor", bgColor);
    props.put("ImageFormat", imageFormat);
    props.put("Height", Integer.toString(height));
    props.put("Width", Integer.toString(width));
    return props;
  } 

  public String getToken()
  {
    return token;
  }

  public void setToken(String tk)
  {
    token = tk;
    tokenError = null;
  }

  public boolean setToken(String user, String password)
  {
    // Log on to get the token:
    try   
    {
      // On failure the old token is kept, the exception's message is stored for getTokenError and
      // false is returned.
      IAuthentication authentication = new AuthenticationLocator().getIAuthentication();
      token = authentication.getToken(user, password);
      tokenError = null;
      return true;
    }
    catch(Exception e)
    {
      tokenError = e.getMessage();
      return false;
    }
  }

  public String getTokenError()
  {
    return tokenError;
  }

  public void setService(String service) 
  {
    this.service = service;
  }

  public String getService()
  {
    return service;
  }

  /** Sets the marker source and symbol.
   * @param source - a constant that represents a source of marker symbols. This
   * is a long list of constants, so rather than listing them here, please review 
   * master ESRI documentation - MapMarkerDataSource.
   * <p><i>Sample:
   * <b>setMarker("ESRI.Raster.Icons", "XSpot.gif");</b>
   * @param symbol - the name of the symbol. 
   */
  public void setMarker(String source, String symbol)
  {
    markerSource = source;
    markerSymbol = symbol;
  }

  public String getMarkerSource()
  {
    return markerSource;
  }

  public String getMarkerSymbol()
  {
    return markerSymbol;
  }

  public void setFormat(String format) {
    imageFormat = format;
  }
  public String getFormat() {
    return imageFormat;
  }
  
  /* (non-Javadoc)
   * @see com.midadex.ui.gis.GISMap#setMapSize(int, int)
   */
  public void setMapSize(int height, int width)
  {
    this.height = height;
    this.width = width;
  }
  
  public int getHeight()
  {
    return height;
  }
    
  public int getWidth()
  {
    return width;
  }
  
  public void setScalebarPosition(int x, int y) {}
 
  /* (non-Javadoc)
   * @see com.midadex.ui.gis.GISMap#setMapPlotPoints(com.midadex.ui.gis.PlotPoints)
   */
  public void setMapPlotPoints(PlotPoints allPoints) throws MapException
  {
    // Collect a marker and its URL for each point
    markers = new MapsList();
    
    // The marker list was replaced just before this loop, so points from an earlier call are
    // dropped.
    for(int i = 0; i < allPoints.size(); i++)
    {
      PlotPoint pp = allPoints.get(i);

      Point po = new Point();
      po.setX(pp.getLongitude());
      po.setY(pp.getLatitude());

      MarkerDescription marker = new MarkerDescription();
      marker.setIconDataSource(markerSource);
      marker.setName(markerSymbol);
      marker.setColor("255,0,0");
      marker.setLabel(pp.getLabel());
      marker.setLocation(po);
      markers.add("Marker", marker);
      // The Url is stored right after its marker so both share an index; points without a URL get
      // "#".
      markers.put("Url", (pp.getUrl() != null) ? pp.getUrl().toString() : "#");

    }
    // Requesting an image here updates the extent fields, so the getMin/Max methods reflect these
    // points before any HTML is rendered.
    initMap();
  }

  private MapImageInfo initMap() throws MapException
  {
    IMapImage mapImage = null;
    try
    {
      mapImage = new MapImageLocator().getIMapImage();
    }
    catch (javax.xml.rpc.ServiceException rpc_e)
    {
      throw new MapException( rpc_e );
    }

    MapImageOptions mapImageOptions = new MapImageOptions();
    mapImageOptions.setDataSource(service);
    mapImageOptions.setMapImageFormat(imageFormat);
    mapImageOptions.setBackgroundColor(bgColor);

    MapImageSize mapImageSize = new MapImageSize();
    mapImageSize.setWidth(width);
    mapImageSize.setHeight(height);

    mapImageOptions.setMapImageSize(mapImageSize);

    // Copies the markers, in list order, into the array form the options take.
    MarkerDescription [] markerArray = 
      new MarkerDescription[markers.size()];
    for(int i = 0; i < markers.size(); i++)
    {
      markerArray[i] = (MarkerDescription) markers.getValue(i,"Marker");
    }

    mapImageOptions.setMarkers(markerArray);
    mapImageOptions.setReturnLegend(true);

    // Set the scale bar options.
    PixelCoord pixelCoord = new PixelCoord();
    // The scale bar is drawn at the scalebarX/scalebarY pixel offset, 10 and 20 by default.
    pixelCoord.setX(scalebarX);
    pixelCoord.setY(scalebarY);
    mapImageOptions.setScaleBarPixelLocation(pixelCoord);
    mapImageOptions.setDrawScaleBar(true);

    MapImageInfo mapImageInfo = null;
    try {
      // A remote failure becomes a MapException; the extent in the response is what the pixel
      // maths in getMapRenderingHTML relies on.
      mapImageInfo = mapImage.getBestMap(mapImageOptions, token);
    } catch (java.rmi.RemoteException rmi_e) {
      throw new MapException( rmi_e );
    }

    // Save as minimum, or maximums
    Envelope mapEnvelope = mapImageInfo.getMapExtent();
    // X values are longitudes and y values latitudes, matching how the points were built.
    minLong = mapEnvelope.getMinx();
    maxLong = mapEnvelope.getMaxx();
    minLat  = mapEnvelope.getMiny();
    maxLat  = mapEnvelope.getMaxy();

    return mapImageInfo;
  }
  
  /* (non-Javadoc)
   * @see com.midadex.ui.gis.GISMap#getMapRenderingHTML()
   */
  public String getMapRenderingHTML() throws MapException
  {
    // Fetches a fresh image so the URL and the extent used below come from the same response.
    MapImageInfo mapImageInfo = initMap();
    imageMap = "";
    MapImageSize mapImageSize = new MapImageSize();
    mapImageSize.setWidth(width);
    mapImageSize.setHeight(height);
    
    for(int j = 0; j < markers.size(); j++)
    {
      Point location = ((MarkerDescription) markers.
			   getValue(j,"Marker")).getLocation();
      double lon = location.getX();
      double lat = location.getY();
	    
      // Linear position across the extent. Example: with an extent of -100 to -80 and a width of
      // 570, longitude -90 lands at x 285.
      double plotX = ((lon - minLong) / (maxLong - minLong)) * 
			      mapImageSize.getWidth();  
      // Pixel rows grow downward, so y is measured from maxLat. Example: with an extent of 30 to
      // 50 and a height of 396, latitude 40 lands at y 198.
      double plotY = ((maxLat - lat) / (maxLat - minLat)) * 
			      mapImageSize.getHeight();

      imageMap += "<area shape=\"circle\" coords=\"" +
	      plotX + "," + plotY + ",7\" href=\"" +
	      escapeAttribute(markers.getValue(j, "Url")) + "\" alt=\"" + 
	      escapeAttribute(((MarkerDescription)markers.getValue(j,"Marker")).getLabel()) +
	      "\">\n";
    }
    String html = "\n";
    html += "<MAP Name='ESRI_Map_AreaMap'>\n" + imageMap + "\n</MAP>";
    html += "\n<img id='ESRI_MapImg' border='1' src='" +
      mapImageInfo.getMapUrl() + "' "+ "ismap usemap='#ESRI_Map_AreaMap' >\n";
    return html;
  }

  /**
   * Turns & < > " and ' into entities so the stored Url and label cannot end the attribute; null
   * becomes "null".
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

  /**
   * Returns the extent cached from the last service response, without a new query.
   */
  public double getMinLat()
  {
    return minLat;
  }

  public double getMaxLat()
  {
    return maxLat;
  }

  public double getMinLong()
  {
    return minLong;
  }

  public double getMaxLong()
  {
    return maxLong;
  }
}
