/*
 * Image options of a page export: either a fixed image size (ExportImageWH) or a dpi with a page
 * zoom (ExportImagePageZoom); OneFile puts all pages into one image.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class ExportImage {

    public interface IExportImage extends Serializable {
    }

    public static class ExportImageWH implements IExportImage {
        public boolean OneFile;
        public int ImageWidth;
        public int ImageHeight;
    }

    public static class ExportImagePageZoom implements IExportImage {
        public boolean OneFile;
        public int Dpi;
        public int PageZoom;
    }
}
