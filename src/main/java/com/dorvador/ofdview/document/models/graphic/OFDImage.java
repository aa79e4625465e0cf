/*
 * An image object of an appearance; the picture is a document resource named by its id.
 */
package com.dorvador.ofdview.document.models.graphic;

public class OFDImage extends GraphicUnit {
    private long ResourceID;

    public OFDImage() {
        super(IMAGE);
    }

    public long getResourceID() {
        return ResourceID;
    }

    public void setResourceID(long resourceID) {
        ResourceID = resourceID;
    }
}
