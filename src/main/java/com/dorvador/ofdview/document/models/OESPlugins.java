/*
 * The e-seal (OES) plugins the engine has loaded, by name.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;
import java.util.List;

public class OESPlugins implements Serializable {
    private List<String> OesName;
    private String Version;

    public List<String> getOesName() {
        return OesName;
    }

    public void setOesName(List<String> oesName) {
        OesName = oesName;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }
}
