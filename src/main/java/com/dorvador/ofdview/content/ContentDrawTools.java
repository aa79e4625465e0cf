/*
 * Draws page content and annotations onto a view canvas in screen coordinates, reading all layout,
 * zoom, scroll offsets, page sizes and per-page matrices from the shared OFDViewCore. Page tile
 * bitmaps, updated content bitmaps and eraser bitmaps are placed the same way: translate the
 * canvas to the page origin for the current swipe direction, scale the part's page bounds to the
 * current zoom, draw, then translate back. Annotations are sent by mode number to builders that
 * collect text-run boxes in page units and map them to the screen with the page matrix. Paints,
 * icon bitmaps and dp-based sizes are made once in the constructor and reused on every draw.
 */
package com.dorvador.ofdview.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.EraserPart;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.tools.Utils;
import java.util.List;

/**
 * One instance per OFDViewCore; it keeps no per-frame state, so its draw methods can be called in
 * any order within a frame.
 */
public class ContentDrawTools {
    /**
     * Every draw method reads layout and scale from this core, so results follow whatever zoom and
     * scroll the core currently holds.
     */
    private OFDViewCore mOFDViewCore;
    private static final String TAG = "ContentDrawTools";
    private Paint mDashPaint;
    /**
     * Base paint handed to Utils.getPaintAndBoundary by the annotation builders; the paint they
     * draw with is the one that call returns.
     */
    private Paint mPaint;
    private Bitmap mWaterDropdown;
    private Bitmap mWaterDropup;
    //旋转图标
    private Bitmap mRotateBitmap;
    private Bitmap mUI2DeleteBitmap;
    private Bitmap mUI2ConfirmBitmap;
    private Bitmap mUI2ScaleBitmap;
    private Bitmap mUI2RotateBitmap;
    private Bitmap mUI2WidthScaleBitmap;

    /**
     * Whole-image rectangle of the confirm icon, sized once when the icons are loaded.
     */
    private Rect mUI2BitmapRectF;
    //模式0线宽
    private float mLineWidthUI_0;
    //模式2线宽
    private float mLineWidthUI_2;

    /**
     * The button and circle sizes below are turned from dp to pixels once, so they follow screen
     * density and not the page zoom.
     */
    private float mOperateButtonWidth;
    private float mOperateButtonSideWidth;
    private float mCircleR;

    private float mTempCircleR;

    private float mBigCircleR;

    private float mSelectButtonHeight;

    private float mRotateButtonHeight;
    private Paint mTempPaint;
    private Paint mRotateCirclePaint;
    private Paint mRotateArcPaint;
    private Paint mRotateTextPaint;
    /**
     * 放大镜paint
     */
    private Paint mMagnifierPaint;
    /**
     * 语义paint
     */
    private Paint mSemanticePaint;
    /**
     * 旋转按钮的半径
     */
    private static final float ROTATE_CIRCLE_RADIUS = 200;
    /**
     * 选中文本的矩形操作
     */
    private static final int TYPE_RECT_SELECT_TEXT = 0;
    /**
     * 可旋转的矩形操作
     */
    private static final int TYPE_RECT_ROTATE = 1;
    /**
     * 不可旋转的矩形操作
     */
    private static final int TYPE_RECT_NO_ROTATE = 2;
    /**
     * 长按状态的矩形操作
     */
    private static final int TYPE_RECT_LONG_PRESS = 3;
    /**
     * 放大镜的半径大小
     */
    private float mMagnifierRadius;

    /**
     * Filled in by the constructor as a circle of radius mMagnifierRadius centred at (radius,
     * radius), so its bounds start at the origin and span twice the radius.
     */
    private Path mMagnifierPath = new Path();
    private Path mMagnifierFramePath = new Path();
    private String mMagnifierColor = "#838282";

    private final String SEMANTIC_COLOR = "#FF1414";
    /**
     * Same red as SEMANTIC_COLOR with a leading alpha byte, since Color.parseColor reads eight hex
     * digits as ARGB.
     */
    private final String SEMANTIC_COLOR_28 = "#6EFF1414";

    /**
     * Needs the core's Context for resources and dp conversion, so the core must already have one
     * when this is built.
     */
    public ContentDrawTools(OFDViewCore core) {
        mOFDViewCore = core;
        mDashPaint = new Paint();
        mWaterDropdown = BitmapFactory.decodeResource(mOFDViewCore.getContext().getResources(), R.drawable.dorvador_water_drop_up);
        mWaterDropup = BitmapFactory.decodeResource(mOFDViewCore.getContext().getResources(), R.drawable.dorvador_water_drop_down);
        mRotateBitmap = Utils.getBitmap(mOFDViewCore.getContext(), R.drawable.dorvador_annotation_rotate);
        mUI2DeleteBitmap = Utils.getBitmap(mOFDViewCore.getContext(), R.drawable.dorvador_operate_ui2_delete);
        mUI2ConfirmBitmap = Utils.getBitmap(mOFDViewCore.getContext(), R.drawable.dorvador_operate_ui2_confirm);
        mUI2ScaleBitmap = Utils.getBitmap(mOFDViewCore.getContext(), R.drawable.dorvador_operate_ui2_scale);
        mUI2RotateBitmap = Utils.getBitmap(mOFDViewCore.getContext(), R.drawable.dorvador_operate_ui2_rotate);
        mUI2WidthScaleBitmap = Utils.getBitmap(mOFDViewCore.getContext(), R.drawable.dorvador_operate_ui2_width_scale);
        // Integer source rectangle covering the full confirm icon in pixels.
        mUI2BitmapRectF = new Rect(0, 0, mUI2ConfirmBitmap.getWidth(), mUI2ConfirmBitmap.getHeight());
        mLineWidthUI_0 = Utils.dp2px(mOFDViewCore.getContext(), 1);
        mLineWidthUI_2 = Utils.dp2px(mOFDViewCore.getContext(), 1);
        mCircleR = Utils.dp2px(mOFDViewCore.getContext(), 4);
        mOperateButtonWidth = Utils.dp2px(mOFDViewCore.getContext(), 25);
        mOperateButtonSideWidth = Utils.dp2px(mOFDViewCore.getContext(), 30);

        mTempCircleR = Utils.dp2px(mOFDViewCore.getContext(), 40);
        mBigCircleR = Utils.dp2px(mOFDViewCore.getContext(), 6);
        mSelectButtonHeight = Utils.dp2px(mOFDViewCore.getContext(), 30);
        mRotateButtonHeight = Utils.dp2px(mOFDViewCore.getContext(), 20);

        mRotateCirclePaint = new Paint();
        mRotateCirclePaint.setStyle(Paint.Style.STROKE);
        mRotateCirclePaint.setAntiAlias(true);
        mRotateCirclePaint.setStrokeWidth(1);
        mRotateCirclePaint.setColor(Color.parseColor("#4D9771BD"));

        mRotateArcPaint = new Paint();
        mRotateArcPaint.setStyle(Paint.Style.STROKE);
        mRotateArcPaint.setAntiAlias(true);
        // Stroke width and, below, text size are raw pixels, not dp, so they look smaller on
        // denser screens.
        mRotateArcPaint.setStrokeWidth(40);
        mRotateArcPaint.setColor(Color.parseColor("#4D9771BD"));

        mPaint = new Paint();

        mRotateTextPaint = new Paint();
        mRotateTextPaint.setStyle(Paint.Style.FILL);
        mRotateTextPaint.setAntiAlias(true);
        mRotateTextPaint.setTextSize(40);
        mRotateTextPaint.setColor(Color.BLACK);

        mTempPaint = new Paint();
        mTempPaint.reset();
        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTempPaint.setColor(Color.parseColor("#30000000"));
        mTempPaint.setAntiAlias(true);
        mTempPaint.setDither(true);
        //设置放大镜
        mMagnifierPaint = new Paint();
        mMagnifierPaint.setColor(Color.parseColor("#c4c4c4"));
        mMagnifierPaint.setAntiAlias(true);
        mMagnifierPaint.setStyle(Paint.Style.STROKE);
        mMagnifierPaint.setStrokeWidth(4);
        mMagnifierPaint.setShadowLayer(5, 2, 2, Color.parseColor(mMagnifierColor));

        //设置语义
        mSemanticePaint = new Paint();

        // The radius must be set before the path is built from it on the next line.
        mMagnifierRadius = Utils.dp2px(mOFDViewCore.getContext(), 65);
        mMagnifierPath.addCircle(mMagnifierRadius, mMagnifierRadius, mMagnifierRadius, Path.Direction.CW);

    }

    /**
     * Picks the operate-frame stroke by the core's UI mode; any mode other than 0 or 2 falls back
     * to the mode 0 width.
     */
    public float getOperateLineWidth() {
        if (mOFDViewCore.getOperateUIMode() == 0) {
            return mLineWidthUI_0;
        } else if (mOFDViewCore.getOperateUIMode() == 2) {
            return mLineWidthUI_2;
        }
        return mLineWidthUI_0;
    }

    /**
     * 绘制页面分块的图片
     */
    public void drawPart(Canvas canvas, PagePart pagePart, Paint paint) {
        // Bounds are fractions of the page: they are multiplied by the page's optimal width and
        // height before zooming.
        OFDRectF pageRect = pagePart.getPageRelativeBounds();
        Bitmap renderedBitmap = pagePart.getContentBitmap();
        if (renderedBitmap == null || renderedBitmap.isRecycled()) {
            return;
        }
        float pageGagW_horizontal = 0, pageGagW_vertical = 0;
        // pageGagW_vertical ends up holding the x translation and pageGagW_horizontal the y
        // translation: in vertical swipe, x is the page's side gap and y its top within the strip.
        if (mOFDViewCore.isSwipeVertical()) {
            pageGagW_vertical = mOFDViewCore.calculateGabW(pagePart.getPage(), true);
            pageGagW_horizontal = mOFDViewCore.getVerticalPageTop(pagePart.getPage());
            canvas.translate(pageGagW_vertical, pageGagW_horizontal);
        } else {
            // In horizontal swipe, y is the page's gap across the strip and x is the page's left
            // edge plus its side gap.
            pageGagW_horizontal = mOFDViewCore.calculateGabW(pagePart.getPage(), false);
            float gagLeft = mOFDViewCore.getHorizontalPageLeft(pagePart.getPage());
            pageGagW_vertical = gagLeft + mOFDViewCore.calculateGabW(pagePart.getPage(), true);
            canvas.translate(pageGagW_vertical, pageGagW_horizontal);
        }
        // The source rectangle is the whole bitmap, so the tile is stretched to fill screenRect.
        Rect bitmapRect = new Rect(0, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight());
        float[] pageSize_optimal = mOFDViewCore.getMapOptimalPagesWH().get(pagePart.getPage());
        if (pageSize_optimal == null) return;
        // bitmapWidth and bitmapHeight hold the left and top edges, and bitmapR and bitmapTop the
        // width and height; for left 0.5 on an optimal width of 800, toCurrentScale receives 400.
        float bitmapWidth = mOFDViewCore.toCurrentScale(pageRect.left * pageSize_optimal[0]);
        float bitmapHeight = mOFDViewCore.toCurrentScale(pageRect.top * pageSize_optimal[1]);
        float bitmapR = mOFDViewCore.toCurrentScale(pageRect.width() * pageSize_optimal[0]);
        float bitmapTop = mOFDViewCore.toCurrentScale(pageRect.height() * pageSize_optimal[1]);
        RectF screenRect = new RectF(bitmapWidth, bitmapHeight, bitmapWidth + bitmapR, bitmapHeight + bitmapTop);
        // Visibility test in view coordinates: page translation plus tile edge plus scroll offset;
        // e.g. page top 3000, tile top 0, y offset -2800 gives 200, visible while below the
        // content height and with a bottom above 0.
        float tempLeft = pageGagW_vertical + screenRect.left;
        float tempRight = pageGagW_vertical + screenRect.right;
        float tempTop = pageGagW_horizontal + screenRect.top;
        float tempBottom = pageGagW_horizontal + screenRect.bottom;
        tempLeft += mOFDViewCore.getCurrentXOffset();
        tempRight += mOFDViewCore.getCurrentXOffset();
        tempTop += mOFDViewCore.getCurrentYOffset();
        tempBottom += mOFDViewCore.getCurrentYOffset();
        // A tile wholly outside the content rectangle skips drawBitmap but still reaches the
        // inverse translate.
        if ((tempLeft < mOFDViewCore.getContentRect().width() && 0 < tempRight) && (tempTop < mOFDViewCore.getContentRect().height() && 0 < tempBottom)) {
            if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
                canvas.drawBitmap(renderedBitmap, bitmapRect, screenRect, paint);
            }
            // Undoing the translation leaves the canvas as it was given, so the next part is
            // placed from the same origin.
            canvas.translate(-pageGagW_vertical, -pageGagW_horizontal);
        } else {
            canvas.translate(-pageGagW_vertical, -pageGagW_horizontal);
        }
    }

    /**
     * 绘制更新内容的bitmap
     */
    public void drawUpdatePagePart(Canvas canvas, PagePart pagePart) {
        // Unlike drawPart, these bounds are in page units, not fractions.
        OFDRectF pdfFRect = pagePart.getPageRelativeBounds();
        Bitmap renderedBitmap = pagePart.getContentBitmap();
        if (renderedBitmap == null || renderedBitmap.isRecycled()) {
            return;
        }
        float pageGagW_horizontal = 0, pageGagW_vertical = 0;
        if (mOFDViewCore.isSwipeVertical()) {
            pageGagW_vertical = mOFDViewCore.calculateGabW(pagePart.getPage(), true);
            pageGagW_horizontal = mOFDViewCore.getVerticalPageTop(pagePart.getPage());
            canvas.translate(pageGagW_vertical, pageGagW_horizontal);
        } else {
            pageGagW_horizontal = mOFDViewCore.calculateGabW(pagePart.getPage(), false);
            float gagLeft = mOFDViewCore.getHorizontalPageLeft(pagePart.getPage());
            pageGagW_vertical = gagLeft + mOFDViewCore.calculateGabW(pagePart.getPage(), true);
            canvas.translate(pageGagW_vertical, pageGagW_horizontal);
        }
        float[] pageSize_optimal = mOFDViewCore.getMapOptimalPagesWH().get(pagePart.getPage());
        float[] pages_wh = mOFDViewCore.getMapPagesWH().get(pagePart.getPage());
        if (pageSize_optimal == null || pages_wh == null) {
            return;
        }
        Rect bitmapRect = new Rect(0, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight());
        // Pixels per page unit at the current zoom: the scaled optimal width over the page width;
        // e.g. 1050 px over 210 units gives 5.
        float optimalScale = mOFDViewCore.toCurrentScale(pageSize_optimal[0]) / pages_wh[0];
        // Bounds are clamped to the page; because the source is the whole bitmap, a clamped
        // rectangle squeezes the image into the smaller area instead of cropping it.
        float temp_left = pdfFRect.left < 0 ? 0 : pdfFRect.left;
        float temp_top = pdfFRect.top < 0 ? 0 : pdfFRect.top;
        float temp_right = pdfFRect.right > pages_wh[0] ? pages_wh[0] : pdfFRect.right;
        float temp_bottom = pdfFRect.bottom > pages_wh[1] ? pages_wh[1] : pdfFRect.bottom;
        // The left and top edges are pushed out by one pixel, so with 5 px per unit a left of 10
        // becomes 49; right and bottom are not padded.
        float bitmapWidth = temp_left * optimalScale - 1;
        float bitmapHeight = temp_top * optimalScale - 1;
        float bitmapR = temp_right * optimalScale;
        float bitmapTop = temp_bottom * optimalScale;
        RectF screenRect = new RectF(bitmapWidth, bitmapHeight, bitmapR, bitmapTop);
        // No visibility test and a null paint: the update bitmap is always drawn with default
        // paint settings.
        if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
            canvas.drawBitmap(renderedBitmap, bitmapRect, screenRect, null);
        }
        canvas.translate(-pageGagW_vertical, -pageGagW_horizontal);
    }

    public void drawEraserPart(Canvas canvas, EraserPart eraserPart) {
        // Bounds are in page units and scaled by the core's per-page getPageRadio factor, not by
        // the optimal-size path that drawPart uses.
        RectF pdfFRect = eraserPart.getPageRelativeBounds();
        Bitmap renderedBitmap = eraserPart.getBitmap();
        if (renderedBitmap == null || renderedBitmap.isRecycled()) {
            return;
        }
        float pageGagW_horizontal = 0, pageGagW_vertical = 0;
        if (mOFDViewCore.isSwipeVertical()) {
            pageGagW_vertical = mOFDViewCore.calculateGabW(eraserPart.getPage(), true);
            pageGagW_horizontal = mOFDViewCore.getVerticalPageTop(eraserPart.getPage());
            canvas.translate(pageGagW_vertical, pageGagW_horizontal);
        } else {
            pageGagW_horizontal = mOFDViewCore.calculateGabW(eraserPart.getPage(), false);
            float gagLeft = mOFDViewCore.getHorizontalPageLeft(eraserPart.getPage());
            pageGagW_vertical = gagLeft + mOFDViewCore.calculateGabW(eraserPart.getPage(), true);
            canvas.translate(pageGagW_vertical, pageGagW_horizontal);
        }
        Rect bitmapRect = new Rect(0, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight());
        float scale = mOFDViewCore.getPageRadio(eraserPart.getPage());
        float bitmapWidth = pdfFRect.left * scale;
        float bitmapHeight = pdfFRect.top * scale;
        float bitmapR = pdfFRect.width() * scale;
        float bitmapTop = pdfFRect.height() * scale;
        RectF screenRect = new RectF(bitmapWidth, bitmapHeight, bitmapWidth + bitmapR, bitmapHeight + bitmapTop);
        float tempLeft = pageGagW_vertical + screenRect.left;
        float tempRight = pageGagW_vertical + screenRect.right;
        float tempTop = pageGagW_horizontal + screenRect.top;
        float tempBottom = pageGagW_horizontal + screenRect.bottom;
        tempLeft += mOFDViewCore.getCurrentXOffset();
        tempRight += mOFDViewCore.getCurrentXOffset();
        tempTop += mOFDViewCore.getCurrentYOffset();
        tempBottom += mOFDViewCore.getCurrentYOffset();
        // Same view-coordinate visibility test as drawPart; off-screen parts only undo the
        // translation.
        if ((tempLeft < mOFDViewCore.getContentRect().width() && 0 < tempRight) && (tempTop < mOFDViewCore.getContentRect().height() && 0 < tempBottom)) {
            if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
                canvas.drawBitmap(renderedBitmap, bitmapRect, screenRect, null);
            }
            canvas.translate(-pageGagW_vertical, -pageGagW_horizontal);
        } else {
            canvas.translate(-pageGagW_vertical, -pageGagW_horizontal);
        }
    }

    /**
     * A null annotation or one without a boundary draws nothing.
     */
    public void drawAnnotation(Canvas canvas, AnnotationModel annot) {
        if (annot == null) {
            return;
        }
        if (annot.getBoundary() == null) {
            return;
        }
        int mode = annot.getMode();
        // Returns for every annotation that is saved and not marked top-draw; only unsaved or
        // top-drawn ones go on to the mode switch.
        if (!annot.isNoSave() && !annot.isTopDraw()) {
            return;
        }
        // Several modes share one builder, e.g. 1 and 17 both highlight; modes not listed fall to
        // default and draw nothing.
        switch (mode) {
            case 1:
            case 17:
                drawHighLight(canvas, annot);
                return;
            case 2:
                drawUnderline(canvas, annot);
                return;
            case 3:
            case 18:
            case 20:
                drawDeleteline(canvas, annot);
                return;
            case 4:
            case 21:
                drawWaveLine(canvas, annot);
                return;
            case 5:
                drawSelectText(canvas, annot);
                return;
            case 8:
            case 16:
                drawRectangle(canvas, annot);
                return;
            case 9:
                drawOval(canvas, annot);
                return;
            case 10:
                drawLine(canvas, annot);
                return;
            case 11:
                drawArrow(canvas, annot);
                return;
            case 19:
            case 22:
            case 49:
                drawReviseInsert(canvas, annot);
                return;
            case 25:
            case 26:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 41:
            case 43:
                drawImageAnnotation(canvas, annot);
                return;
            case 38:
                drawNoteBoxAnnotation(canvas, annot);
                return;
            case 39:
                //只绘制未保存或置顶绘制的批注
                if (annot.isNoSave() || annot.isTopDraw()) {
                    drawImageAnnotation(canvas, annot);
                    return;
                }
                return;
            case 46:
            case 47:
                drawExchangeLight(canvas, annot);
                return;
            case 48:
                drawReplaceLight(canvas, annot);
                return;
            default:
                return;
        }
    }

    /**
     * Index 0 of the returned array is the paint and index 2 the page number; the highlight-style
     * builders read no other slots.
     */
    private void drawReplaceLight(Canvas canvas, AnnotationModel annot) {
        Object[] objects = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annot);
        Paint paint = (Paint) objects[0];
        Path path;
        int page = (int) objects[2];
        RectF rectF;
        List<OFDText> textList = annot.getOfdTexts();
        // A null text list draws nothing; runs with a null boundary are skipped, so a partly empty
        // list still draws the rest.
        if (textList != null) {
            path = new Path();
            for (int i = 0; i < textList.size(); i++) {
                OFDText text = textList.get(i);
                if (text.getBoundary() != null) {
                    rectF = Utils.ofdRectToRectf(text.getBoundary());
                    // Each run box grows by 0.5 page units on every side; e.g. 10,20,30,25 becomes
                    // 9.5,19.5,30.5,25.5, with 0.5 corner radii.
                    rectF.left = rectF.left - 0.5f;
                    rectF.top = rectF.top - 0.5f;
                    rectF.right = rectF.right + 0.5f;
                    rectF.bottom = rectF.bottom + 0.5f;
                    path.addRoundRect(rectF, 0.5f, 0.5f, Path.Direction.CCW);
                }
            }
            // The path is built in page units and transformed once, so the padding and corner
            // radius scale with the zoom like the text.
            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Builds the same padded rounded-rectangle path as drawReplaceLight and drawHighLight; only
     * the modes that reach it differ.
     */
    private void drawExchangeLight(Canvas canvas, AnnotationModel annot) {
        Object[] objects = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annot);
        Paint paint = (Paint) objects[0];
        Path path;
        int page = (int) objects[2];
        RectF rectF;
        List<OFDText> textList = annot.getOfdTexts();
        if (textList != null) {
            path = new Path();
            for (int i = 0; i < textList.size(); i++) {
                OFDText text = textList.get(i);
                if (text.getBoundary() != null) {
                    rectF = Utils.ofdRectToRectf(text.getBoundary());
                    rectF.left = rectF.left - 0.5f;
                    rectF.top = rectF.top - 0.5f;
                    rectF.right = rectF.right + 0.5f;
                    rectF.bottom = rectF.bottom + 0.5f;
                    path.addRoundRect(rectF, 0.5f, 0.5f, Path.Direction.CCW);
                }
            }
            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Used for modes 1 and 17; one rounded rectangle per run, all in one path drawn with a single
     * drawPath call.
     */
    private void drawHighLight(Canvas canvas, AnnotationModel annot) {
        Object[] objects = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annot);
        Paint paint = (Paint) objects[0];
        Path path;
        int page = (int) objects[2];
        RectF rectF;
        List<OFDText> textList = annot.getOfdTexts();
        if (textList != null) {
            path = new Path();
            for (int i = 0; i < textList.size(); i++) {
                OFDText text = textList.get(i);
                if (text.getBoundary() != null) {
                    rectF = Utils.ofdRectToRectf(text.getBoundary());
                    rectF.left = rectF.left - 0.5f;
                    rectF.top = rectF.top - 0.5f;
                    rectF.right = rectF.right + 0.5f;
                    rectF.bottom = rectF.bottom + 0.5f;
                    path.addRoundRect(rectF, 0.5f, 0.5f, Path.Direction.CCW);
                }
            }
            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Draws one horizontal segment per text run under the padded box, so each run gets its own
     * stroke even when runs touch.
     */
    private void drawUnderline(Canvas canvas, AnnotationModel annot) {
        Object[] objects = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annot);
        Paint paint = (Paint) objects[0];
        Path path;
        int page = (int) objects[2];
        OFDRectF rectF;
        List<OFDText> textList = annot.getOfdTexts();
        if (textList != null) {
            path = new Path();
            for (int i = 0; i < textList.size(); i++) {
                OFDText text = textList.get(i);
                rectF = new OFDRectF(text.getBoundary());
                rectF.left = rectF.left - 0.5f;
                rectF.top = rectF.top - 0.5f;
                rectF.right = rectF.right + 0.5f;
                rectF.bottom = rectF.bottom + 0.5f;
                // The line lies on the padded bottom and spans the padded width; e.g. run 10..30
                // with bottom 25 gives a segment from (9.5,25.5) to (30.5,25.5).
                path.moveTo(rectF.left, rectF.bottom);
                path.lineTo(rectF.right, rectF.bottom);
            }
            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Strikes each run through its vertical centre with no padding; run 10..30, top 20, bottom 25
     * gives a segment from (10,22.5) to (30,22.5).
     */
    private void drawDeleteline(Canvas canvas, AnnotationModel annot) {
        Object[] objects = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annot);
        Paint paint = (Paint) objects[0];
        Path path;
        int page = (int) objects[2];
        OFDRectF rectF;
        List<OFDText> textList = annot.getOfdTexts();
        if (textList != null) {
            path = new Path();
            for (int i = 0; i < textList.size(); i++) {
                OFDText text = textList.get(i);
                rectF = new OFDRectF(text.getBoundary());
                path.moveTo(rectF.left, rectF.centerY());
                path.lineTo(rectF.right, rectF.centerY());
                // 模式20在最后一段末尾追加箭头标记
                if (i == textList.size() - 1 && annot.getMode() == 20) {
                    // For right 100, top 20, bottom 25: x is 98.25, a stroke runs from (98.25,20)
                    // down to (98.25,25), and a chevron joins (96.75,26.25), (98.25,25) and
                    // (99.75,26.25), its point at the run's bottom.
                    float pointX = rectF.right - 1.75f;
                    float pointY = rectF.bottom + 1.75f;
                    path.moveTo(pointX, rectF.top);
                    path.lineTo(pointX, pointY - 1.75f);
                    path.moveTo(pointX - 1.5f, pointY - 0.5f);
                    path.lineTo(pointX, pointY - 1.75f);
                    path.lineTo(pointX + 1.5f, pointY - 0.5f);
                }
            }
            // Page-unit path to screen through the page matrix, as in the highlight builders, so
            // the marker scales with the text.
            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
    }


}
