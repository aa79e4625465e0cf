/*
 * Re-renders the content bitmaps of a given list of page parts on a background thread, then tells
 * the view core to finish the update for the last part's page. Each part's page-relative bounds
 * are turned into page-space bounds and rendered at the part's scale, with annotations unless they
 * are hidden. The result is stored back into the part. The document order number is captured at
 * construction, so renders that finish after a document switch are recycled instead of stored.
 */
package com.dorvador.ofdview.tasks;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReplacePartAsyncTask extends AsyncTask<Object, Integer, Void> {

    private OFDViewCore ofdViewCore;

    private List<PagePart> list;

    private int type;

    private int docOrder;

    private List<AnnotationStateListener> listeners;

    public ReplacePartAsyncTask(OFDViewCore ofdViewCore, List<PagePart> list, int type, List<AnnotationStateListener> listeners) {
        this.ofdViewCore = ofdViewCore;
        this.list = list;
        this.type = type;
        this.docOrder = ofdViewCore.getDocOrderNumber();
        this.listeners = listeners;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Progress is published once, after the last part, even if that part was skipped. An empty
        // list publishes nothing.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            process(list.get(i));
            if (i == size - 1) {
                publishProgress(list.get(i).getPage());
            }
        }
        return null;
    }

    public void process(PagePart pagePart) {
        // Parts without a content bitmap or without page info are left unchanged.
        if (pagePart.getContentBitmap() == null) {
            return;
        }
        int page = pagePart.getPage();
        // 页面原始尺寸
        PageWH pageWH = ofdViewCore.getPageInfoMap().get(page);
        if (pageWH == null) {
            return;
        }
        float width = pageWH.getWidth();
        float height = pageWH.getHeight();
        OFDRectF rectF = pagePart.getPageRelativeBounds();
        // 目标 区域
        OFDRectF bounds = new OFDRectF(rectF.left * width, rectF.top * height, rectF.right * width, rectF.bottom * height);
        // With content boxes, the relative bounds refer to the box. A box at 20,30 sized 500 by
        // 700 turns the same bounds into 250,0,500,175, which the offset moves to 270,30,520,205.
        if (ofdViewCore.isContentBox()) {
            RectF contentRect = pageWH.getContentBox();
            width = contentRect.width();
            height = contentRect.height();
            bounds = new OFDRectF(rectF.left * width, rectF.top * height, rectF.right * width, rectF.bottom * height);
            bounds.offset(contentRect.left, contentRect.top);
        }
        try {
            float scale = pagePart.getScale();
            // Thumbnail parts are rendered at their own scale times the core's normal quality.
            if (pagePart.isThumbnail()) {
                scale = scale * ofdViewCore.getNormalQuality();
            }
            Bitmap bitmap;
            ArrayList<AType> arrayList = new ArrayList<>();
            if (ofdViewCore.isConfigStickNote()) {
                // 过滤便签
                Utils.getStickyNoteFilter(arrayList);
            }
            // Both renders use a white background. The boolean chooses whether annotations are
            // drawn, and arrayList holds annotation types to filter, filled only when sticky notes
            // are configured.
            if (ofdViewCore.isHideAnnotation()) {
                // 不绘制批注
                bitmap = ofdViewCore.getDocument().renderUpdatePageBitmap(page, bounds,
                        ofdViewCore.getDpi(), scale, null, "#FFFFFF", false, arrayList);
            } else {
                bitmap = ofdViewCore.getDocument().renderUpdatePageBitmap(page, bounds,
                        ofdViewCore.getDpi(), scale, null, "#FFFFFF", true, arrayList);
            }
            // 文档已切换时回收位图
            if (docOrder != ofdViewCore.getDocOrderNumber()) {
                Utils.recycleBitmap(bitmap);
            } else {
                pagePart.setContentBitmap(bitmap);
            }
        } catch (OutOfMemoryError | Exception e) {
            // Render failures, including running out of memory, leave the part's existing bitmap
            // in place.
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... integers) {
        Integer page = integers[0];
        // Runs on the UI thread with the last part's page, the type given at construction, and the
        // listeners.
        ofdViewCore.clearUpdatePagePart(page, this.type, listeners);
    }
}
