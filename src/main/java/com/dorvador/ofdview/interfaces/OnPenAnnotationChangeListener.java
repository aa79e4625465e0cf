/*
 * Pen annotations added, modified or deleted.
 */
package com.dorvador.ofdview.interfaces;

import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.pen.OneStroke;

import java.util.List;

public interface OnPenAnnotationChangeListener {
    void addPenAnnot(List<OneStroke> strokes, OFDAnnotation annotation);
    void modifyAnnot(long annotId, OFDAnnotation annotation);
    void deleteAnnot(OFDAnnotation annotation);
}
