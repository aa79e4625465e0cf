/*
 * A semantic region (custom tag) of the document and the page objects it covers.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;
import java.util.List;

public class OFDSemantics implements Serializable {
    private String Name;
    private String Type;
    private int PageIndex;
    private List<Long> ObjectIDs;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public List<Long> getObjectIDs() {
        return ObjectIDs;
    }

    public void setObjectIDs(List<Long> objectIDs) {
        ObjectIDs = objectIDs;
    }
}
