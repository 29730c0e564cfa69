// Stand-in for the ArcIMS connection class, which cannot be had here: it only holds where the map service is.
package com.esri.aims.mtier.io;

public class ConnectionProxy
{
  private String host;
  private int port;
  private String service;
  private boolean displayMessages;

  public void setHost(String host)
  {
    this.host = host;
  }

  public String getHost()
  {
    return host;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public int getPort()
  {
    return port;
  }

  public void setService(String service)
  {
    this.service = service;
  }

  public String getService()
  {
    return service;
  }

  public void setDisplayMessages(boolean displayMessages)
  {
    this.displayMessages = displayMessages;
  }
}
