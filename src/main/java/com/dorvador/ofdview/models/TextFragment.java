/*
 * A styled piece of the text of a text annotation (font, size, colours, bold/italic/underline/stroke) and the block it belongs to.
 */
package com.dorvador.ofdview.models;

import java.io.Serializable;

public class TextFragment implements Serializable, Cloneable {
    private int blockIndex;
    private String content;
    private String fontName;
    private float fontSize;
    private int fontColor;
    private int backgroundColor;
    private boolean fontBold;
    private boolean fontItalic;
    private boolean fontUnderline;
    private boolean storke;

    /** A copy with the same style and content. */
    @Override
    public TextFragment clone() {
        try {
            return (TextFragment) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Appends text of a following fragment with the same style. */
    public void addContent(String more) {
        content = content == null ? more : content + more;
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

    public boolean isFontItalic() {
        return fontItalic;
    }

    public void setFontItalic(boolean fontItalic) {
        this.fontItalic = fontItalic;
    }

    public boolean isFontUnderline() {
        return fontUnderline;
    }

    public void setFontUnderline(boolean fontUnderline) {
        this.fontUnderline = fontUnderline;
    }

    public boolean isStorke() {
        return storke;
    }

    public void setStorke(boolean storke) {
        this.storke = storke;
    }
}
