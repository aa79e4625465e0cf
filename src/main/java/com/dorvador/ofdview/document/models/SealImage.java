/*
 * The picture of a seal (Base64) with its type and size in millimetres.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class SealImage implements Serializable {
    private String ImageBase64;
    private String ImageType;
    private float ImageWidth;
    private float ImageHeight;

    public String getImageBase64() {
        return ImageBase64;
    }

    public void setImageBase64(String imageBase64) {
        ImageBase64 = imageBase64;
    }

    public String getImageType() {
        return ImageType;
    }

    public void setImageType(String imageType) {
        ImageType = imageType;
    }

    public float getImageWidth() {
        return ImageWidth;
    }

    public void setImageWidth(float imageWidth) {
        ImageWidth = imageWidth;
    }

    public float getImageHeight() {
        return ImageHeight;
    }

    public void setImageHeight(float imageHeight) {
        ImageHeight = imageHeight;
    }
}
