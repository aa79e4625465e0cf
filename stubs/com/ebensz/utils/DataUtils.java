/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * reads the strokes of a canvas node.
 */
package com.ebensz.utils;

import com.ebensz.eink.data.StrokesNode;
import com.ebensz.epen.Strokes;

public class DataUtils {

    /** null when the node is not a stroke. */
    public static Strokes getStrokes(Object node) {
        return node instanceof StrokesNode ? ((StrokesNode) node).getStrokeData() : null;
    }
}
