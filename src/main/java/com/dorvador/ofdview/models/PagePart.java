/*
 * A rendered tile of a page (or its thumbnail): the content bitmap from the engine, the bitmap of
 * its annotations, the page-relative bounds it covers and the scale it was rendered at. The cache
 * orders tiles by cacheOrder and drops those marked discard.
 */
package com.dorvador.ofdview.models;

import android.graphics.Bitmap;

import com.dorvador.ofdview.document.models.OFDRectF;

public class PagePart {

    private final int page;
    private Bitmap contentBitmap;
    private Bitmap annotBitmap;
    private final OFDRectF pageRelativeBounds;
    private final boolean thumbnail;
    private long cacheOrder;
    private final float scale;
    private boolean discard;

    public PagePart(int page, Bitmap contentBitmap, Bitmap annotBitmap, OFDRectF pageRelativeBounds,
                    boolean thumbnail, long cacheOrder, float scale) {
        this.page = page;
        this.contentBitmap = contentBitmap;
        this.annotBitmap = annotBitmap;
        this.pageRelativeBounds = pageRelativeBounds;
        this.thumbnail = thumbnail;
        this.cacheOrder = cacheOrder;
        this.scale = scale;
    }

    public int getPage() {
        return page;
    }

    public Bitmap getContentBitmap() {
        return contentBitmap;
    }

    public void setContentBitmap(Bitmap contentBitmap) {
        this.contentBitmap = contentBitmap;
    }

    public Bitmap getAnnotBitmap() {
        return annotBitmap;
    }

    public void setAnnotBitmap(Bitmap annotBitmap) {
        this.annotBitmap = annotBitmap;
    }

    public OFDRectF getPageRelativeBounds() {
        return pageRelativeBounds;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public long getCacheOrder() {
        return cacheOrder;
    }

    public void setCacheOrder(long cacheOrder) {
        this.cacheOrder = cacheOrder;
    }

    public float getScale() {
        return scale;
    }

    public boolean isDiscard() {
        return discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }

    /** Two parts are the same tile when page, kind and bounds agree (CacheManager looks them up). */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PagePart)) {
            return false;
        }
        PagePart part = (PagePart) obj;
        OFDRectF a = pageRelativeBounds;
        OFDRectF b = part.pageRelativeBounds;
        return part.page == page && part.thumbnail == thumbnail
                && (a == b || (a != null && b != null && a.left == b.left && a.top == b.top
                && a.right == b.right && a.bottom == b.bottom));
    }

    @Override
    public int hashCode() {
        return page * 31 + (thumbnail ? 1 : 0);
    }
}
