/*
 * Draws a column of revision annotation cards onto a canvas and records each card's hit areas for
 * later taps. drawContentAnnotation is the entry point. drawTitle places the card at its key
 * point's zoomed y, or below the previous card, and drawTAndAnnotType and drawRemark fill the body
 * before the border, padding and divider are added. The canvas is translated downward after every
 * row so each row draws at local y 0, and the drawTop field mirrors the same running offset, so
 * the two must always move together. setDrawTop seeds drawTop before a pass, and each finished
 * ReviseBean is appended to the ReviseManager's list.
 */
package com.dorvador.ofdview.revise;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.ReviseBean;
import com.dorvador.ofdview.tools.Utils;

/**
 * Paints and icons are built once in the constructor and reused, while drawTop carries state from
 * one drawContentAnnotation call to the next.
 */
public class DrawReviseUtils {

    private AnnotationModel connectAnnotationModel;
    private OFDViewCore mOfdViewCore;
    private ReviseManager reviseManager;

    /**
     * Sizes in dp, converted to pixels once in the constructor into margin, moreWidth and divider.
     */
    private int MARGIN = 10;
    private int MORE_WIDTH = 20;
    private int DIVIDER = 10;
    /**
     * Padding is in dp; the two text sizes below are in sp.
     */
    private static final int PADDING = 5;
    private static final int AUTHOR_TEXT_SIZE = 8;
    private static final int CONTENT_TEXT_SIZE = 16;

    private float margin;
    private float moreWidth;
    private float padding;
    private int divider;

    private Rect moreSrcRect;
    private Rect hightSrcRect;
    /**
     * Height of the more icon when scaled to width moreWidth with the bitmap's aspect ratio kept.
     */
    private float moreHeight;

    private Bitmap moreBitmap;
    private Bitmap rectHighLightBitmap;
    private Bitmap hightLightBitmap;
    private Bitmap deleteBitmap;
    private Bitmap insertBitmap;
    private Bitmap replaceBitmap;
    private Bitmap moveOutBitmap;
    private Bitmap moveInBitmap;

    private Paint contentPaint;
    private Paint.FontMetrics contentPaintFm;

    private Paint authorPaint;
    private Paint.FontMetrics authorPaintFm;

    /**
     * Light fill drawn behind every row of a card.
     */
    private Paint allRectPaint;

    /**
     * Border for normal cards; selectRectPaint is the red border for the connected annotation's
     * card.
     */
    private Paint rectPaint;
    private Paint selectRectPaint;

    /**
     * Dashed leader line from the page key point to an unselected card; reviseActiveLinePaint is
     * the solid one for the selected card.
     */
    private Paint linePaint;
    private Paint reviseActiveLinePaint;

    /**
     * Bold paint for the type label; its font metrics also set the row height used by
     * drawTAndAnnotType and drawRemark.
     */
    private Paint boldPaint;
    private Paint.FontMetrics boldPaintFm;
    /**
     * Running y of the next free position; every canvas translate in this class adds the same
     * amount here.
     */
    private float drawTop;
    /**
     * drawTop after the last card that was fully drawn, divider included.
     */
    private float tempDrawTop;

    /**
     * Triangle fills handed out through getReviseTriaPaint; nothing in this class draws with them.
     */
    private Paint reviseTriaPaint;
    private Paint reviseActiveTriaPaint;

    public DrawReviseUtils(OFDViewCore pdfView, ReviseManager reviseManager) {
        mOfdViewCore = pdfView;
        this.reviseManager = reviseManager;
        margin = Utils.dp2px(pdfView.getContext(), MARGIN);
        moreWidth = Utils.dp2px(mOfdViewCore.getContext(), MORE_WIDTH);
        padding = Utils.dp2px(mOfdViewCore.getContext(), PADDING);
        divider = Utils.dp2px(mOfdViewCore.getContext(), DIVIDER);

        moreBitmap = Utils.getBitmap(pdfView.getContext(), R.drawable.dorvador_revise_more);
        rectHighLightBitmap = Utils.getBitmap(pdfView.getContext(), R.drawable.dorvador_revise_rect_highlight);
        hightLightBitmap = Utils.getBitmap(pdfView.getContext(), R.drawable.dorvador_revise_highlight);
        deleteBitmap = Utils.getBitmap(pdfView.getContext(), R.drawable.dorvador_revise_delete);
        insertBitmap = Utils.getBitmap(pdfView.getContext(), R.drawable.dorvador_revise_insert);
        replaceBitmap = Utils.getBitmap(pdfView.getContext(), R.drawable.dorvador_revise_replace);
        moveOutBitmap = Utils.getBitmap(pdfView.getContext(), R.drawable.dorvador_revise_move_out);
        moveInBitmap = Utils.getBitmap(pdfView.getContext(), R.drawable.dorvador_revise_move_in);

        moreSrcRect = new Rect(0, 0, moreBitmap.getWidth(), moreBitmap.getHeight());
        // Example: a 40x20 bitmap gives ratio 2, so moreHeight is moreWidth / 2.
        moreHeight = moreWidth / ((float) moreBitmap.getWidth() / moreBitmap.getHeight());

        // Source rect taken from the highlight bitmap and reused for every type icon in
        // drawTAndAnnotType.
        hightSrcRect = new Rect(0, 0, hightLightBitmap.getWidth(), hightLightBitmap.getHeight());

        authorPaint = new Paint();
        authorPaint.setAntiAlias(true);
        authorPaint.setColor(Color.GRAY);
        authorPaint.setTextSize(Utils.sp2px(pdfView.getContext(), AUTHOR_TEXT_SIZE));
        authorPaint.setStyle(Paint.Style.FILL);

        // Font metrics top is negative, so padding - top puts the baseline where the ascent starts
        // at y padding.
        authorPaintFm = authorPaint.getFontMetrics();

        contentPaint = new Paint();
        contentPaint.setAntiAlias(true);
        contentPaint.setColor(Color.GRAY);
        contentPaint.setTextSize(Utils.sp2px(pdfView.getContext(), CONTENT_TEXT_SIZE));
        contentPaint.setStyle(Paint.Style.FILL);

        contentPaintFm = contentPaint.getFontMetrics();

        allRectPaint = new Paint();
        allRectPaint.setAntiAlias(true);
        allRectPaint.setStyle(Paint.Style.FILL);
        allRectPaint.setColor(Color.parseColor("#F4F4F4"));

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStrokeWidth(2);
        rectPaint.setColor(Color.GRAY);
        rectPaint.setStyle(Paint.Style.STROKE);

        selectRectPaint = new Paint();
        selectRectPaint.setAntiAlias(true);
        selectRectPaint.setColor(Color.RED);
        selectRectPaint.setStrokeWidth(2);
        selectRectPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.RED);
        // Dashes of 3 px drawn, then 4 px gap.
        linePaint.setPathEffect(new DashPathEffect(new float[]{3, 4}, 0));

        reviseActiveLinePaint = new Paint();
        reviseActiveLinePaint.setStyle(Paint.Style.STROKE);
        reviseActiveLinePaint.setAntiAlias(true);
        reviseActiveLinePaint.setStrokeWidth(2);
        reviseActiveLinePaint.setColor(Color.RED);

        boldPaint = new Paint();
        boldPaint.setAntiAlias(true);
        boldPaint.setColor(Color.BLACK);
        boldPaint.setTextSize(Utils.sp2px(pdfView.getContext(), CONTENT_TEXT_SIZE));
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldPaint.setStyle(Paint.Style.FILL);

        boldPaintFm = boldPaint.getFontMetrics();

        reviseTriaPaint = new Paint();
        reviseTriaPaint.setStyle(Paint.Style.FILL);
        reviseTriaPaint.setAntiAlias(true);
        reviseTriaPaint.setStrokeWidth(2);
        reviseTriaPaint.setColor(Color.parseColor("#90ed1c24"));

        reviseActiveTriaPaint = new Paint();
        reviseActiveTriaPaint.setStyle(Paint.Style.FILL);
        reviseActiveTriaPaint.setAntiAlias(true);
        reviseActiveTriaPaint.setStrokeWidth(2);
        reviseActiveTriaPaint.setColor(Color.RED);

    }

    /**
     * Starting y for the next card; drawTitle never places a card above it.
     */
    public void setDrawTop(float drawTop) {
        this.drawTop = drawTop;
    }

    /**
     * Draws one card and appends its ReviseBean only when drawing reaches the end; a missing key
     * point or an unmappable page point returns early with nothing added. On a full draw the
     * canvas ends translated below the divider, in step with drawTop and tempDrawTop.
     */
    public void drawContentAnnotation(Canvas canvas, AnnotationModel annotationModel) {
        // Equality with the connected annotation selects the red border and solid leader line.
        boolean isClick = annotationModel.equals(connectAnnotationModel);
        float titleHeight = 0;
        ReviseBean reviseBean = new ReviseBean();
        reviseBean.setAnnotationModel(annotationModel);
        PointF pointF = new PointF();
        if (annotationModel.getKeyPoint() == null) {
            return;
        } else {
            pointF.x = annotationModel.getKeyPoint().x;
            pointF.y = annotationModel.getKeyPoint().y;
            // With content boxes on, the key point is shifted by the page's content box origin
            // before it is mapped to view coordinates.
            if (mOfdViewCore.isContentBox()) {
                int page = annotationModel.getPage();
                PageWH pageWH = mOfdViewCore.getPageInfoMap().get(page);
                if (pageWH != null) {
                    pointF.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
                }
            }
        }
        titleHeight = drawTitle(canvas, pointF, reviseBean, annotationModel, isClick);
        // 0 means getZoomXYPage returned null, so nothing was drawn or translated for this card.
        if (titleHeight == 0) {
            return;
        }
        // The result is a width (icon plus label), which drawRemark uses as the x offset of the
        // remark on the same row; this call does not translate the canvas.
        float typeHeight = drawTAndAnnotType(canvas, annotationModel);
        float contentHeight = drawRemark(canvas, annotationModel, typeHeight);

        // Bottom padding strip, then a move below it so the border spans the whole card.
        canvas.drawRect(margin, 0, mOfdViewCore.getReviseMaxWidth() - margin,
                padding, allRectPaint);
        canvas.translate(0, padding);
        drawTop += padding;
        // Local y 0 is now the card bottom, so the border reaches up by padding + remark height +
        // title height, the exact sum of the translations made since the card top.
        RectF allRectf = new RectF(margin, -padding - contentHeight - titleHeight,
                mOfdViewCore.getReviseMaxWidth() - margin, 0);
        if (isClick) {
            canvas.drawRect(allRectf, selectRectPaint);
        } else {
            canvas.drawRect(allRectf, rectPaint);
        }
        RectF tempAllRat = new RectF(allRectf);
        // Converts to absolute coordinates for hit testing: drawTop is the card bottom here, plus
        // the manager's totalOffsetY.
        tempAllRat.offset(0, drawTop + ReviseManager.totalOffsetY);
        reviseBean.setAllRectf(tempAllRat);
        // Gap before the next card; no hit rect covers it.
        canvas.translate(0, divider);
        drawTop += divider;
        tempDrawTop = drawTop;
        reviseManager.getReviseBeans().add(reviseBean);
    }

    /**
     * Positions the card and draws its header row, returning the header height (padding +
     * titleHeight), or 0 when the point can't be mapped.
     */
    private float drawTitle(Canvas canvas, PointF pointF, ReviseBean reviseBean, AnnotationModel annotationModel, boolean isClick) {
        float titleHeight;
        int page = annotationModel.getPage();
        float[] ys = mOfdViewCore.getZoomXYPage(page, pointF.x, pointF.y);
        if (ys == null) {
            return 0;
        }
        float y = ys[1];
        // Cards follow their key point down but never move up: with drawTop 100 and y 250 the
        // canvas moves by 150, while with y 80 the card stays at 100 below the previous one.
        if (y >= drawTop) {
            float dist = y - drawTop;
            canvas.translate(0, dist);
            drawTop += dist;
        }
        // Card top in absolute terms, recorded before the header translate.
        reviseBean.setTop(drawTop + ReviseManager.totalOffsetY);
        // Author text line height plus top padding; titleRect adds one more padding below it.
        titleHeight = padding - authorPaintFm.top + authorPaintFm.bottom;
        // Key point y relative to the card top, less the manager's offsetY; it is negative when
        // the card was pushed below its point.
        float tempY = y - drawTop - reviseManager.getOffsetY();
        RectF titleRect = new RectF(margin, 0, mOfdViewCore.getReviseMaxWidth() - margin, titleHeight + padding);
        canvas.drawRect(titleRect, allRectPaint);
        if (!TextUtils.isEmpty(annotationModel.getCreator())) {
            canvas.drawText(annotationModel.getCreator(), margin + padding, padding - authorPaintFm.top, authorPaint);
        }
        // The more icon sits flush to the right edge, centred vertically in the title rect, and
        // the date is right-aligned one padding to its left.
        float x = mOfdViewCore.getReviseMaxWidth() - margin - moreWidth;
        RectF moreRect = new RectF(x, (titleRect.height() - moreHeight) / 2, x + moreWidth, (titleRect.height() + moreHeight) / 2);
        canvas.drawBitmap(moreBitmap, moreSrcRect, moreRect, authorPaint);
        if (!TextUtils.isEmpty(annotationModel.getLastModDate())) {
            float kk = authorPaint.measureText(annotationModel.getLastModDate());
            float dateX = x - padding - kk;
            canvas.drawText(annotationModel.getLastModDate(), dateX, padding - authorPaintFm.top, authorPaint);
        }

        Path path = new Path();
        // Leader line from the left edge at the key point's height to the card's top-left corner.
        path.moveTo(0, tempY);
        path.lineTo(margin, 0);

        if (isClick) {
            canvas.drawPath(path, reviseActiveLinePaint);
        } else {
            canvas.drawPath(path, linePaint);
        }
        // Advances past the header; the hit rects below are built from the updated drawTop, so
        // they span the header just drawn.
        canvas.translate(0, titleRect.height());
        drawTop += titleRect.height();

        reviseBean.setTitleRectf(new RectF(margin, drawTop - titleRect.height() + ReviseManager.totalOffsetY,
                mOfdViewCore.getReviseMaxWidth() - margin, drawTop + ReviseManager.totalOffsetY));
        // The more hit rect runs from the icon's left edge to the card's right edge over the whole
        // header height, larger than the drawn icon.
        reviseBean.setMoreRectf(new RectF(moreRect.left, drawTop - titleRect.height() + ReviseManager.totalOffsetY,
                mOfdViewCore.getReviseMaxWidth() - margin, drawTop + ReviseManager.totalOffsetY));


        // Separator under the header, drawn with the author paint.
        canvas.drawLine(margin, 0, mOfdViewCore.getReviseMaxWidth() - margin, 0, authorPaint);

        return padding + titleHeight;
    }


    /**
     * Lets other drawing code use the same selected and unselected leader line style.
     */
    public Paint getReviseLinePaint(boolean isClick) {
        if (isClick) {
            return reviseActiveLinePaint;
        } else {
            return linePaint;
        }
    }

    public Paint getReviseTriaPaint(boolean isClick) {
        if (isClick) {
            return reviseActiveTriaPaint;
        } else {
            return reviseTriaPaint;
        }
    }

    /**
     * Draws the type row without translating the canvas. Row height is padding plus the bold line
     * height, and the square icon's side is that height minus padding.
     */
    private float drawTAndAnnotType(Canvas canvas, AnnotationModel annotationModel) {
        float y = padding - boldPaintFm.top;
        float typeHeight = y + boldPaintFm.bottom;
        canvas.drawRect(margin, 0, mOfdViewCore.getReviseMaxWidth() - margin, typeHeight, allRectPaint);

        RectF typeIconRect = new RectF();
        float bitmapSize = typeHeight - padding;
        typeIconRect.set(margin + padding, padding, margin + padding + bitmapSize, typeHeight);

        // Icon and label depend on the revision mode of the annotation
        String text = "";
        // Mode 16 rect highlight, 17 highlight, 18 delete, 19 insert, 20 replace, 21 moved out, 22
        // moved in; any other mode draws no icon and an empty label, so only bitmapSize is
        // returned.
        if (annotationModel.getMode() == OFDView.MODE_REVISE_RECT_HIGH_LIGHT) {
            canvas.drawBitmap(rectHighLightBitmap, hightSrcRect, typeIconRect, null);
            text = mOfdViewCore.getContext().getString(R.string.dorvador_revise_rect_highlight_str);
        } else if (annotationModel.getMode() == OFDView.MODE_REVISE_HIGH_LIGHT) {
            canvas.drawBitmap(hightLightBitmap, hightSrcRect, typeIconRect, null);
            text = mOfdViewCore.getContext().getString(R.string.dorvador_revise_highlight_str);
        } else if (annotationModel.getMode() == OFDView.MODE_REVISE_INSERT) {
            canvas.drawBitmap(insertBitmap, hightSrcRect, typeIconRect, null);
            text = mOfdViewCore.getContext().getString(R.string.dorvador_revise_insert_str);
        } else if (annotationModel.getMode() == OFDView.MODE_REVISE_REPLACE) {
            canvas.drawBitmap(replaceBitmap, hightSrcRect, typeIconRect, null);
            text = mOfdViewCore.getContext().getString(R.string.dorvador_revise_replase_str);
        } else if (annotationModel.getMode() == OFDView.MODE_REVISE_MOVE_OUT) {
            canvas.drawBitmap(moveOutBitmap, hightSrcRect, typeIconRect, null);
            int pageIndex = annotationModel.getIndex();
            String targetIndex;
            // Index is zero-based and shown one-based, so index 2 reads page 3; -1 shows a
            // fullwidth question mark in place of the page number.
            if (pageIndex == -1) {
                targetIndex = "？";
            } else {
                targetIndex = String.valueOf(pageIndex + 1);
            }
            text = "移出到第" + targetIndex + "页";
        } else if (annotationModel.getMode() == OFDView.MODE_REVISE_MOVE_IN) {
            canvas.drawBitmap(moveInBitmap, hightSrcRect, typeIconRect, null);
            // Source page is also shown one-based; -1 shows the same question mark as moved out.
            int sourceIndex = annotationModel.getIndex();
            text = "从第" + (sourceIndex == -1 ? "？" : String.valueOf(sourceIndex + 1)) + "页移入";
        } else if (annotationModel.getMode() == OFDView.MODE_REVISE_DELETE_LINE) {
            canvas.drawBitmap(deleteBitmap, hightSrcRect, typeIconRect, null);
            text = "删除";
        }
        float tw = boldPaint.measureText(text);
        canvas.drawText(text, margin + padding + bitmapSize + padding, y, boldPaint);
        // Returned as a width; the caller uses it as the horizontal space taken by the icon and
        // label.
        return bitmapSize + tw;
    }

    /**
     * Draws the remark beside the type label and returns the height it advanced: one row if the
     * remark fits right of the label, otherwise that row plus one full-width row.
     */
    private float drawRemark(Canvas canvas, AnnotationModel annotationModel, float typeHeight) {
        float y = padding - boldPaintFm.top;
        float remarkHeight = y + boldPaintFm.bottom;
        String remark = annotationModel.getRemark();
        // Width left after both margins, three paddings and the label width; remarkX begins
        // exactly where drawTAndAnnotType's label ends.
        float maxRemarkWidth = mOfdViewCore.getReviseMaxWidth() - margin * 2 - padding * 3 - typeHeight;
        float remarkX = margin + padding * 2 + typeHeight;
        if (contentPaint.measureText(remark) <= maxRemarkWidth) {
            canvas.drawText(remark, remarkX, y, contentPaint);
            canvas.translate(0, remarkHeight);
            drawTop += remarkHeight;
            return remarkHeight;
        } else {
            // First line beside the type label, the rest on a second line ellipsized if too long
            int num = contentPaint.breakText(remark, 0, remark.length(), true, maxRemarkWidth, null);
            canvas.drawText(remark.substring(0, num), remarkX, y, contentPaint);
            canvas.translate(0, remarkHeight);
            drawTop += remarkHeight;
            // Height of one contentPaint line with no padding.
            float top = 0 - contentPaintFm.top + contentPaintFm.bottom;
            String remarkMore = remark.substring(num);
            float maxRightWidth = mOfdViewCore.getReviseMaxWidth() - margin * 2 - padding * 2;
            float pointWidth = contentPaint.measureText("...");
            // The second row is cut to leave room for the ellipsis: with maxRightWidth 300 and
            // pointWidth 12, it keeps what fits in 288 and then appends "...". Text beyond that
            // row is dropped.
            if (contentPaint.measureText(remarkMore) > maxRightWidth) {
                int aa = contentPaint.breakText(remarkMore, 0, remarkMore.length(), true, maxRightWidth - pointWidth, null);
                remarkMore = remarkMore.substring(0, aa) + "...";
            }

            canvas.drawRect(margin, 0, mOfdViewCore.getReviseMaxWidth() - margin,
                    top, allRectPaint);
            // Baseline at -top so the ascent touches the row's top.
            canvas.drawText(remarkMore, margin + padding, -contentPaintFm.top, contentPaint);
            canvas.translate(0, top);
            drawTop += top;
            return remarkHeight + top;
        }
    }

    public AnnotationModel getConnectAnnotationModel() {
        return connectAnnotationModel;
    }

    /**
     * The annotation whose card drawContentAnnotation draws as selected.
     */
    public void setConnectAnnotationModel(AnnotationModel connectAnnotationModel) {
        this.connectAnnotationModel = connectAnnotationModel;
    }

    /**
     * Bottom of the last complete card, divider included; a call that returned early leaves it
     * unchanged.
     */
    public float getTempDrawTop() {
        return tempDrawTop;
    }
}
