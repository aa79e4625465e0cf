/*
 * A named bookmark of the document: page index and destination region. NewName is only sent when
 * a bookmark is renamed.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class OFDBookMark implements Serializable {

    private String Name;
    private String NewName;
    private int PageIndex;
    private Region Dest;

    /** Where a bookmark points: XYZ anchors at (Left, Top); the Fit types fit the page. */
    public static class Region implements Serializable {
        public String Type;
        public float Left;
        public float Top;
        public float Right;
        public float Bottom;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNewName() {
        return NewName;
    }

    public void setNewName(String newName) {
        NewName = newName;
    }

    public int getPage() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public Region getDest() {
        return Dest;
    }

    public void setDest(Region dest) {
        Dest = dest;
    }
}
