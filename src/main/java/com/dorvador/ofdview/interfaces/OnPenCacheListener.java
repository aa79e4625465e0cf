/*
 * Two-way storage contract for pen strokes. The cache methods hand over normal strokes, and Eben
 * strokes grouped by an integer key. The insert methods give back what was stored earlier.
 */
package com.dorvador.ofdview.interfaces;

import com.dorvador.ofdview.models.EbenStroke;
import com.dorvador.ofdview.pen.OneStroke;

import java.util.List;
import java.util.Map;

public interface OnPenCacheListener {
    /**
     * 仿微软墨水书写时，需要缓存的数据
     */
    void cacheEbenPens(Map<Integer, List<EbenStroke>> ebenPensMap);

    /**
     * The data that needs to be cached after calling this method to restore the normal mode
     * @param paths
     */
    void cachePens(List<OneStroke> paths);

    /**
     * 仿微软墨水书写时，需要恢复的数据
     */
    Map<Integer, List<EbenStroke>> insertEbenPens();

    /**
     * Return the data that has been cached before
     */
    List<OneStroke> insertPens();
}
