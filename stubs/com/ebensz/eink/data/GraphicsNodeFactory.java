/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * makes canvas nodes.
 */
package com.ebensz.eink.data;

public class GraphicsNodeFactory {

    public static StrokesNode newStrokesNode() {
        return new StrokesNode();
    }
}
