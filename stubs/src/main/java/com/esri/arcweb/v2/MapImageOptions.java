// Stand-in for the ArcWeb map request options, which cannot be had here: what the map service is asked for.
package com.esri.arcweb.v2;

public class MapImageOptions
{
  String dataSource;
  String mapImageFormat;
  /**
   * Nothing reads background, legend or scale bar settings in this stub, since MapImageLocator
   * draws no image, unlike ArcWeb, which renders them.
   */
  String backgroundColor;
  MapImageSize mapImageSize;
  MarkerDescription[] markers;
  boolean returnLegend;
  PixelCoord scaleBarPixelLocation;
  boolean drawScaleBar;

  public void setDataSource(String dataSource)
  {
    this.dataSource = dataSource;
  }

  public void setMapImageFormat(String mapImageFormat)
  {
    this.mapImageFormat = mapImageFormat;
  }

  public void setBackgroundColor(String backgroundColor)
  {
    this.backgroundColor = backgroundColor;
  }

  public void setMapImageSize(MapImageSize mapImageSize)
  {
    this.mapImageSize = mapImageSize;
  }

  public void setMarkers(MarkerDescription[] markers)
  {
    this.markers = markers;
  }

  public void setReturnLegend(boolean returnLegend)
  {
    this.returnLegend = returnLegend;
  }

  public void setScaleBarPixelLocation(PixelCoord scaleBarPixelLocation)
  {
    this.scaleBarPixelLocation = scaleBarPixelLocation;
  }

  public void setDrawScaleBar(boolean drawScaleBar)
  {
    this.drawScaleBar = drawScaleBar;
  }
}
