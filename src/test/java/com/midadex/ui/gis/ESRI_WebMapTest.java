/*
 * Covers ESRI_WebMap: connection properties laid over defaults, log-on that yields a token, and
 * the image-map HTML built from plot points once a token is held. Points are made from
 * latitude/longitude pairs, each labelled with a "<" and given a URL containing "&", so the
 * escaping shows in the output.
 */
package com.midadex.ui.gis;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.Properties;

import org.junit.Test;

public class ESRI_WebMapTest
{
  /**
   * Point n, counted from 0, gets the label "p<n" and a URL whose query holds i=n and x=1.
   */
  private static PlotPoints points(double... latLon) throws Exception
  {
    PlotPoints pts = new PlotPoints();
    for(int i = 0; i < latLon.length; i += 2)
    {
      PlotPoint pp = new PlotPoint();
      pp.setLatitude(latLon[i]);
      pp.setLongitude(latLon[i + 1]);
      pp.setLabel("p<" + i / 2);
      pp.setUrl(new URL("http://h/r?i=" + i / 2 + "&x=1"));
      pts.add(pp);
    }
    return pts;
  }

  private static ESRI_WebMap loggedOn()
  {
    ESRI_WebMap map = new ESRI_WebMap();
    // Rendering tests need a token first, so log-on must succeed here.
    assertTrue(map.setToken("user", "secret"));
    return map;
  }

  @Test
  public void settingsOverrideOnlyTheKeysGiven() throws Exception
  {
    ESRI_WebMap map = new ESRI_WebMap();
    // Null properties are accepted and leave the defaults in place.
    map.setConnection(null);
    Properties p = new Properties();
    p.setProperty("Service", "Custom.Map");
    p.setProperty("Height", "300");
    map.setConnection(p);
    map.setMarker("My.Icons", "pin.gif");
    Properties got = map.getConnectionProps();
    assertEquals("Custom.Map", got.getProperty("Service"));
    assertEquals("300", got.getProperty("Height"));
    // Width and ImageFormat were not given and keep their defaults; setMarker writes MarkerSource
    // and MarkerSymbol into the same properties.
    assertEquals("570", got.getProperty("Width"));
    assertEquals("jpg", got.getProperty("ImageFormat"));
    assertEquals("My.Icons", got.getProperty("MarkerSource"));
    assertEquals("pin.gif", got.getProperty("MarkerSymbol"));
  }

  @Test
  public void logOnGivesATokenOrKeepsTheOldOneWithTheError()
  {
    ESRI_WebMap map = loggedOn();
    String token = map.getToken();
    assertFalse(token.isEmpty());
    assertNull(map.getTokenError());
    // A failed log-on returns false and records an error, while the earlier token is kept.
    assertFalse(map.setToken("user", ""));
    assertNotNull(map.getTokenError());
    assertEquals(token, map.getToken());
  }

  @Test
  public void htmlHasAnAreaPerMarkerAtItsPixel() throws Exception
  {
    ESRI_WebMap map = loggedOn();
    map.setMapSize(100, 200);
    // The points span latitudes 10..30 and longitudes 20..60, so the third point at (20, 40) is
    // the centre and maps to 100,50 on the 200x100 image.
    PlotPoints pts = points(10, 20, 30, 60, 20, 40);
    // A point without a URL links to "#".
    pts.get(0).setUrl(null);
    map.setMapPlotPoints(pts);
    String html = map.getMapRenderingHTML();
    assertTrue(html, html.contains("href=\"#\" alt=\"p&lt;0\">"));
    assertEquals(3, html.split("<area ").length - 1);
    assertTrue(html, html.contains("<area shape=\"circle\" coords=\"100.0,50.0,7\" "
        + "href=\"http://h/r?i=2&amp;x=1\" alt=\"p&lt;2\">"));
    assertTrue(html, html.contains("src='http://localhost/mapimage/GDT.Streets.US/"));
    assertTrue(html, html.contains("/200x100.jpg' ismap usemap='#ESRI_Map_AreaMap'"));
  }

  @Test
  public void noTokenGivesMapException() throws Exception
  {
    try
    {
      // No setToken was called, so plotting throws MapException.
      new ESRI_WebMap().setMapPlotPoints(points(10, 20));
      fail("no MapException without a token");
    }
    catch(MapException expected)
    {
    }
  }
}
