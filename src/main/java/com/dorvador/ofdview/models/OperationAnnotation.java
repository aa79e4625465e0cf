/*
 * Records one annotation operation as a modify type and an annotation type, together with before
 * and after snapshots. Each side can be held in three forms: a list of pen strokes, a single
 * OFDAnnotation, or a list of EbenStroke objects. Any form that is not set stays null. Setters
 * store the given references rather than copies, so later changes made to those lists by a caller
 * are seen through this object.
 */
package com.dorvador.ofdview.models;

import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.pen.OneStroke;

import java.util.List;

/**
 * 一个笔记操作的属性
 */
public class OperationAnnotation {

    //操作类型
    private int modifyType;
    //笔记类型
    private int annotType;

    /**
     * 操作后的尖笔数据
     */
    private List<OneStroke> afterPaths;
    /**
     * 操作后的非尖笔数据
     */
    private OFDAnnotation afterOfdAnnotation;

    /**
     * 操作前的非尖笔数据
     */
    private OFDAnnotation preOfdAnnotation;

    /**
     * 操作前的尖笔数据
     */
    private List<OneStroke> prePaths;

    /**
     * 操作后的微软书写数据
     */
    private List<EbenStroke> afterEbenStroke;

    /**
     * 操作前的微软书写数据
     */
    private List<EbenStroke> preEbenStroke;

    /**
     * Only the two types are set here, and every snapshot starts as null until its setter is
     * called.
     */
    public OperationAnnotation(int modifyType, int annotType){
        this.modifyType = modifyType;
        this.annotType = annotType;
    }

    public int getModifyType() {
        return modifyType;
    }

    public void setModifyType(int modifyType) {
        this.modifyType = modifyType;
    }

    /**
     * annotType is fixed at construction, unlike modifyType, which has a setter.
     */
    public int getAnnotType() {
        return annotType;
    }

    public List<OneStroke> getAfterPaths() {
        return afterPaths;
    }

    public void setAfterPaths(List<OneStroke> afterPaths) {
        this.afterPaths = afterPaths;
    }

    public OFDAnnotation getAfterOfdAnnotation() {
        return afterOfdAnnotation;
    }

    public void setAfterOfdAnnotation(OFDAnnotation afterOfdAnnotation) {
        this.afterOfdAnnotation = afterOfdAnnotation;
    }

    public OFDAnnotation getPreOfdAnnotation() {
        return preOfdAnnotation;
    }

    public void setPreOfdAnnotation(OFDAnnotation preOfdAnnotation) {
        this.preOfdAnnotation = preOfdAnnotation;
    }

    public List<EbenStroke> getAfterEbenStroke() {
        return afterEbenStroke;
    }

    public void setAfterEbenStroke(List<EbenStroke> afterEbenStroke) {
        this.afterEbenStroke = afterEbenStroke;
    }

    public List<EbenStroke> getPreEbenStroke() {
        return preEbenStroke;
    }

    public void setPreEbenStroke(List<EbenStroke> preEbenStroke) {
        this.preEbenStroke = preEbenStroke;
    }

    public List<OneStroke> getPrePaths() {
        return prePaths;
    }

    public void setPrePaths(List<OneStroke> prePaths) {
        this.prePaths = prePaths;
    }
}
