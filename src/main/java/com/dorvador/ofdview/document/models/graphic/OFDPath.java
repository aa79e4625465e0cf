/*
 * A path object of an appearance: the abbreviated path data (M/L/B/C ...), stroke and fill with their colours, line width, dash, cap and join.
 */
package com.dorvador.ofdview.document.models.graphic;

import android.graphics.PointF;
import com.dorvador.ofdview.document.models.OFDColor;
import java.util.List;

public class OFDPath extends GraphicUnit {
    private String PathData;
    private boolean Stroke = true;
    private boolean Fill;
    private OFDColor StrokeColor;
    private OFDColor FillColor;
    private float LineWidth;
    private String DashPattern;
    private String Cap;
    private String Join;
    /** The points of a pen path once parsed; kept only in memory. */
    private transient List<PointF> pointFS;

    public OFDPath() {
        super(PATH);
    }

    public List<PointF> getPointFS() {
        return pointFS;
    }

    public void setPointFS(List<PointF> pointFS) {
        this.pointFS = pointFS;
    }

    public String getPathData() {
        return PathData;
    }

    public void setPathData(String pathData) {
        PathData = pathData;
    }

    public boolean isStroke() {
        return Stroke;
    }

    public void setStroke(boolean stroke) {
        Stroke = stroke;
    }

    public boolean isFill() {
        return Fill;
    }

    public void setFill(boolean fill) {
        Fill = fill;
    }

    public OFDColor getStrokeColor() {
        return StrokeColor;
    }

    public void setStrokeColor(OFDColor strokeColor) {
        StrokeColor = strokeColor;
    }

    public OFDColor getFillColor() {
        return FillColor;
    }

    public void setFillColor(OFDColor fillColor) {
        FillColor = fillColor;
    }

    public float getLineWidth() {
        return LineWidth;
    }

    public void setLineWidth(float lineWidth) {
        LineWidth = lineWidth;
    }

    public String getDashPattern() {
        return DashPattern;
    }

    public void setDashPattern(String dashPattern) {
        DashPattern = dashPattern;
    }

    public String getCap() {
        return Cap;
    }

    public void setCap(String cap) {
        Cap = cap;
    }

    public String getJoin() {
        return Join;
    }

    public void setJoin(String join) {
        Join = join;
    }
}
