/*
 * Holds the properties shared by every drawable object on an OFD page: its kind, identifier,
 * boundary, transform matrix, transparency, blend mode, image mask and attached actions. The Type
 * string is fixed at construction from one of the IMAGE, TEXT, PATH or VIDEO constants, and the
 * blend mode is a plain string that is expected to hold one of the names in the nested BlendMode
 * class. Instances are Serializable and are read by Gson, so the field names also serve as JSON
 * keys, except id, which maps to ObjectID.
 */
package com.dorvador.ofdview.document.models.graphic;

import com.google.gson.annotations.SerializedName;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDRectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraphicUnit implements Serializable {

    /**
     * Possible values of Type; compare getType against these with equals, because strings read by
     * Gson are separate objects from these constants.
     */
    public static final String IMAGE = "ImageObject";
    public static final String TEXT = "TextObject";
    public static final String PATH = "PathObject";
    public static final String VIDEO = "VideoObject";

    /**
     * Kept as a raw string rather than an enum; the nested BlendMode class supplies the accepted
     * names, and an unset value stays null.
     */
    private String BlendMode;

    private long ImageMask;
    //  id
    @SerializedName("ObjectID")
    protected long id;
    // 渲染区域
    private OFDRectF Boundary;
    //变换矩阵
    private float[] CTM;
    //overall transparency in this graphic unit 透明度 0~255
    private int Alpha = 255;
    //类型 TEXT、PATH、IMAGE、VIDEO
    protected String Type;

    /**
     * Created on the first addAction call, so getActions returns null for a unit with no actions
     * and callers must check for that.
     */
    private List<OFDAction> Actions;

    /**
     * Only sets the kind; boundary, CTM and actions start null and stay that way until they are
     * set or filled in.
     */
    public GraphicUnit(String type) {
        Type = type;
    }

    public String getBlendMode() {
        return BlendMode;
    }

    public void setBlendMode(String blendMode) {
        BlendMode = blendMode;
    }

    public long getImageMask() {
        return ImageMask;
    }

    public void setImageMask(long imageMask) {
        ImageMask = imageMask;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * Returned and stored by reference, so changing the array changes this unit's transform.
     */
    public float[] getCTM() {
        return CTM;
    }

    public void setCTM(float[] CTM) {
        this.CTM = CTM;
    }

    public int getAlpha() {
        return Alpha;
    }

    public void setAlpha(int alpha) {
        Alpha = alpha;
    }

    public OFDRectF getBoundary() {
        return Boundary;
    }

    public void setBoundary(OFDRectF boundary) {
        Boundary = boundary;
    }

    public void addAction(OFDAction action) {
        if (Actions == null) {
            Actions = new ArrayList<>();
        }
        Actions.add(action);
    }

    public List<OFDAction> getActions() {
        return Actions;
    }

    /**
     * Names for the BlendMode string field; Java keeps this class and the field apart because one
     * is a type and the other a variable.
     */
    public static class BlendMode {
        public final static String NORMAL = "NORMAL";
        public final static String OVERLAY = "OVERLAY";
        public final static String SRC = "SRC";
        public final static String DST = "DST";
        public final static String SRCOVER = "SRCOVER";
        public final static String DSTOVER = "DSTOVER";
        public final static String SRCIN = "SRCIN";
        public final static String DSTIN = "DSTIN";
        public final static String SRCOUT = "SRCOUT";
        public final static String DSTOUT = "DSTOUT";
        public final static String SRCATOP = "SRCATOP";
        public final static String DSTATOP = "DSTATOP";
        public final static String XOR = "XOR";

        public final static String DARKEN = "DARKEN";
        public final static String LIGHTEN = "LIGHTEN";
        public final static String MULTIPLY = "MULTIPLY";
        public final static String SCREEN = "SCREEN";
        public final static String COLORDODGE = "COLORDODGE";
        public final static String COLORBURN = "COLORBURN";
        public final static String HARDLIGHT = "HARDLIGHT";
        public final static String SOFTLIGHT = "SOFTLIGHT";
        public final static String DIFFERENCE = "DIFFERENCE";
        public final static String EXCLUSION = "EXCLUSION";
        public final static String HSBMIX = "HSBMIX";
        public final static String COLOROR = "COLOROR";
        public final static String COLORXOR = "COLORXOR";
        public final static String CLEAR = "CLEAR";
        public final static String ADD = "ADD";
        public final static String SUB = "SUB";
        public final static String CONTRAST = "CONTRAST";
        public final static String COLORAND = "COLORAND";
    }
}
