/*
 * Reports an annotation added, modified or deleted: mode, page and annotation id.
 */
package com.dorvador.ofdview.interfaces;

public interface OnAnnotationChangeListener {
    void onChange(int mode, int pageIndex, long recordIndex);
}
