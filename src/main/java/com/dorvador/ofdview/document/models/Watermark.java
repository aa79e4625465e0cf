/*
 * A watermark burnt into the document: an image file or a text with its font, colour, opacity,
 * rotation, position (x/y as the engine's position strings) and size.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;
import java.util.HashMap;

public class Watermark implements Serializable {

    public enum WatermarkType {
        Image, Text
    }

    private WatermarkType Type;
    private String X;
    private String Y;
    private float Width;
    private float Height;
    private float Rotate;
    private int Opacity;
    private boolean Visible;
    private boolean Print;
    private String ImageFile;
    private String Text;
    private String FontName;
    private int FontSize;
    private String ForeColor;
    private boolean Bold;
    private boolean Italic;
    private HashMap<String, String> Parameters;

    public void setType(WatermarkType type) {
        Type = type;
    }

    public void setX(String x) {
        X = x;
    }

    public void setY(String y) {
        Y = y;
    }

    public void setWidth(float width) {
        Width = width;
    }

    public void setHeight(float height) {
        Height = height;
    }

    public void setRotate(float rotate) {
        Rotate = rotate;
    }

    public void setOpacity(int opacity) {
        Opacity = opacity;
    }

    public void setVisible(boolean visible) {
        Visible = visible;
    }

    public void setPrint(boolean print) {
        Print = print;
    }

    public void setImageFile(String imageFile) {
        ImageFile = imageFile;
    }

    public void setText(String text) {
        Text = text;
    }

    public void setFontName(String fontName) {
        FontName = fontName;
    }

    public void setFontSize(int fontSize) {
        FontSize = fontSize;
    }

    public void setForeColor(String foreColor) {
        ForeColor = foreColor;
    }

    public void setBold(boolean bold) {
        Bold = bold;
    }

    public void setItalic(boolean italic) {
        Italic = italic;
    }

    public void putParameter(String name, String value) {
        if (Parameters == null) {
            Parameters = new HashMap<>();
        }
        Parameters.put(name, value);
    }
}
