/*
 * One annotation of a page as the engine stores it: kind (Type/Subtype), owner and date, the
 * boundary on the page, free parameters and the graphic units that draw it.
 */
package com.dorvador.ofdview.document.models;

import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OFDAnnotation implements Serializable {

    @SerializedName("ID")
    private long id;
    private int Page;
    private String Type;
    private String Subtype;
    private String Creator;
    private String LastModDate;
    private String Remark;
    private boolean Visible = true;
    private boolean ReadOnly;
    private OFDRectF Boundary;
    private HashMap<String, String> Parameters;
    private List<GraphicUnit> Appearance;

    /**
     * A copy that can be changed without touching this one: boundary, parameters and the list of
     * graphic units are new objects; the units themselves are shared.
     */
    public OFDAnnotation copy() {
        OFDAnnotation a = new OFDAnnotation();
        a.id = id;
        a.Page = Page;
        a.Type = Type;
        a.Subtype = Subtype;
        a.Creator = Creator;
        a.LastModDate = LastModDate;
        a.Remark = Remark;
        a.Visible = Visible;
        a.ReadOnly = ReadOnly;
        a.Boundary = Boundary == null ? null : new OFDRectF(Boundary);
        a.Parameters = Parameters == null ? null : new HashMap<>(Parameters);
        a.Appearance = Appearance == null ? null : new ArrayList<>(Appearance);
        return a;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPage() {
        return Page;
    }

    public void setPage(int page) {
        Page = page;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getSubtype() {
        return Subtype;
    }

    public void setSubtype(String subtype) {
        Subtype = subtype;
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public String getLastModDate() {
        return LastModDate;
    }

    public void setLastModDate(String lastModDate) {
        LastModDate = lastModDate;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public boolean isVisible() {
        return Visible;
    }

    public void setVisible(boolean visible) {
        Visible = visible;
    }

    public boolean isReadOnly() {
        return ReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        ReadOnly = readOnly;
    }

    public OFDRectF getBoundary() {
        return Boundary;
    }

    public void setBoundary(OFDRectF boundary) {
        Boundary = boundary;
    }

    public HashMap<String, String> getParameters() {
        return Parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        Parameters = parameters;
    }

    public List<GraphicUnit> getAppearance() {
        return Appearance;
    }

    public void setAppearance(List<GraphicUnit> appearance) {
        Appearance = appearance;
    }
}
