/*
 * A text object of an appearance: font (name, family, size, bold, italic), fill and colour, and the text codes placed in it.
 */
package com.dorvador.ofdview.document.models.graphic;

import com.dorvador.ofdview.document.models.OFDColor;
import java.io.Serializable;
import java.util.List;

public class OFDTextbox extends GraphicUnit {
    private String FontName;
    private String FamilyName;
    private float FontSize;
    private boolean Bold;
    private boolean Italic;
    private boolean Fill = true;
    private OFDColor FillColor;
    private List<TextCode> TextCode;
    /** A run of text placed at (X, Y) in the boundary, with the advance of each glyph in DeltaX. */
    public static class TextCode implements Serializable {
        private String Text;
        private float X;
        private float Y;
        private String DeltaX;

        public String getText() {
            return Text;
        }

        public void setText(String text) {
            Text = text;
        }

        public float getX() {
            return X;
        }

        public void setX(float x) {
            X = x;
        }

        public float getY() {
            return Y;
        }

        public void setY(float y) {
            Y = y;
        }

        public String getDeltaX() {
            return DeltaX;
        }

        public void setDeltaX(String deltaX) {
            DeltaX = deltaX;
        }
    }

    public OFDTextbox() {
        super(TEXT);
    }

    public String getFontName() {
        return FontName;
    }

    public void setFontName(String fontName) {
        FontName = fontName;
    }

    public String getFamilyName() {
        return FamilyName;
    }

    public void setFamilyName(String familyName) {
        FamilyName = familyName;
    }

    public float getFontSize() {
        return FontSize;
    }

    public void setFontSize(float fontSize) {
        FontSize = fontSize;
    }

    public boolean isBold() {
        return Bold;
    }

    public void setBold(boolean bold) {
        Bold = bold;
    }

    public boolean isItalic() {
        return Italic;
    }

    public void setItalic(boolean italic) {
        Italic = italic;
    }

    public boolean isFill() {
        return Fill;
    }

    public void setFill(boolean fill) {
        Fill = fill;
    }

    public OFDColor getFillColor() {
        return FillColor;
    }

    public void setFillColor(OFDColor fillColor) {
        FillColor = fillColor;
    }

    public List<TextCode> getTextCode() {
        return TextCode;
    }

    public void setTextCode(List<TextCode> textCode) {
        TextCode = textCode;
    }
}
