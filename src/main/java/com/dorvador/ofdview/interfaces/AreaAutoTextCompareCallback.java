/*
 * Ordering hook for annotation models that follows the usual comparator contract, where a negative
 * result places the first model ahead of the second.
 */
package com.dorvador.ofdview.interfaces;

import com.dorvador.ofdview.models.AnnotationModel;

public interface AreaAutoTextCompareCallback {
    /**
     *  compares its two arguments for order.
     *  Returns a negative integer, zero, or a positive integer as the
     *  first argument is less than, equal to, or greater than the second.<p>
     *  @param o1 左边的
     *  @param o2 右边的
     *  @return 小于0表示 o1 领先 o2
     */
    int compare(AnnotationModel o1, AnnotationModel o2);
}
