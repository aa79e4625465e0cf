/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): one JSON object of a config document; a missing container reads as empty. */
package org.pjsip.pjsua2;

import org.json.JSONObject;

public class ContainerNode {
  private final JSONObject object;

  ContainerNode(JSONObject object) {
    this.object = object == null ? new JSONObject() : object;
  }

  public ContainerNode readContainer(String name) throws Exception {
    return new ContainerNode(object.optJSONObject(name));
  }

  public int readInt(String name, int def) {
    return object.optInt(name, def);
  }

  public String readString(String name, String def) {
    return object.optString(name, def);
  }

  public boolean readBool(String name, boolean def) {
    return object.optBoolean(name, def);
  }
}
