/*
 * What a text annotation draws: text codes in a font (type 1), a path (type 2) or a bitmap (type 3), in a boundary.
 */
package com.dorvador.ofdview.models;

import android.graphics.Bitmap;
import android.graphics.Path;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import java.util.List;

public class TextSurface {
    private int type;
    private OFDRectF boundary;
    private List<OFDTextbox.TextCode> textCodes;
    private String fontName;
    private float fontSize;
    private int color;
    private int alpha = 255;
    private boolean bold;
    private boolean italic;
    private boolean fill;
    private boolean stroke;
    private float lineWidth;
    private Path path;
    private Bitmap bitmap;

    public TextSurface(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public OFDRectF getBoundary() {
        return boundary;
    }

    public void setBoundary(OFDRectF boundary) {
        this.boundary = boundary;
    }

    public List<OFDTextbox.TextCode> getTextCodes() {
        return textCodes;
    }

    public void setTextCodes(List<OFDTextbox.TextCode> textCodes) {
        this.textCodes = textCodes;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public boolean isStroke() {
        return stroke;
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
