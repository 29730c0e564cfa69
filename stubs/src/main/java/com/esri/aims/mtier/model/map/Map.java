// Stand-in for the ArcIMS map, which cannot be had here: it keeps the connection, size, background,
// layers and extent, and turns map points into pixels; it draws no image.
package com.esri.aims.mtier.model.map;

import com.esri.aims.mtier.io.ConnectionProxy;
import com.esri.aims.mtier.model.acetate.Point;
import com.esri.aims.mtier.model.envelope.Envelope;
import com.esri.aims.mtier.model.map.layer.Layers;

public class Map
{
  private ConnectionProxy connection;
  private double height, width;
  private String background;
  private final Layers layers = new Layers();
  private Envelope envelope = world();
  private MapOutput mapOutput;

  private static Envelope world()
  {
    Envelope env = new Envelope();
    env.setMinX(-180);
    env.setMaxX(180);
    env.setMinY(-90);
    env.setMaxY(90);
    return env;
  }

  /**
   * Connects to the service and makes the first map of the whole world. The
   * number and the flags are not used here.
   */
  public void initMap(ConnectionProxy connection, int number, boolean flag1, boolean flag2,
                      boolean flag3, boolean flag4) throws Exception
  {
    if(connection.getHost() == null || connection.getService() == null)
      throw new Exception("The connection needs a host and a service");
    this.connection = connection;
    envelope = world();
    refresh();
  }

  public void setHeight(double height)
  {
    this.height = height;
  }

  public double getHeight()
  {
    return height;
  }

  public void setWidth(double width)
  {
    this.width = width;
  }

  public double getWidth()
  {
    return width;
  }

  public void setBackground(String background)
  {
    this.background = background;
  }

  public String getBackground()
  {
    return background;
  }

  public Layers getLayers()
  {
    return layers;
  }

  public void doZoomToExtent(Envelope extent)
  {
    envelope = extent;
  }

  public Envelope getEnvelope()
  {
    return envelope;
  }

  /** Makes the map output for the current extent and size. */
  public void refresh()
  {
    mapOutput = new MapOutput("http://" + connection.getHost() + ":" + connection.getPort() + "/"
        + connection.getService() + "/" + envelope.getMinX() + "," + envelope.getMinY() + ","
        + envelope.getMaxX() + "," + envelope.getMaxY() + "/" + (int) width + "x" + (int) height
        + ".png");
  }

  public MapOutput getMapOutput()
  {
    return mapOutput;
  }

  /** The pixel of a map point in the current extent and size; y grows downward. */
  public Point fromMapPoint(double x, double y)
  {
    Point pixel = new Point();
    pixel.setX(Math.round((x - envelope.getMinX()) / (envelope.getMaxX() - envelope.getMinX()) * width));
    pixel.setY(Math.round((envelope.getMaxY() - y) / (envelope.getMaxY() - envelope.getMinY()) * height));
    return pixel;
  }
}
