package com.midadex.ui.gis;

/**
 * Thrown by a GIS map connector when the map service cannot be set up or
 * cannot produce a map.
 */
public class MapException extends Exception
{
  public MapException(String message)
  {
    super(message);
  }

  public MapException(Throwable cause)
  {
    super(cause);
  }
}
