/*
 * Drives ESRI_IMSMap through its connection properties, plot points and reference points, then
 * checks the computed geographic bounds and the rendered HTML image map. Connections are set from
 * Host, Port and Service properties, and points are built from flat argument lists of four values
 * each. The expected values match an extent padded by 1 degree of longitude and 0.5 of latitude on
 * each side and clamped to the world. Pixel positions follow from that extent and the map size.
 */
package com.midadex.ui.gis;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.Properties;

import org.junit.Test;

public class ESRI_IMSMapTest
{
  private static ESRI_IMSMap connect(String host, String port, String service) throws MapException
  {
    Properties p = new Properties();
    p.setProperty("Host", host);
    p.setProperty("Port", port);
    p.setProperty("Service", service);
    ESRI_IMSMap map = new ESRI_IMSMap();
    map.setConnection(p);
    return map;
  }

  /**
   * Each group of four is latitude, longitude, label and URL; a null URL leaves the point without
   * one.
   */
  private static PlotPoints points(Object... latLonLabelUrl) throws Exception
  {
    PlotPoints pts = new PlotPoints();
    for(int i = 0; i < latLonLabelUrl.length; i += 4)
    {
      PlotPoint pp = new PlotPoint();
      pp.setLatitude((Double) latLonLabelUrl[i]);
      pp.setLongitude((Double) latLonLabelUrl[i + 1]);
      pp.setLabel((String) latLonLabelUrl[i + 2]);
      if(latLonLabelUrl[i + 3] != null) pp.setUrl(new URL((String) latLonLabelUrl[i + 3]));
      pts.add(pp);
    }
    return pts;
  }

  private static void assertBounds(GISMap map, double minLong, double maxLong, double minLat, double maxLat)
  {
    assertEquals(minLong, map.getMinLong(), 1e-9);
    assertEquals(maxLong, map.getMaxLong(), 1e-9);
    assertEquals(minLat, map.getMinLat(), 1e-9);
    assertEquals(maxLat, map.getMaxLat(), 1e-9);
  }

  @Test
  public void connectionNeedsNumericPortAndService() throws Exception
  {
    try
    {
      // A non-numeric port makes setConnection throw MapException.
      connect("localhost", "x", "world");
      fail("no MapException for port x");
    }
    catch(MapException expected)
    {
    }
  }

  @Test
  public void severalPointsIncludeTheFirstAndStayInTheWorld() throws Exception
  {
    ESRI_IMSMap map = connect("localhost", "5300", "world");
    map.setMapPlotPoints(points(20.0, -30.0, "A", null, -89.8, 179.5, "B", null, 5.0, 10.0, "C", null));
    // Worked: longitudes -30..179.5 padded by 1 give -31..180.5, clamped to 180; latitudes
    // -89.8..20 padded by 0.5 give -90.3..20.5, clamped to -90.
    assertBounds(map, -31, 180, -90, 20.5);
  }

  @Test
  public void htmlHasAnEscapedAreaPerPointAndTheServedImage() throws Exception
  {
    ESRI_IMSMap map = connect("localhost", "5300", "world");
    map.setMapSize(100, 200);
    map.setMapPlotPoints(points(40.0, -74.0, "A&B <x>", "http://h/r?a=1&b=2", 40.25, -73.5, "Q\"", null));
    String html = map.getMapRenderingHTML();
    // Splitting on "<area " yields one piece more than the number of areas, here two areas for two
    // points.
    assertEquals(2, html.split("<area ").length - 1);
    // The extent is -75..-72.5 longitude over 200 px and 39.5..40.75 latitude over 100 px, so -74
    // maps to x=1/2.5*200=80 and 40 to y=0.75/1.25*100=60; the label and URL are HTML-escaped.
    assertTrue(html, html.contains("<area shape=\"circle\" coords=\"80.0,60.0,7\" "
        + "href=\"http://h/r?a=1&amp;b=2\" alt=\"A&amp;B &lt;x&gt;\">"));
    // The second point lies at x=1.5/2.5*200=120 and y=0.5/1.25*100=40, and without a URL its href
    // is "#".
    assertTrue(html, html.contains("coords=\"120.0,40.0,7\" href=\"#\" alt=\"Q&quot;\">"));
    // The image path carries the extent as minLong,minLat,maxLong,maxLat and the size as width x
    // height.
    assertTrue(html, html.contains("src='servefile.jsp?file=http://localhost:5300/world/"
        + "-75.0,39.5,-72.5,40.75/200x100.png'"));
  }

  @Test
  public void referencePointsGetAreasInTheCurrentExtent() throws Exception
  {
    ESRI_IMSMap map = connect("localhost", "5300", "world");
    map.setMapSize(100, 200);
    map.setMapPlotPoints(points(40.0, -74.0, "A", null));
    map.setMapReferencePoints(points(40.25, -73.5, "R", "http://h/ref"), "0,0,255", "star");
    String html = map.getMapRenderingHTML();
    // Only the plot point sets the extent, -75..-73 and 39.5..40.5, so the reference point at
    // -73.5, 40.25 maps to x=1.5/2*200=150 and y=0.25/1*100=25; its area is last before </MAP>.
    assertTrue(html, html.contains("coords=\"150.0,25.0,7\" href=\"http://h/ref\" alt=\"R\">\n\n</MAP>"));
  }
}
