/*
 * Holds page-render request parameters and bit flags that choose which layers to draw. A caller
 * passes the flags ORed into RenderFlag through the one constructor.
 */
package com.dorvador.ofdview.document.cmd;

import com.dorvador.ofdview.document.models.AType;

import java.util.List;

public class Render {
    /**
     * The values are 1, 2 and 4, so they combine without overlap; for example contents plus
     * annotations is 3.
     */
    public static final int RENDER_CONTENTS = 0X01;
    public static final int RENDER_ANNOTATIONS = 0X01 << 1;
    public static final int RENDER_SIGNATURES = 0X01 << 2;

    public static class RenderPage {
        public static final class Input {
            private int PageIndex;
            private float[] Rect;
            private float Dpi;
            private float Scale;
            private int RenderFlag;
            private List<AType> HidenAnnots;
            /**
             * Has no setter and the constructor does not set it, so every request carries "ARGB";
             * the constructor stores the rect array itself, not a copy.
             */
            private String DIBFormat = "ARGB";

            public Input(int pageIndex, float[] rect, float dpi, float scale, int renderFlag, List<AType> hidenAnnots) {
                PageIndex = pageIndex;
                Rect = rect;
                Dpi = dpi;
                Scale = scale;
                RenderFlag = renderFlag;
                HidenAnnots = hidenAnnots;

            }
        }
    }
}
