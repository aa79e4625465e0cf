/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a SIP transport: local port and bound address. */
package org.pjsip.pjsua2;

public class TransportConfig {
  private long port;
  private String boundAddress = "";

  public void setPort(long value) {
    port = value;
  }

  public long getPort() {
    return port;
  }

  public void setBoundAddress(String value) {
    boundAddress = value;
  }

  public String getBoundAddress() {
    return boundAddress;
  }

  public void readObject(ContainerNode node) throws Exception {
    ContainerNode tp = node.readContainer("TransportConfig");
    port = tp.readInt("port", (int) port);
    boundAddress = tp.readString("boundAddress", boundAddress);
  }
}
