/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a JSON config document loaded from a file. */
package org.pjsip.pjsua2;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class JsonDocument {
  private JSONObject root = new JSONObject();

  public void loadFile(String filename) throws Exception {
    root = new JSONObject(new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8));
  }

  public ContainerNode getRootContainer() {
    return new ContainerNode(root);
  }

  public synchronized void delete() {
  }
}
