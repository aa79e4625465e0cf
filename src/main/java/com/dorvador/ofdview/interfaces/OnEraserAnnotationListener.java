/*
 * An annotation that the eraser removed.
 */
package com.dorvador.ofdview.interfaces;

import com.dorvador.ofdview.models.AnnotationModel;

public interface OnEraserAnnotationListener {
    void onEraserAnnot(AnnotationModel annotationModel);
}
