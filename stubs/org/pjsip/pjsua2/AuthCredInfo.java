/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): digest credentials; dataType 0 means a plain password. */
package org.pjsip.pjsua2;

public class AuthCredInfo {
  private String scheme;
  private String realm;
  private String username;
  private int dataType;
  private String data;

  public AuthCredInfo() {
    this("digest", "*", "", 0, "");
  }

  public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
    this.scheme = scheme;
    this.realm = realm;
    this.username = username;
    this.dataType = dataType;
    this.data = data;
  }

  public String getScheme() {
    return scheme;
  }

  public String getRealm() {
    return realm;
  }

  public String getUsername() {
    return username;
  }

  public int getDataType() {
    return dataType;
  }

  public String getData() {
    return data;
  }
}
