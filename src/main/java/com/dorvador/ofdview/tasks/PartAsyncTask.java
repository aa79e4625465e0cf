/*
 * Re-renders one region of a page on a background thread and passes the result to
 * OFDViewCore.setUpdatePagePart, together with the caller's annotation flag, boundary, type and
 * listeners. The execute arguments must be the page as an Integer, the region as an OFDRectF and
 * the zoom as a Float. A document-order number captured at construction lets the result be
 * discarded if another document was opened meanwhile.
 */
package com.dorvador.ofdview.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class PartAsyncTask extends AsyncTask<Object, Void, PagePart> {
    /**
     * Starts as the bitmap given to the constructor and is replaced by the render result; if
     * rendering throws, the original bitmap is what gets returned.
     */
    private Bitmap bitmap;
    private Bitmap anim;
    private OFDViewCore mOFDViewCore;
    private OFDRectF boundary;
    private Document document;
    private int docOrder;
    private boolean addAnnotaion;
    private int type;
    private List<AnnotationStateListener> listeners;

    public PartAsyncTask(OFDViewCore ofdViewCore, Bitmap bitmap, Bitmap anim, OFDRectF unionBoundary, boolean addAnnotation, int type, List<AnnotationStateListener> listeners) {
        mOFDViewCore = ofdViewCore;
        this.bitmap = bitmap;
        this.anim = anim;
        this.boundary = unionBoundary;
        this.addAnnotaion = addAnnotation;
        document = mOFDViewCore.getDocument();
        this.type = type;
        docOrder = mOFDViewCore.getDocOrderNumber();
        this.listeners = listeners;
    }

    @Override
    protected PagePart doInBackground(Object... objects) {
        int page = (int) objects[0];
        OFDRectF unionBoundary = (OFDRectF) objects[1];
        float zoom = (float) objects[2];
        float definition = mOFDViewCore.getDefinition();
        // Render scale is the view zoom times the core's definition factor, e.g. zoom 2 with
        // definition 1.5 renders at 3.
        float renderZoom = zoom * definition;
        try {

            ArrayList<AType> excludePaths = new ArrayList<>();
            if (mOFDViewCore.isConfigStickNote()) {
                Utils.getStickyNoteFilter(excludePaths);
            }
            // The two calls differ only in the boolean argument, which is false while annotations
            // are hidden.
            if(mOFDViewCore.isHideAnnotation()){
                bitmap = document.renderUpdatePageBitmap(page, unionBoundary, mOFDViewCore.getDpi(), renderZoom,
                        null,  "#FFFFFF", false,
                        excludePaths);
            }else{
                bitmap = document.renderUpdatePageBitmap(page, unionBoundary, mOFDViewCore.getDpi(), renderZoom,
                        null,  "#FFFFFF", true,
                        excludePaths);
            }


        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        // With content boxes the returned region is shifted by the box's top-left corner so it is
        // relative to the visible content; rendering itself used the unshifted region.
        OFDRectF renderBoundary = new OFDRectF(unionBoundary);
        if (mOFDViewCore.isContentBox()) {//去掉透明区域
            PageWH pageWH = mOFDViewCore.getPageInfoMap().get(page);
            if (pageWH != null) {
                renderBoundary.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
            }
        }
        // The document changed while rendering, so the bitmap is recycled and null reaches
        // onPostExecute.
        if (docOrder != mOFDViewCore.getDocOrderNumber()) {
            Utils.recycleBitmap(bitmap);
            return null;
        }
        return new PagePart(page, bitmap, anim, renderBoundary, false, -1L, renderZoom);
    }

    @Override
    protected void onPostExecute(PagePart pagePart) {
        // A cancelled task delivers nothing; otherwise the result, possibly null, goes to the core
        // on the UI thread.
        if (!isCancelled()) {
            mOFDViewCore.setUpdatePagePart(pagePart, addAnnotaion, boundary, type, listeners);
        }
    }
}
