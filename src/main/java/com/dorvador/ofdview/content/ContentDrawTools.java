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

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.EraserPart;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.tools.Utils;
import java.util.List;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.text.TextUtils;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.PathUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.models.MagnifierModel;
import com.dorvador.ofdview.models.RotateDegreeModel;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.models.Underline;
import java.util.Iterator;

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
        if (pageSize_optimal == null) {
            canvas.translate(-pageGagW_vertical, -pageGagW_horizontal);
            return;
        }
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
            canvas.translate(-pageGagW_vertical, -pageGagW_horizontal);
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
            case OFDView.MODE_HIGH_LIGHT:
            case OFDView.MODE_REVISE_HIGH_LIGHT:
                drawHighLight(canvas, annot);
                return;
            case OFDView.MODE_UNDER_LINE:
                drawUnderline(canvas, annot);
                return;
            case OFDView.MODE_DELETE_LINE:
            case OFDView.MODE_REVISE_DELETE_LINE:
            case OFDView.MODE_REVISE_REPLACE:
                drawDeleteline(canvas, annot);
                return;
            case OFDView.MODE_WAVE_LINE:
            case OFDView.MODE_REVISE_MOVE_OUT:
                drawWaveLine(canvas, annot);
                return;
            case OFDView.MODE_SELECT_TEXT:
                drawSelectText(canvas, annot);
                return;
            case OFDView.MODE_RECTANGLE:
            case OFDView.MODE_REVISE_RECT_HIGH_LIGHT:
                drawRectangle(canvas, annot);
                return;
            case OFDView.MODE_OVAL:
                drawOval(canvas, annot);
                return;
            case OFDView.MODE_LINE:
                drawLine(canvas, annot);
                return;
            case OFDView.MODE_ARROW:
                drawArrow(canvas, annot);
                return;
            case OFDView.MODE_REVISE_INSERT:
            case OFDView.MODE_REVISE_MOVE_IN:
            case OFDView.MODE_INSERT:
                drawReviseInsert(canvas, annot);
                return;
            case OFDView.MODE_RECT_PEN:
            case OFDView.MODE_INSERT_PIC:
            case OFDView.MODE_STAMP:
            case OFDView.MODE_SIGN_NAME:
            case OFDView.MODE_SIGN_PIC:
            case OFDView.MODE_WATER_MARK:
            case OFDView.MODE_PURPOSE:
            case OFDView.MODE_IMMERSE_WRITE:
            case OFDView.MODE_RECT_SCALE:
                drawImageAnnotation(canvas, annot);
                return;
            case OFDView.MODE_NOTE_BOX:
                drawNoteBoxAnnotation(canvas, annot);
                return;
            case OFDView.MODE_EQUAL_SCALE_TEXT:
                //只绘制未保存或置顶绘制的批注
                if (annot.isNoSave() || annot.isTopDraw()) {
                    drawImageAnnotation(canvas, annot);
                    return;
                }
                return;
            case OFDView.MODE_SWAP_ADJOIN:
            case OFDView.MODE_SWAP_NO_ADJOIN:
                drawExchangeLight(canvas, annot);
                return;
            case OFDView.MODE_REPLACE:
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
                if (i == textList.size() - 1 && annot.getMode() == OFDView.MODE_REVISE_REPLACE) {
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

    /*
     * Draws annotation shapes and their editing frames onto an Android Canvas. Each shape method gets
     * a paint, boundary and page from a helper, builds a Path in page coordinates and maps it to view
     * coordinates with the page matrix from mOFDViewCore. Rectangles and ovals are then also rotated
     * by the annotation's theta. The operation-case methods branch on the core's operate UI mode and
     * the annotation's numeric mode and dash flag. They draw a frame with handles and rebuild the
     * annotation's operation-point list of hit rectangles on each draw. drawOperateView instead
     * computes a view-space rectangle and passes it to addChangeOperationView.
     */



    //draw wavy line
    private void drawWaveLine(Canvas canvas, AnnotationModel annotationModel) {
        // The result is read positionally: slot 0 is the Paint, slot 1 the OFDRectF boundary and
        // slot 2 the page index.
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];
        List<OFDText> items = annotationModel.getOfdTexts();
        if (items != null) {
            Path path = new Path();
            float lineY, startX;
            // All text items go into one Path, which is transformed once below with the matrix of
            // the single page from slot 2.
            for (OFDText item : items) {
                OFDRectF rectF = new OFDRectF(item.getBoundary());
                // The wave starts half a unit below and left of each glyph box so it sits just
                // outside the text.
                lineY = rectF.bottom + 0.5f;
                startX = rectF.left - 0.5f;
                path.moveTo(startX, lineY);

                int time = 0;
                // Each step advances 2 units with a quadratic segment whose control point
                // alternates between one unit below and above the baseline. For a width of 5, i
                // takes 0, 2, 4 and 6, so there are four segments and the wave ends at startX + 6,
                // slightly past the box.
                for (int i = 0; i < rectF.width() + 2f; i += 2) {
                    time++;
                    if (time % 2 == 0) {
                        path.quadTo(startX + i - 1, lineY + 1, startX + i, lineY);
                    } else {
                        path.quadTo(startX + i - 1, lineY - 1, startX + i, lineY);
                    }
                }
            }

            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
    }

    //draw rectangle
    private void drawRectangle(Canvas canvas, AnnotationModel annotationModel) {
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];
        OFDRectF rectF = (OFDRectF) objs[1];
        RectF viewRectF = Utils.ofdRectToRectf(rectF);
        Path path = new Path();
        path.addRect(viewRectF, Path.Direction.CW);
        Matrix matrix = mOFDViewCore.getMatrix(page);

        // The rotation is post-concatenated, so it is applied after the page mapping and the
        // rotate centre is read in view coordinates. Theta is stored in radians and converted
        // because Matrix.setRotate takes degrees.
        Matrix rotateMatrix = new Matrix();
        float degrees = (float) Math.toDegrees(annotationModel.getTheta());
        rotateMatrix.setRotate(degrees, annotationModel.getRotateCenterX(), annotationModel.getRotateCenterY());
        matrix.postConcat(rotateMatrix);

        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    //draw oval
    private void drawOval(Canvas canvas, AnnotationModel annotationModel) {
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];
        OFDRectF rectF = (OFDRectF) objs[1];
        RectF viewRectF = Utils.ofdRectToRectf(rectF);
        Path path = new Path();
        path.addOval(viewRectF, Path.Direction.CW);
        Matrix matrix = mOFDViewCore.getMatrix(page);

        // Same rotation as for rectangles: applied after the page matrix, about the annotation's
        // rotate centre, with theta converted from radians.
        Matrix rotateMatrix = new Matrix();
        float degrees = (float) Math.toDegrees(annotationModel.getTheta());
        rotateMatrix.setRotate(degrees, annotationModel.getRotateCenterX(), annotationModel.getRotateCenterY());
        matrix.postConcat(rotateMatrix);

        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    //draw line
    private void drawLine(Canvas canvas, AnnotationModel annotationModel) {
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];
        OFDRectF rectF = (OFDRectF) objs[1];
        RectF viewRectF = Utils.ofdRectToRectf(rectF);
        Path path = new Path();
        // The line runs from the boundary's top-left to its bottom-right corner. Unlike rectangles
        // and ovals, no theta rotation is applied.
        path.moveTo(viewRectF.left, viewRectF.top);
        path.lineTo(viewRectF.right, viewRectF.bottom);
        Matrix matrix = mOFDViewCore.getMatrix(page);
        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    //draw arrow
    private void drawArrow(Canvas canvas, AnnotationModel annotationModel) {
        // The arrow type is truncated to int. Type 0 and any unlisted value both draw
        // arrow(canvas, true, ...).
        int Type = annotationModel.getArrowType();
        switch (Type) {
            case 0:
                arrow(canvas, true, annotationModel);
                break;
            case 1:
                arrow(canvas, false, annotationModel);
                break;
            case 2:
                arrow1(canvas, annotationModel);
                break;
            case 3:
                arrow2(canvas, annotationModel);
                break;
            case 4:
                arrow3(canvas, true, annotationModel);
                break;
            case 5:
                arrow3(canvas, false, annotationModel);
                break;
            default:
                arrow(canvas, true, annotationModel);
                break;
        }
    }

    //draw revise insert
    public void drawReviseInsert(Canvas canvas, AnnotationModel annotationModel) {
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];

        // The boundary here comes from the model itself rather than slot 1 of the helper result,
        // and the page matrix below uses getPage() rather than slot 2.
        RectF viewRectF = Utils.ofdRectToRectf(annotationModel.getBoundary());
        // The method skips only when both width and height are zero; a zero-width boundary with
        // height still draws.
        if (viewRectF.width() == 0 && viewRectF.height() == 0) {
            return;
        }

        Path path = new Path();
        // The vertical stem sits 1.75 units right of the left edge and stops 1.75 above the
        // bottom. The chevron then runs from 1.5 left of the stem up to its foot and down to 1.5
        // right, ending 0.5 above the bottom.
        path.moveTo(viewRectF.left + 1.75f, viewRectF.top);
        path.lineTo(viewRectF.left + 1.75f, viewRectF.bottom - 1.75f);

        path.moveTo(viewRectF.left + 1.75f - 1.5f, viewRectF.bottom - 0.5f);
        path.lineTo(viewRectF.left + 1.75f, viewRectF.bottom - 1.75f);
        path.lineTo(viewRectF.left + 1.75f + 1.5f, viewRectF.bottom - 0.5f);
        Matrix matrix = mOFDViewCore.getMatrix(annotationModel.getPage());
        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    //draw select text
    private void drawSelectText(Canvas canvas, AnnotationModel annotationModel) {
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];
        List<RectF> listOperationPoints = annotationModel.getListOperationPoints();
        // The list is cleared first so handles from the previous frame are dropped. It stays empty
        // when there are no texts.
        listOperationPoints.clear();
        List<OFDText> items = annotationModel.getOfdTexts();
        if (items != null) {
            for (int index = 0; index < items.size(); index++) {
                OFDText item = items.get(index);
                OFDRectF rectF = new OFDRectF(item.getBoundary());

                //为了不重叠
                RectF viewRectF = new RectF();
                Path path = new Path();
                viewRectF.left = rectF.left - 0.5f;
                viewRectF.top = rectF.top - 0.5f;
                viewRectF.right = rectF.right + 0.5f;
                viewRectF.bottom = rectF.bottom + 0.5f;

                // The rounded rectangle is built in page units and mapped to the view afterwards,
                // so the 0.5 corner radius scales with the page matrix.
                path.addRoundRect(viewRectF, 0.5f, 0.5f, Path.Direction.CCW);

                Matrix matrix = mOFDViewCore.getMatrix(page);
                path.transform(matrix);
                canvas.drawPath(path, paint);
                RectF rectFResult = new RectF();
                // View-space bounds of the mapped box, used to place the drag icons in screen
                // units so they keep a fixed size at any zoom.
                path.computeBounds(rectFResult, true);
                RectF newRectF;
                //选择图标
                if (index == 0) {
                    newRectF = new RectF(rectFResult.left - mSelectButtonHeight / 2, rectFResult.top - mSelectButtonHeight,
                            rectFResult.left + mSelectButtonHeight / 2, rectFResult.top);
                    Rect srcRectF = new Rect(0, 0, mWaterDropdown.getWidth(), mWaterDropdown.getHeight());
                    canvas.drawBitmap(mWaterDropdown, srcRectF, newRectF, null);

                    newRectF = new RectF(rectFResult.left - mSelectButtonHeight, rectFResult.top - mSelectButtonHeight,
                            rectFResult.left + mSelectButtonHeight, rectFResult.top);
                    listOperationPoints.add(newRectF);
                }
                // The last box gets the end icon below its bottom-right corner. With a single text
                // item both branches run, so the list always holds the start handle before the end
                // handle.
                if (index == items.size() - 1) {
                    newRectF = new RectF(rectFResult.right - mSelectButtonHeight / 2, rectFResult.bottom,
                            rectFResult.right + mSelectButtonHeight / 2, rectFResult.bottom + mSelectButtonHeight);
                    Rect srcRectF = new Rect(0, 0, mWaterDropup.getWidth(), mWaterDropup.getHeight());
                    canvas.drawBitmap(mWaterDropup, srcRectF, newRectF, null);
                    newRectF = new RectF(rectFResult.right - mSelectButtonHeight, rectFResult.bottom,
                            rectFResult.right + mSelectButtonHeight, rectFResult.bottom + mSelectButtonHeight);
                    listOperationPoints.add(newRectF);
                }
            }
        }
    }

    //draw operate case (虚线边框)
    public void drawAnnotationOperationCase(Canvas canvas, AnnotationModel annotationModel) {
        if (annotationModel == null) {
            return;
        }
        // The frame is drawn only when the UI mode is 0 or the annotation mode is in the listed
        // set. Modes 49, 50 and 51 are not in that set, so their branches below run only in UI
        // mode 0.
        int operateUIMode = mOFDViewCore.getOperateUIMode();
        int mode = annotationModel.getMode();
        if (operateUIMode == 0 || mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW || mode == OFDView.MODE_REPLACE || mode == OFDView.MODE_SWAP_ADJOIN || mode == OFDView.MODE_SWAP_NO_ADJOIN || mode == OFDView.MODE_NOTE_BOX || mode == OFDView.MODE_SELECT_TEXT) {
            Object[] objects = Utils.getOFDRectDashFlag(mOFDViewCore, annotationModel, false);
            // Nothing is drawn if the helper gives no result or no rectangle. Slot 1 of its result
            // is the dash flag that drawDashPathEffectUI_0 uses to choose handles.
            if (objects == null) {
                return;
            }
            OFDRectF rectF = (OFDRectF) objects[0];
            if (rectF == null) {
                return;
            }
            int dash = (int) objects[1];

            int page = annotationModel.getPage();
            Path path = new Path();
            // The axis-aligned frame is mapped to view space here. The annotation's rotation is
            // applied later by the specific drawing routine.
            path.addRect(rectF.left, rectF.top, rectF.right, rectF.bottom, Path.Direction.CW);
            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);

            if (mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW) {
                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);
                drawLineOperation(canvas, annotationModel, matrix);
            } else if (mode == OFDView.MODE_SWAP_ADJOIN || mode == OFDView.MODE_SWAP_NO_ADJOIN) {
                drawExchange(canvas, annotationModel, matrix);
            } else if (mode == OFDView.MODE_REPLACE) {
                drawReplace(canvas, annotationModel, matrix);
            } else if (mode == OFDView.MODE_INSERT) {
                drawInsertLine(canvas, annotationModel, matrix);
            } else if (mode == OFDView.MODE_NOTE_BOX) {
                drawNoteBoxOperation(canvas, annotationModel, matrix, path);
            } else if (mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT) {
                drawTickNote(annotationModel, path);
            } else if (mode != OFDView.MODE_SELECT_TEXT) {
                drawDashPathEffectUI_0(canvas, dash, path);
            }
        } else if (operateUIMode == 2) {
            drawDashPathEffectUI_2(canvas, annotationModel);
        }
    }

    //add operate view
    public void drawOperateView(AnnotationModel annotationModel) {
        if (annotationModel == null) {
            return;
        }
        int operateUIMode = mOFDViewCore.getOperateUIMode();
        int mode = annotationModel.getMode();
        // Modes 50 and 51 never get an operation view, whichever UI mode is active.
        if (mode == OFDView.MODE_NOTE_TEXT || mode == OFDView.MODE_NOTE_PEN) {
            return;
        }
        if (operateUIMode == 0 || mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW || mode == OFDView.MODE_NOTE_BOX || mode == OFDView.MODE_SELECT_TEXT) {
            Object[] objects = Utils.getOFDRectDashFlag(mOFDViewCore, annotationModel, false);
            if (objects == null) {
                return;
            }
            OFDRectF rectF = (OFDRectF) objects[0];
            if (rectF == null) {
                return;
            }
            int dash = (int) objects[1];

            int page = annotationModel.getPage();
            Path path = new Path();
            path.addRect(rectF.left, rectF.top, rectF.right, rectF.bottom, Path.Direction.CW);
            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);

            OFDRectF ofdRectF;
            // The rectangle depends on the dash flag. For 144 the view bounds grow by mCircleR.
            // For 128 they grow only vertically, by 80 (8 × 10). For 288 they are used unchanged.
            // Otherwise they follow drawDashPathEffectUI_0's frame plus mCircleR: with line width
            // 4, mCircleR 6 and left 100, the left edge becomes 100 + 2 − 8 − 6 = 88.
            if (dash == 144) {
                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);

                ofdRectF = new OFDRectF(rectF1.left - mCircleR, rectF1.top - mCircleR,
                        rectF1.right + mCircleR, rectF1.bottom + mCircleR);
            } else if (dash == 128) {
                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);
                float offset = 8;
                ofdRectF = new OFDRectF(rectF1.left , rectF1.top - offset * 10,
                        rectF1.right, rectF1.bottom + offset * 10);
            } else if (dash == 288) {
                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);

                ofdRectF = new OFDRectF(rectF1);
            } else {
                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);
                float operateLineWidth = getOperateLineWidth();
                float offset = 8;

                rectF1.set(
                        rectF1.left + operateLineWidth / 2 - offset,
                        rectF1.top + operateLineWidth / 2 - offset,
                        rectF1.right - operateLineWidth / 2 + offset,
                        rectF1.bottom - operateLineWidth / 2 + offset
                );

                ofdRectF = new OFDRectF(rectF1.left - mCircleR, rectF1.top - mCircleR,
                        rectF1.right + mCircleR, rectF1.bottom + mCircleR);
            }
            if (mOFDViewCore.isAnnotViewVisible(annotationModel.getMode())) {
                // The last argument selects the operation-view variant. For dash 48 the rectangle
                // is passed through Utils.getMinOFDRectRotate with theta. For dash 128 it is
                // recomputed from the text boxes, so the vertically padded rectangle above is not
                // used. All other flags pass the rectangle computed above.
                if (dash == 48) {
                    addChangeOperationView(annotationModel.getView(), Utils.getMinOFDRectRotate(ofdRectF, annotationModel.getTheta()), annotationModel, 1);
                } else if (dash == 128) {
                    addChangeOperationView(annotationModel.getView(), getSelectOperationOFDRect(annotationModel.getOfdTexts(), annotationModel.getPage()), annotationModel, 0);
                } else {
                    addChangeOperationView(annotationModel.getView(), ofdRectF, annotationModel, 2);
                }
            }
        } else if (operateUIMode == 2) {
            // In UI mode 2 a view is added only on long press. It uses the line-width and offset
            // padding without the mCircleR margin.
            if (annotationModel.isLongPress()) {
                Object[] objects = Utils.getOFDRectDashFlag(mOFDViewCore, annotationModel, false);
                if (objects == null) {
                    return;
                }
                OFDRectF rectF = (OFDRectF) objects[0];
                if (rectF == null) {
                    return;
                }

                Path path = new Path();
                path.addRect(rectF.left, rectF.top, rectF.right, rectF.bottom, Path.Direction.CW);
                Matrix matrix = mOFDViewCore.getMatrix(annotationModel.getPage());
                path.transform(matrix);

                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);

                float operateLineWidth = getOperateLineWidth();
                float offset = 8;

                rectF1.set(
                        rectF1.left + operateLineWidth / 2 - offset,
                        rectF1.top + operateLineWidth / 2 - offset,
                        rectF1.right - operateLineWidth / 2 + offset,
                        rectF1.bottom - operateLineWidth / 2 + offset
                );
                OFDRectF ofdRectF = new OFDRectF(rectF1);
                addChangeOperationView(annotationModel.getView(), ofdRectF, annotationModel, 3);
            }
        }
    }

    private OFDRectF getSelectOperationOFDRect(List<OFDText> items, int page) {
        // The union of the text boxes is mapped to view space, and its axis-aligned bounds become
        // the selection rectangle.
        RectF rectF = Utils.getHighlightBoundary(items);
        Path path = new Path();
        path.addRect(rectF, Path.Direction.CW);
        Matrix matrix = mOFDViewCore.getMatrix(page);
        path.transform(matrix);
        RectF rectF1 = new RectF();
        path.computeBounds(rectF1, true);
        return new OFDRectF(rectF1);
    }

    //draw temp annotation operate case
    public void drawTempAnnotationOperationCase(Canvas canvas, AnnotationModel annotationModel) {
        if (annotationModel == null) {
            return;
        }
        int operateUIMode = mOFDViewCore.getOperateUIMode();
        int mode = annotationModel.getMode();

        if (operateUIMode == 0 || mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW || mode == OFDView.MODE_NOTE_BOX || mode == OFDView.MODE_SELECT_TEXT) {
            // The true flag asks the helper for the temporary geometry used while an edit is in
            // progress. The matching tempPage is used for the matrix below.
            Object[] objects = Utils.getOFDRectDashFlag(mOFDViewCore, annotationModel, true);
            if (objects == null) return;
            OFDRectF rectF = (OFDRectF) objects[0];
            if (rectF == null) return;
            int dash = (int) objects[1];

            int tempPage = annotationModel.getTempPage();

            if (mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW) {
                // For line modes the page-space rectangle from the helper is passed directly
                // rather than a mapped path.
                drawTempLineOperation(canvas, annotationModel, rectF);
            } else if (mode == OFDView.MODE_SWAP_ADJOIN || mode == OFDView.MODE_SWAP_NO_ADJOIN) {
                drawTempExchange(canvas, annotationModel);
            } else if (mode == OFDView.MODE_REPLACE) {
                drawTempReplace(canvas, annotationModel);
            } else if (mode == OFDView.MODE_INSERT) {
                drawTempInsertLine(canvas, annotationModel);
            } else if (mode == OFDView.MODE_NOTE_BOX) {
                drawtempNoteBoxOperation(canvas, annotationModel);
            } else if (mode != OFDView.MODE_SELECT_TEXT) {
                Path path = new Path();
                // Only this fallback builds the path. Its winding direction has no effect because
                // the path is only stroked.
                path.addRect(rectF.left, rectF.top, rectF.right, rectF.bottom, Path.Direction.CCW);
                Matrix matrix = mOFDViewCore.getMatrix(tempPage);
                path.transform(matrix);

                drawTempDashPathEffectUI_0(canvas, dash, path);
            }
        } else if (operateUIMode == 2) {
            drawTempDashPathEffectUI_2(canvas, annotationModel);
        }
    }

    //operate border and operation points
    public RectF drawDashPathEffectUI_0(Canvas canvas, int dash, Path rotatePath) {
        // The annotation is read from the core rather than passed in, so theta, the rotate centre
        // and the operation-point list all belong to the core's current annotation. Null means
        // nothing is drawn and null is returned.
        AnnotationModel model = mOFDViewCore.getAnnotationModel();
        if (model == null) {
            return null;
        }

        float operateLineWidth = getOperateLineWidth();

        mDashPaint.reset();
        mDashPaint.setStrokeWidth(operateLineWidth);
        mDashPaint.setColor(mOFDViewCore.getBoxColor());
        mDashPaint.setAntiAlias(true);
        mDashPaint.setDither(true);

        RectF operateRect = new RectF();
        // rotatePath is already in view space but not yet rotated. Rotation is applied through the
        // canvas below.
        rotatePath.computeBounds(operateRect, true);
        float offset = 8;
        //按线宽和偏移量向外扩展边框
        operateRect.set(
                operateRect.left + operateLineWidth / 2 - offset,
                operateRect.top + operateLineWidth / 2 - offset,
                operateRect.right - operateLineWidth / 2 + offset,
                operateRect.bottom - operateLineWidth / 2 + offset
        );
        mDashPaint.setStyle(Paint.Style.STROKE);
        if (mOFDViewCore.getBoxPathEffect() != null) {
            mDashPaint.setPathEffect(mOFDViewCore.getBoxPathEffect());
        }

        // The save and restore pair limits the rotation to the frame and handles drawn in between.
        canvas.save();

        float theta = (float) model.getTheta();
        float degrees = (float) Math.toDegrees(theta);
        canvas.rotate(degrees, model.getRotateCenterX(), model.getRotateCenterY());
        canvas.drawRect(operateRect, mDashPaint);

        // Only these four dash flags get handles. For other flags the operation-point list is left
        // unchanged.
        if (dash == 48 || dash == 64 || dash == 80 || dash == 112) {
            //画操作点和旋转角标记
            float width = operateRect.width();
            float height = operateRect.height();

            List<RectF> pointList = model.getListOperationPoints();
            pointList.clear();

            int index = 0;
            // The grid is row-major with the centre skipped, giving eight positions indexed 0 to
            // 7. Every position adds exactly one entry, null when hidden, so list positions match
            // index and getOperationPoint().
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    float top = operateRect.top + i * height / 2;
                    float left = operateRect.left + j * width / 2;
                    //中心那个点必须去掉
                    if (i == 1 && j == 1) {
                        continue;
                    }

                    // For dash 48 and 80 the four edge midpoints are hidden. When repeat points
                    // are hidden as well, the top-left, top-right and bottom-left corners are also
                    // hidden, leaving only the bottom-right handle.
                    if ((dash == 48 || dash == 80) && (
                            (i == 0 && j == 1) ||
                                    (i == 1 && j == 0) ||
                                    (i == 1 && j == 2) ||
                                    (i == 2 && j == 1) ||
                                    mOFDViewCore.isHideOperateRepeatPoint() && (
                                            (i == 0 && j == 0) ||
                                                    (i == 2 && j == 0) ||
                                                    (i == 0 && j == 2)))) {
                        pointList.add(null);
                    } else if (dash == 112 && (
                            (i == 0 && j == 1) ||
                                    (i == 2 && j == 1) ||
                                    mOFDViewCore.isHideOperateRepeatPoint() && (
                                            (i == 0 && j == 0) ||
                                                    (i == 1 && j == 0) ||
                                                    (i == 2 && j == 0) ||
                                                    (i == 0 && j == 2)))) {
                        //隐藏的操作点
                        pointList.add(null);
                    } else {
                        // The enlarged ring is skipped during a temporary change, so the touched
                        // handle is highlighted only when no edit is in progress.
                        if (index == mOFDViewCore.getOperationPoint() && !model.isTempChange()) {
                            //被触摸到了, 圆环扩大
                            mTempPaint.setStrokeWidth(0);
                            canvas.drawCircle(left, top, mTempCircleR, mTempPaint);
                        }
                        // Switching to FILL here leaves the already-drawn frame stroked, but
                        // mDashPaint stays FILL for the rest of this call, including the rotate
                        // bitmap below.
                        mDashPaint.setStyle(Paint.Style.FILL);
                        mDashPaint.setColor(Color.WHITE);
                        canvas.drawCircle(left, top, mBigCircleR, mDashPaint);

                        mDashPaint.setXfermode(null);
                        mDashPaint.setColor(mOFDViewCore.getBoxColor());
                        canvas.drawCircle(left, top, mCircleR, mDashPaint);
                        //每一个点的点击范围作为一个矩形就行
                        RectF rectF = new RectF(
                                (left - mCircleR * 5),//使用内环半径的5倍作为范围
                                (top - mCircleR * 5),
                                (left + mCircleR * 5),
                                (top + mCircleR * 5)
                        );
                        // Stored hit rectangles must be in unrotated view space, because canvas
                        // rotation does not change the coordinates kept here. The square is
                        // rotated by matrix instead and its axis-aligned bounds are stored. With
                        // mCircleR 6, the 60-pixel square becomes about 84.9 pixels wide at 45
                        // degrees.
                        Path path = new Path();
                        path.addRect(rectF, Path.Direction.CCW);
                        Matrix matrix = new Matrix();
                        //前面已经通过canvas旋转了矩形框, 这里重新通过矩阵计算出旋转后的范围
                        float t = (float) Math.toDegrees(model.getTheta());
                        matrix.setRotate(t, model.getRotateCenterX(), model.getRotateCenterY());

                        path.transform(matrix);
                        RectF rect = new RectF();
                        path.computeBounds(rect, true);
                        pointList.add(rect);
                    }
                    index++;
                }
            }

            // Two null placeholders put the rotate icon at index 10, after the eight grid entries.
            // The icon is centred horizontally, 20 pixels above the frame.
            if (dash == 48) {
                pointList.add(null);
                pointList.add(null);
                //画旋转图标
                Rect srcRectF = new Rect(0, 0, mRotateBitmap.getWidth(), mRotateBitmap.getHeight());
                RectF newRectF = new RectF(
                        operateRect.left + width / 2 - mRotateButtonHeight / 2,
                        operateRect.top - mRotateButtonHeight - 20,
                        operateRect.left + width / 2 + mRotateButtonHeight / 2,
                        operateRect.top - 20
                );
                Bitmap solidRect = mRotateBitmap;
                canvas.drawBitmap(solidRect, srcRectF, newRectF, mDashPaint);
                //计算位置
                Path path = new Path();
                path.addRect(newRectF, Path.Direction.CCW);
                Matrix matrix = new Matrix();
                //前面已经通过canvas旋转了矩形框, 这里重新通过矩阵计算出旋转后的范围
                float t = (float) Math.toDegrees(mOFDViewCore.getAnnotationModel().getTheta());
                matrix.setRotate(t, mOFDViewCore.getAnnotationModel().getRotateCenterX(), mOFDViewCore.getAnnotationModel().getRotateCenterY());

                path.transform(matrix);
                // newRectF is overwritten with the rotated icon's bounds after drawing, so the
                // stored hit area matches where the rotated canvas put the icon.
                path.computeBounds(newRectF, true);
                pointList.add(newRectF);
            }
        }

        // Restoring removes the rotation set above, so later drawing on this canvas is unaffected.
        canvas.restore();

        // The returned rectangle is the frame grown by mCircleR on each side, in unrotated
        // coordinates.
        return new RectF(operateRect.left - mCircleR, operateRect.top - mCircleR
                , operateRect.right + mCircleR, operateRect.bottom + mCircleR);
    }

    /*
     * Draws on-screen editing overlays for a selected annotation: a dashed selection box with bitmap
     * action buttons, and provisional shapes for line, insert, replace and exchange marks. Every shape
     * is built in page coordinates and mapped to screen space with the page matrix from mOFDViewCore.
     * Each draw step also refills the model's operation-point list with screen-space hit rectangles at
     * fixed indices, and touch handling reads those indices back. Two paints, mDashPaint and
     * mTempPaint, are shared by every method, which set stroke and style again before each draw.
     */


    /**
     * Returns null, and draws nothing, when the model is null or no dashed rectangle is available.
     * Otherwise it returns the unrotated button-inclusive bounds in screen space. Buttons are
     * appended in a fixed slot order, so list indices match handle positions whether or not a
     * button is shown.
     */
    public RectF drawDashPathEffectUI_2(Canvas canvas, AnnotationModel model) {
        if (model == null) {
            return null;
        }
        //当前标注所在页码
        int pageNumber = model.getPage();
        //获取虚线框区域及标志
        Object[] obj = Utils.getOFDRectDashFlag(mOFDViewCore, model, false);
        // obj[0] holds the page-space rectangle and obj[1] an int flag that decides which buttons
        // appear. Both are read below, so a non-null result must carry both.
        if (obj == null) {
            return null;
        }
        //获取真实WH的虚线框
        OFDRectF ofdRectF = (OFDRectF) obj[0];
        //创建path
        Path path = new Path();
        //构建边框
        path.addRect(ofdRectF.left, ofdRectF.top, ofdRectF.right, ofdRectF.bottom, Path.Direction.CW);
        //对path进行matrix变换
        //变换至真实pageWH
        path.transform(mOFDViewCore.getMatrix(pageNumber));
        //获取线宽
        float realLineWH = getOperateLineWidth();
        //初始化画笔，用于画虚线框
        mDashPaint.reset();
        mDashPaint.setStrokeWidth(realLineWH);
        // -1 means no handle is being pressed; any other value switches the frame to the click
        // colour.
        if (mOFDViewCore.getOperationPoint() != -1) {
            mDashPaint.setColor(mOFDViewCore.getBoxClickColor());
        } else {
            mDashPaint.setColor(mOFDViewCore.getBoxColor());
        }
        mDashPaint.setAntiAlias(true);
        mDashPaint.setDither(true);
//        1.绘制普通虚线框
        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        // Insets by half the stroke so the line's outer edge sits on the path bounds, then pads 8
        // px outward. For bounds 100..300 and a 4 px stroke, left becomes 100+2-8=94 and right
        // becomes 300-2+8=306.
        pathBounds.set(pathBounds.left + realLineWH / 2 - 8,
                pathBounds.top + realLineWH / 2 - 8,
                pathBounds.right - realLineWH / 2 + 8,
                pathBounds.bottom - realLineWH / 2 + 8
        );
        mDashPaint.setStyle(Paint.Style.STROKE);
        // The save/restore pair limits the rotation to this box and its buttons, so later drawing
        // on the canvas is unaffected.
        canvas.save();
        //进行旋转变换布局
        canvas.rotate((float) Math.toDegrees(model.getTheta()), model.getRotateCenterX(), model.getRotateCenterY());
        //绘制边框至canvas上
        canvas.drawRect(pathBounds, mDashPaint);
        // 2.获取标注的操作点列表
        List<RectF> listPoint = model.getListOperationPoints();
        // 3.清除原有的操作点
        listPoint.clear();
        // Width and height pick the corner and edge positions below. A factor of 0/2 gives the
        // near edge, 2/2 the far edge and 1/2 the middle.
        float boundsW = pathBounds.width();
        float boundsH = pathBounds.height();

        // The same flag feeds every visibility check below, so one flag value decides the whole
        // button layout.
        int flag = (int) obj[1];
//        左上角确认按钮
        if (Utils.isAnnotationConfirmUI_2(mOFDViewCore, model, flag)) {
            // Slot 0; when this button is hidden, a null keeps the later slots at their fixed
            // indices.
            drawUI2Button(canvas, pathBounds.left + boundsW * 0 / 2, pathBounds.top + boundsH * 0 / 2, model, listPoint, mUI2ConfirmBitmap);
        } else {
            listPoint.add(null);
        }
//        中上，未用到
        listPoint.add(null);
//        右上角 删除按钮
        if (Utils.isAnnotationDeleteUI_2(mOFDViewCore, model)) {
            // Slot 2 is the top-right corner.
            drawUI2Button(canvas, pathBounds.left + boundsW * 2 / 2, pathBounds.top + boundsH * 0 / 2, model, listPoint, mUI2DeleteBitmap);
        } else {
            listPoint.add(null);
        }
//        左中，未用到
        listPoint.add(null);
//        右中，调整线宽按钮
        if (Utils.isAnnotationWidthScaleUI_2(mOFDViewCore, model, flag)) {
            // Slot 4 is the middle of the right edge.
            drawUI2Button(canvas, pathBounds.left + boundsW * 2 / 2, pathBounds.top + boundsH / 2, model, listPoint, mUI2WidthScaleBitmap);
        } else {
            listPoint.add(null);
        }
//        未用到
        listPoint.add(null);
//        未用到
        listPoint.add(null);

//        右下，缩放按钮
        if (Utils.isAnnotationScaleUI_2(mOFDViewCore, model, flag)) {
            // Slot 7 is the bottom-right corner.
            drawUI2Button(canvas, pathBounds.left + boundsW * 2 / 2, pathBounds.top + boundsH * 2 / 2, model, listPoint, mUI2ScaleBitmap);
        } else {
            listPoint.add(null);
        }
//        左下，旋转按钮
        if (Utils.isAnnotationRotateUI_2(mOFDViewCore, model, flag)) {
//        先占两个空位，旋转按钮位于列表下标10
            listPoint.add(null);
            listPoint.add(null);
            drawUI2Button(canvas, pathBounds.left + boundsW * 0 / 2, pathBounds.top + boundsH * 2 / 2, model, listPoint, mUI2RotateBitmap);
        }

        // The returned rectangle below ignores theta, so for a rotated box it only covers the
        // unrotated layout plus mCircleR.
        canvas.restore();
        //返回包含按钮在内的绘制范围
        return new RectF(pathBounds.left - mCircleR, pathBounds.top - mCircleR, pathBounds.right + mCircleR, pathBounds.bottom + mCircleR);
    }

    /**
     * ui_2.0绘制操作点按钮
     *
     * @param canvas
     * @param x          按钮所处x坐标
     * @param y          按钮所处y坐标
     * @param model
     * @param listPoint
     * @param artBitmap
     */
    private void drawUI2Button(Canvas canvas, float x, float y, AnnotationModel model, List<RectF> listPoint, Bitmap artBitmap) {
        //        1.绘制白色底圆
        mDashPaint.setStyle(Paint.Style.FILL);
        // The white disc is drawn first so the icon is painted on top of it.
        mDashPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, mOperateButtonSideWidth / 2, mDashPaint);
        //        2,绘制图标
        RectF dstRect = new RectF(x - mOperateButtonWidth / 2, y - mOperateButtonWidth / 2,
                x + mOperateButtonWidth / 2, y + mOperateButtonWidth / 2);
        // Every button bitmap is cropped by the same shared source rect, so all icons must share
        // that drawable area.
        canvas.drawBitmap(artBitmap, mUI2BitmapRectF, dstRect, null);
        //        3.按旋转计算图标的点击区域，方便后面事件处理
        RectF pathBound2 = new RectF(dstRect);
        Path path2 = new Path();
        // The canvas is already rotated for drawing, but the hit rect must be in unrotated screen
        // space. The icon square is therefore rotated here by the same angle and centre, and its
        // axis-aligned bounds are stored. A 45° turn widens a square of side w to about 1.41·w.
        path2.addRect(pathBound2, Path.Direction.CCW);
        //进行旋转变换布局
        Matrix matrix = new Matrix();
        matrix.setRotate((float) Math.toDegrees(model.getTheta()),
                model.getRotateCenterX(),
                model.getRotateCenterY()
        );
        path2.transform(matrix);
        path2.computeBounds(pathBound2, true);
        // Appending is what assigns the slot, so callers control the index through the order of
        // their calls.
        listPoint.add(pathBound2);
    }

    /**
     * Records a hit rect without drawing an icon. The highlight circle appears only when index
     * equals the model's temporary operation point. Rotation uses the temporary rotate centre, not
     * the committed one.
     */
    private void drawUI2ButtonTemp(Canvas canvas, float x, float y, AnnotationModel model, List<RectF> listPoint, int index) {
        if (index == model.getTempOperationPoint()) {
            mTempPaint.setStrokeWidth(0);
            canvas.drawCircle(x, y, mTempCircleR, mTempPaint);
        }
        RectF dstRect = new RectF(x - mOperateButtonWidth / 2, y - mOperateButtonWidth / 2,
                x + mOperateButtonWidth / 2, y + mOperateButtonWidth / 2);
        // This aliases dstRect, so computeBounds overwrites the unrotated square in place before
        // it is stored.
        RectF pathBound2 = dstRect;
        Path path2 = new Path();
        path2.addRect(pathBound2, Path.Direction.CCW);
        //进行旋转变换布局
        Matrix matrix = new Matrix();
        matrix.setRotate((float) Math.toDegrees(model.getTheta()),
                model.getTempRotateCenterX(),
                model.getTempRotateCenterY()
        );
        path2.transform(matrix);
        path2.computeBounds(pathBound2, true);
        listPoint.add(pathBound2);
    }

    /**
     * obj is in page units and is the line's bounding box, drawn as a diagonal from top-left to
     * bottom-right. Slots 0–7 are padded with nulls so the start handle lands at index 8 and the
     * end handle at 9. Nothing is drawn when either page size map lacks the page.
     */
    private void drawTempLineOperation(Canvas canvas, AnnotationModel model, OFDRectF obj) {
        int pageNumber = model.getPage();
        //当前页码线宽
        float lineW = model.getWidth() * mOFDViewCore.getPageRadio(pageNumber);
        float[] singleWH = mOFDViewCore.getMapPagesWH().get(pageNumber);
        float[] realWH = mOFDViewCore.getMapOptimalPagesWH().get(pageNumber);
        if (null == realWH || null == singleWH) {
            return;
        }
        // Ratio of the scaled optimal page width to the base page width. The circle radius is
        // divided by it so that after the matrix it keeps about mCircleR on screen, whatever the
        // zoom.
        float singleToReal = mOFDViewCore.toCurrentScale(realWH[0]) / singleWH[0];
        Matrix matrix = mOFDViewCore.getMatrix(pageNumber);
        //获取标注的操作点列表
        List<RectF> listPoint = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        //清除原有的操作点
        listPoint.clear();
        // Eight placeholders push the two line handles to indices 8 and 9, which the checks at the
        // end depend on.
        for (int i = 0; i < 8; i++) {
            listPoint.add(null);
        }
        //↖
        {
            Path path = new Path();
            path.addCircle(obj.left, obj.top, mCircleR / singleToReal, Path.Direction.CW);
            path.transform(matrix);
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            // Each side is grown by 3·mCircleR, so a touch well outside the visible dot still hits
            // the handle.
            rectF = new RectF(rectF.left - mCircleR * 3, rectF.top - mCircleR * 3, rectF.right + mCircleR * 3, rectF.bottom + mCircleR * 3);
            listPoint.add(rectF);
            mTempPaint.setStrokeWidth(0);
            mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        //↘
        {
            Path path = new Path();
            path.addCircle(obj.right, obj.bottom, mCircleR / singleToReal, Path.Direction.CW);
            path.transform(matrix);
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            rectF = new RectF(rectF.left - mCircleR * 3, rectF.top - mCircleR * 3, rectF.right + mCircleR * 3, rectF.bottom + mCircleR * 3);
            listPoint.add(rectF);
        }
        {
            //创建线
            Path path = new Path();
            path.moveTo(obj.left, obj.top);
            path.lineTo(obj.right, obj.bottom);
            path.transform(matrix);
            mTempPaint.setStrokeWidth(lineW);
            mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            //绘制path至canvas上
            canvas.drawPath(path, mTempPaint);
        }
        // The highlight is drawn at the stored hit-rect centre, which equals the mapped endpoint
        // because the growth is symmetric.
        if (model.getTempOperationPoint() == 8) {
            canvas.drawCircle(listPoint.get(8).centerX(), listPoint.get(8).centerY(), mTempCircleR, mTempPaint);
        }
        if (model.getTempOperationPoint() == 9) {
            canvas.drawCircle(listPoint.get(9).centerX(), listPoint.get(9).centerY(), mTempCircleR, mTempPaint);
        }
    }

    /**
     * Indices 0–25 are reserved, so handles added by drawTempPoint start at 26. annotPoint must
     * hold at least six points, since indices up to 5 are read below; only an empty or null list
     * returns early.
     */
    private void drawTempInsertLine(Canvas canvas, AnnotationModel model) {
        int pageNumber = model.getPage();
        //当前页码线宽
        float lineW = model.getWidth() * mOFDViewCore.getPageRadio(pageNumber);
        float[] singleWH = mOFDViewCore.getMapPagesWH().get(pageNumber);
        float[] realWH = mOFDViewCore.getMapOptimalPagesWH().get(pageNumber);
        if (null == realWH || null == singleWH) {
            return;
        }
        float singleToReal = mOFDViewCore.toCurrentScale(realWH[0]) / singleWH[0];
        Matrix matrix = mOFDViewCore.getMatrix(pageNumber);
        //获取标注的操作点列表
        List<RectF> listPoint = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        //清除原有的操作点
        listPoint.clear();
        for (int i = 0; i < 26; i++) {
            listPoint.add(null);
        }
        List<PointF> annotPoint = model.getOperatePoints();
        if (annotPoint == null || annotPoint.size() <= 0) {
            return;
        }
        for (int i = 3; i < annotPoint.size(); i++) {
            // Temporary points from 23 upward map to annotation points. Because i starts at 3,
            // only values from 26 trigger, for example 26 selects point 3 and 27 selects point 4.
            if (i == model.getTempOperationPoint() - 23) {
                drawTempPoint(annotPoint.get(i).x,
                        annotPoint.get(i).y,
                        listPoint,
                        mCircleR,
                        singleToReal,
                        matrix,
                        canvas
                );
                break;
            }
        }
        //        绘制插入符的横线へ
        for (int i = 1; i < annotPoint.size(); i++) {
            // For six points, i=1..3 draw spokes from point 0 to points 1, 2 and 3, and i=4..5
            // draw the chain 3→4→5.
            if (i >= annotPoint.size() - 2) {
                drawTempPath(annotPoint.get(i - 1).x,
                        annotPoint.get(i - 1).y,
                        annotPoint.get(i).x,
                        annotPoint.get(i).y,
                        matrix,
                        canvas,
                        lineW
                );
            } else {
                //绘制斜线
                drawTempPath(annotPoint.get(0).x,
                        annotPoint.get(0).y,
                        annotPoint.get(i).x,
                        annotPoint.get(i).y,
                        matrix,
                        canvas,
                        lineW
                );
            }
        }
        // 绘制插入符的标注框
        Path path = new Path();
        // Traces the caret 1→0→2, then the leader 0→3→4→5, then wraps the note box starting and
        // ending at its left midpoint.
        path.moveTo(annotPoint.get(1).x, annotPoint.get(1).y);
        path.lineTo(annotPoint.get(0).x, annotPoint.get(0).y);
        path.lineTo(annotPoint.get(2).x, annotPoint.get(2).y);
        path.moveTo(annotPoint.get(0).x, annotPoint.get(0).y);
        path.lineTo(annotPoint.get(3).x, annotPoint.get(3).y);
        path.lineTo(annotPoint.get(4).x, annotPoint.get(4).y);
        path.lineTo(annotPoint.get(5).x, annotPoint.get(5).y);
        OFDRectF rectF = model.getTemNoteBoundary();
        if (rectF != null) {
            path.lineTo(rectF.left, rectF.centerY());
            path.lineTo(rectF.left, rectF.top);
            path.lineTo(rectF.right, rectF.top);
            path.lineTo(rectF.right, rectF.bottom);
            path.lineTo(rectF.left, rectF.bottom);
            path.lineTo(rectF.left, rectF.centerY());
        }
        path.transform(matrix);

        mTempPaint.setStrokeWidth(lineW);
        mTempPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mTempPaint);
//        绘制标注框四角的节点
        if (rectF != null) {
            //            获取节点颜色
            int ofd_bg_color = Color.parseColor("#C9E9EC");
            Paint paint = new Paint();
            paint.setStrokeWidth(getOperateLineWidth() / 2f);
            // Of the 3×3 grid, any row or column equal to 1 is skipped, leaving only the four
            // corners (0,0), (0,2), (2,0) and (2,2).
            for (int hor = 0; hor < 3; hor++) {
                for (int wor = 0; wor < 3; wor++) {
                    float x = rectF.left + rectF.width() * wor / 2;
                    float y = rectF.top + rectF.height() * hor / 2;
                    if (hor == 1 || wor == 1) {
                        continue;
                    }
                    drawPoint(canvas, matrix, x, y, singleToReal, listPoint, paint, ofd_bg_color);
                }
            }
            // Values 24 and 25 pick the left and right mid-edge handles of the note box.
            if (model.getTempOperationPoint() == 24) {
                drawTempPoint(rectF.left, rectF.centerY(), listPoint, mCircleR, singleToReal, matrix, canvas);
            } else if (model.getTempOperationPoint() == 25) {
                drawTempPoint(rectF.right, rectF.centerY(), listPoint, mCircleR, singleToReal, matrix, canvas);
            }
        }
    }

    /**
     * 绘制替换框
     *
     * @param canvas
     * @param model
     */
    private void drawTempReplace(Canvas canvas, AnnotationModel model) {
        // Replace marks write to the temporary operation list, not the main one, with 19 reserved
        // slots. Scale is the page ratio rather than the single-to-real ratio used by the other
        // shapes.
        int pageNumber = model.getPage();
        //当前页码倍率
        float pageRadio = mOFDViewCore.getPageRadio(pageNumber);
        //当前页码线宽
        float lineW = model.getWidth() * pageRadio;
        Matrix matrix = mOFDViewCore.getMatrix(pageNumber);
        //获取标注的临时操作点列表
        List<RectF> listPoint = mOFDViewCore.getAnnotationModel().getTempListOperationPoints();
        //清除原有的操作点
        listPoint.clear();
        for (int i = 0; i < 19; i++) {
            listPoint.add(null);
        }
        List<PointF> annotPoint = model.getOperatePoints();
        if (annotPoint == null || annotPoint.size() <= 0) {
            return;
        }
        for (int i = 0; i < annotPoint.size(); i++) {
            // A temporary operation point of 19 or more selects annotation point tempOp−19; for
            // example 20 selects point 1.
            if (i == model.getTempOperationPoint() - 19) {
                drawTempPoint(annotPoint.get(i).x, annotPoint.get(i).y, listPoint, mCircleR, pageRadio, matrix, canvas);
                break;
            }
        }
        Path path = new Path();
        // Draws the closed outline 3→2→0→1→3 and then a diagonal out to point 4, so at least five
        // points are needed.
        path.moveTo(annotPoint.get(3).x, annotPoint.get(3).y);
        path.lineTo(annotPoint.get(2).x, annotPoint.get(2).y);
        path.lineTo(annotPoint.get(0).x, annotPoint.get(0).y);
        path.lineTo(annotPoint.get(1).x, annotPoint.get(1).y);
        path.lineTo(annotPoint.get(3).x, annotPoint.get(3).y);
        //绘制斜线
        path.lineTo(annotPoint.get(4).x, annotPoint.get(4).y);
        path.transform(matrix);
        mTempPaint.setStrokeWidth(lineW);
        mTempPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mTempPaint);
        // The text box reads the note boundary without a check, so it must be set whenever this
        // path runs.
        drawTempTextBox(canvas, model);
        // 绘制 节点
        OFDRectF rectF = model.getTemNoteBoundary();
        if (rectF != null) {
            int ofd_bg_color = Color.parseColor("#C9E9EC");
            Paint paint = new Paint();
            paint.setStrokeWidth(getOperateLineWidth() / 2f);
            drawPoint(canvas, matrix, rectF.left, rectF.centerY(), pageRadio, listPoint, paint, ofd_bg_color);
            drawPoint(canvas, matrix, rectF.right, rectF.centerY(), pageRadio, listPoint, paint, ofd_bg_color);
            if (model.getTempOperationPoint() == 24) {
                drawTempPoint(rectF.left, rectF.centerY(), listPoint, mCircleR, pageRadio, matrix, canvas);
            } else if (model.getTempOperationPoint() == 25) {
                drawTempPoint(rectF.right, rectF.centerY(), listPoint, mCircleR, pageRadio, matrix, canvas);
            }
        }
    }

    /**
     * Stroke width comes from the page ratio, matching drawTempReplace.
     */
    private void drawTempTextBox(Canvas canvas, AnnotationModel model) {
        int pageNumber = model.getPage();
        //当前页码倍率
        float pageRadio = mOFDViewCore.getPageRadio(pageNumber);
        //当前页码线宽
        float lineW = model.getWidth() * pageRadio;
        Matrix matrix = mOFDViewCore.getMatrix(pageNumber);

        mTempPaint.setStrokeWidth(lineW);
        mTempPaint.setStyle(Paint.Style.STROKE);
        OFDRectF rectF = model.getTemNoteBoundary();
        RectF rect = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
        // The 2-unit bevels are in page units, so they scale with zoom once mapped by the matrix.
        if (model.getMode() == OFDView.MODE_REPLACE) {
            //            模式48只绘制左侧的括号形边框
            Path path = new Path();
            //            左上
            path.moveTo(rect.left + 2, rect.top);
            //            左上
            path.lineTo(rect.left, rect.top + 2);
            //            左下
            path.lineTo(rect.left, rect.bottom - 2);
            //            左下
            path.lineTo(rect.left + 2, rect.bottom);
            path.transform(matrix);
            canvas.drawPath(path, mTempPaint);
        } else {
            Path path = new Path();
            path.addRect(rect, Path.Direction.CW);
            path.transform(matrix);
            canvas.drawPath(path, mTempPaint);
        }
        // The connector runs from the box's left midpoint to the key point, and is drawn only when
        // a key point exists.
        PointF point = model.getKeyPoint();
        if (point != null) {
            // 连接文本框左侧中点与关键点
            Path path = new Path();
            path.moveTo(rect.left, rect.centerY());
            path.lineTo(point.x, point.y);
            path.transform(matrix);
            canvas.drawPath(path, mTempPaint);
        }
    }

    //    绘制换位符
    private void drawTempExchange(Canvas canvas, AnnotationModel model) {
        // Reserves slots 0–10, so handles appended here start at 11, and temporary point tempOp
        // selects annotation point tempOp−11.
        int pageNumber = model.getPage();
        //当前页码线宽
        float lineW = model.getWidth() * mOFDViewCore.getPageRadio(pageNumber);
        float[] singleWH = mOFDViewCore.getMapPagesWH().get(pageNumber);
        float[] realWH = mOFDViewCore.getMapOptimalPagesWH().get(pageNumber);
        if (null == realWH || null == singleWH) {
            return;
        }
        float singleToReal = mOFDViewCore.toCurrentScale(realWH[0]) / singleWH[0];
        Matrix matrix = mOFDViewCore.getMatrix(pageNumber);
        //获取标注的操作点列表
        List<RectF> listPoint = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        //清除原有的操作点
        listPoint.clear();
        for (int i = 0; i < 11; i++) {
            listPoint.add(null);
        }
        List<PointF> annotPoint = model.getOperatePoints();
        if (annotPoint == null || annotPoint.size() <= 0) {
            return;
        }
        // This loop has no break, but at most one i can equal tempOp−11, so only one handle is
        // drawn.
        for (int i = 0; i < annotPoint.size(); i++) {
            if (i == model.getTempOperationPoint() - 11) {
                drawTempPoint(annotPoint.get(i).x,
                        annotPoint.get(i).y,
                        listPoint,
                        mCircleR,
                        singleToReal,
                        matrix,
                        canvas
                );
            }
        }
        //        绘制换位符へ
        for (int i = 0; i < annotPoint.size() - 1; i++) {
            drawTempPath(annotPoint.get(i).x, annotPoint.get(i).y, annotPoint.get(i + 1).x, annotPoint.get(i + 1).y, matrix, canvas, lineW);
        }
    }

    /**
     * The parameter mCircleR hides the field of the same name, so callers decide the radius. Each
     * call appends exactly one hit rect, which advances the slot index.
     */
    private void drawTempPoint(float x, float y, List<RectF> listPoint, float mCircleR, float singleToReal, Matrix matrix, Canvas canvas) {
        Path path = new Path();
        // The radius is divided by the scale so the circle keeps roughly constant screen size
        // after the matrix.
        path.addCircle(x, y, mCircleR / singleToReal, Path.Direction.CW);
        path.transform(matrix);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        rectF = new RectF(rectF.left - mCircleR * 3, rectF.top - mCircleR * 3, rectF.right + mCircleR * 3, rectF.bottom + mCircleR * 3);
        listPoint.add(rectF);
        // A stroke width of 0 means a hairline, so the dot's size comes only from mTempCircleR.
        mTempPaint.setStrokeWidth(0);
        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        //在操作点中心绘制圆
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), mTempCircleR, mTempPaint);
    }

    /**
     * Draws one page-space segment mapped to screen at width lineW and leaves mTempPaint with that
     * stroke width and style.
     */
    private void drawTempPath(float x0, float y0, float x1, float y1, Matrix matrix, Canvas canvas, float lineW) {
        //创建斜线
        Path path1 = new Path();
        path1.moveTo(x0, y0);
        path1.lineTo(x1, y1);
        path1.transform(matrix);
        mTempPaint.setStrokeWidth(lineW);
        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        //绘制path至canvas上
        canvas.drawPath(path1, mTempPaint);
    }

    /*
     * Draws the on-screen editing chrome for the annotation being edited: a filled outline, handle
     * dots, rotate and scale buttons, and connector lines. Alongside the drawing, it rebuilds the
     * annotation model's operation-point list, a list of touch rectangles in screen space. A
     * rectangle's position in that list is the handle id that other code compares against the
     * selected-point index. Shapes are built in page coordinates and mapped to the screen with the
     * page matrix from OFDViewCore. Null entries pad the list so each handle keeps a fixed position,
     * and every draw clears and refills the list.
     */




    /**
     * 绘制便签框编辑模式的相关UI
     */
    private void drawtempNoteBoxOperation(Canvas canvas, AnnotationModel mAnnoModel) {
        //绘制轮廓
        RectF bound = new RectF();
        Path mPath = new Path();
        // The note boundary is in page units; the page matrix maps it to screen pixels, and the
        // transformed bounds become the drawing rectangle.
        OFDRectF boundary = mAnnoModel.getTemNoteBoundary();
        mPath.addRect(boundary.left, boundary.top, boundary.right, boundary.bottom, Path.Direction.CCW);
        Matrix m = mOFDViewCore.getMatrix(mAnnoModel.getPage());
        mPath.transform(m);
        mPath.computeBounds(bound, true);

        mTempPaint.setStrokeWidth(0);
        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(bound, mTempPaint);

        //绘制操作点
        float width = bound.width();
        float height = bound.height();
        List<RectF> pointRects = mAnnoModel.getTempListOperationPoints();
        // Cleared every frame so the touch rectangles always match what was just drawn.
        pointRects.clear();
        int pointIndex = 0;
        // Walks a 3x3 grid of corners and edge midpoints. For a 100x60 bound at the origin, the x
        // values are 0, 50, 100 and the y values are 0, 30, 60; the centre cell is skipped, so
        // eight positions remain.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float top = bound.top + (float) i * height / 2;
                float left = bound.left + (float) j * width / 2;
                if (i == 1 && j == 1) {
                    continue;
                }
                //去除不必要的点
                if ((i == 0 && j == 1) || (i == 1 && j == 0) || (i == 1 && j == 2) || (i == 2 && j == 1)) {
                    pointRects.add(null);
                    pointIndex++;
                    continue;
                }
                //绘制选中点
                if (pointIndex == mAnnoModel.getTempOperationPoint()) {
                    mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mTempPaint.setStrokeWidth(0);
                    canvas.drawCircle(left, top, mTempCircleR, mTempPaint);
                }
                //计算点所在的区域
                RectF r = new RectF(left - mCircleR * 5, top - mCircleR * 5, left + mCircleR * 5, top + mCircleR * 5);
                Path mPathPoint = new Path();
                mPathPoint.addRect(r, Path.Direction.CCW);
                mPathPoint.computeBounds(r, true);
                pointRects.add(r);
                pointIndex++;
            }
        }
        //绘制连线
        float mWidth = mAnnoModel.getWidth() * mOFDViewCore.getPageRadio(mAnnoModel.getPage());
        mTempPaint.setStrokeWidth(mWidth);
        mTempPaint.setStyle(Paint.Style.STROKE);
        PointF mCenter = mAnnoModel.getTempNoteBoxCenter();
        PointF mEnd = mAnnoModel.getTempNoteBoxStart();
        Path mPath2 = new Path();
        // The polyline runs from the temp point to the box centre, then to the box start, in page
        // coordinates, and is mapped to the screen in a single transform.
        mPath2.moveTo(mAnnoModel.getTemPointX(), mAnnoModel.getTemPointY());
        mPath2.lineTo(mCenter.x, mCenter.y);
        mPath2.lineTo(mEnd.x, mEnd.y);
        mPath2.transform(m);
        canvas.drawPath(mPath2, mTempPaint);
    }


    /**
     * 绘制标注的临时外框及操作点
     */
    public RectF drawTempDashPathEffectUI_0(Canvas canvas, int actionType, Path path) {
        //绘制轮廓
        RectF bound = new RectF();
        // The bound is the path's own extent plus 8 pixels of padding, so the outline does not
        // touch the content.
        path.computeBounds(bound, true);

        bound.set(bound.left - 8, bound.top - 8, bound.right + 8, bound.bottom + 8);

        AnnotationModel mAnnoModel = mOFDViewCore.getAnnotationModel();
        // The outline is computed first, but nothing is drawn and no handles are registered when
        // no annotation is being edited.
        if (mAnnoModel == null) {
            return null;
        }

        canvas.save();
        // The temp angle is stored in radians and Canvas.rotate takes degrees. The rotation
        // applies only to the drawing, until the restore below.
        canvas.rotate((float) Math.toDegrees(mAnnoModel.getTempTheta()), mAnnoModel.getTempRotateCenterX(), mAnnoModel.getTempRotateCenterY());

        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTempPaint.setStrokeWidth(0);
        canvas.drawRect(bound, mTempPaint);


        // Handles and touch areas are built only for these four action types; for any other type,
        // only the filled outline is drawn.
        if (actionType == 48 ||
                actionType == 64 ||
                actionType == 80 ||
                actionType == 112) {

            //绘制操作点
            float width = bound.width();
            float height = bound.height();

            List<RectF> pointRects = mAnnoModel.getTempListOperationPoints();
            pointRects.clear();

            int pointIndex = 0;
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    float top = bound.top + (float) i * height / 2;
                    float left = bound.left + (float) j * width / 2;
                    if (i == 1 && j == 1) {
                        continue;
                    }
                    //去除不必要的点
                    if ((actionType == 48 || actionType == 80)
                            && ((i == 0 && j == 1) || (i == 1 && j == 0) || (i == 1 && j == 2) || (i == 2 && j == 1))) {
                        pointRects.add(null);
                    } else if (actionType == 112 && ((i == 0 && j == 1) || (i == 2 && j == 1))) {
                        pointRects.add(null);
                    } else {
                        //绘制选中点
                        if (pointIndex == mAnnoModel.getTempOperationPoint()) {
                            mTempPaint.setStrokeWidth(0);
                            canvas.drawCircle(left, top, mTempCircleR, mTempPaint);
                        }
                        //计算点所在的区域
                        RectF r = new RectF(left - mCircleR * 5, top - mCircleR * 5, left + mCircleR * 5, top + mCircleR * 5);
                        Path mPathPoint = new Path();
                        mPathPoint.addRect(r, Path.Direction.CCW);
                        //重新计算旋转之后点的位置
                        Matrix mmm = new Matrix();
                        mmm.setRotate((float) Math.toDegrees(mAnnoModel.getTempTheta()), mAnnoModel.getTempRotateCenterX(), mAnnoModel.getTempRotateCenterY());
                        mPathPoint.transform(mmm);
                        mPathPoint.computeBounds(r, true);

                        pointRects.add(r);
                    }
                    // Incremented for null and real entries alike, so pointIndex always equals the
                    // list position of the current cell.
                    pointIndex++;
                }
            }

            // Only type 48 gets a rotate button.
            if (actionType == 48) {
                //加载旋转按钮，位于轮廓上方正中
                float top = bound.top + (float) 0 * height / 2;
                // Lifts the button 20 pixels above the outline's top edge. The button square spans
                // mRotateButtonHeight horizontally around the top-edge midpoint and ends at that
                // lifted line.
                top -= 20;
                float left = bound.left + width / 2;
                //旋转点的范围
                RectF r = new RectF((left - mRotateButtonHeight / 2), top - mRotateButtonHeight, (left + mRotateButtonHeight / 2), top);
                // Index 10 is the rotate button's list position; the highlight is centred in the
                // button square.
                if (mAnnoModel.getTempOperationPoint() == 10) {
                    mTempPaint.setStrokeWidth(0);
                    canvas.drawCircle((left - mRotateButtonHeight / 2 + left + mRotateButtonHeight / 2) / 2, top - mRotateButtonHeight / 2, mTempCircleR, mTempPaint);
                }
                //额外添加两个
                pointRects.add(null);
                pointRects.add(null);
                //添加旋转点到集合中
                Path mPathRotateButton = new Path();
                mPathRotateButton.addRect(r, Path.Direction.CCW);
                //重新计算旋转之后点的位置
                Matrix mmmm = new Matrix();
                mmmm.setRotate((float) Math.toDegrees(mAnnoModel.getTempTheta()), mAnnoModel.getTempRotateCenterX(), mAnnoModel.getTempRotateCenterY());
                mPathRotateButton.transform(mmmm);
                mPathRotateButton.computeBounds(r, true);
                pointRects.add(r);
            }

        }

        // Must pair with the save above, or later drawing on this canvas would stay rotated.
        canvas.restore();

        //返回轮廓的大小区域
        return new RectF(bound.left - mCircleR, bound.top - mCircleR, bound.right + mCircleR, bound.bottom + mCircleR);
    }


    /**
     * 加载批注标签的外框UI
     */
    public RectF drawTempDashPathEffectUI_2(Canvas canvas, AnnotationModel mAnnoModel) {
        if (mAnnoModel == null) {
            return null;
        }
        int page = mAnnoModel.getTempPage();
        // Element 0 of the returned array is the rectangle to frame in page units, and element 1
        // is an int touch type used to decide which buttons appear.
        Object[] objects = Utils.getOFDRectDashFlag(mOFDViewCore, mAnnoModel, true);
        if (objects == null) {
            return null;
        }
        OFDRectF mRect = (OFDRectF) objects[0];
        Path mPath = new Path();
        mPath.addRect(mRect.left, mRect.top, mRect.right, mRect.bottom, Path.Direction.CW);
        Matrix mm = mOFDViewCore.getMatrix(page);
        mPath.transform(mm);

        RectF bounds = new RectF();
        mPath.computeBounds(bounds, true);
        // The same 8-pixel padding as the other outline method.
        bounds.set(bounds.left - 8, bounds.top - 8, bounds.right + 8, bounds.bottom + 8);
        //绘制背景
        canvas.save();
        canvas.rotate((float) Math.toDegrees(mAnnoModel.getTempTheta()), mAnnoModel.getTempRotateCenterX(),
                mAnnoModel.getTempRotateCenterY());

        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTempPaint.setStrokeWidth(0);
        canvas.drawRect(bounds, mTempPaint);

        List<RectF> rectFlist = mAnnoModel.getTempListOperationPoints();
        rectFlist.clear();
        //前7个下标位置留空
        rectFlist.add(null);
        rectFlist.add(null);
        rectFlist.add(null);
        rectFlist.add(null);
        rectFlist.add(null);
        rectFlist.add(null);
        rectFlist.add(null);

        //绘制操作点
        float width = bounds.width();
        float height = bounds.height();
        int touchType = (int) objects[1];
        //绘制周长调整按钮
        if (Utils.isAnnotationScaleUI_2(mOFDViewCore, mAnnoModel, touchType)) {
            //绘制操作点
            drawUI2ButtonTemp(canvas, bounds.left + width * 2 / 2, bounds.top + height * 2 / 2, mAnnoModel, rectFlist, 7);
        } else { //添加空指定下标位置
            // The null keeps position 7 occupied when there is no scale button.
            rectFlist.add(null);
        }
        //旋转按钮
        if (Utils.isAnnotationRotateUI_2(mOFDViewCore, mAnnoModel, touchType)) {
            // Positions 8 and 9 are padding before the rotate button's index 10.
            rectFlist.add(null);
            rectFlist.add(null);
            //绘制操作点
            drawUI2ButtonTemp(canvas, bounds.left + width * 0 / 2, bounds.top + height * 2 / 2, mAnnoModel, rectFlist, 10);
        }

        canvas.restore();
        return new RectF(bounds.left - mCircleR, bounds.top - mCircleR, bounds.right + mCircleR, bounds.bottom + mCircleR);
    }



    /**
     * 绘制线段操作
     */
    private void drawLineOperation(Canvas canvas, AnnotationModel model, Matrix m) {
        //unscale 尺寸
        float[] sizesunscale = mOFDViewCore.getMapPagesWH().get(model.getPage());
        //scale 实际放大尺寸
        float[] sizednow = mOFDViewCore.getMapOptimalPagesWH().get(model.getPage());
        if (sizednow == null || sizesunscale == null) {
            return;
        }
        //当前页面放大比例
        float x = mOFDViewCore.toCurrentScale(sizednow[0]) / sizesunscale[0];
        Paint ppp = new Paint();
        ppp.setStrokeWidth(getOperateLineWidth());
        ppp.setColor(Color.RED);
        ppp.setStyle(Paint.Style.STROKE);
        ppp.setAntiAlias(true);
        List<RectF> listOperationPoints = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        // Positions 0 to 7 are null, so the start handle takes position 8 and the end handle takes
        // 9.
        listOperationPoints.clear();
        for (int i = 0; i < 8; i++) {
            listOperationPoints.add(null);
        }

        OFDRectF boundary = model.getBoundary();
        Path mPath = new Path();
        // The radius is divided by the zoom ratio because the path is then scaled by the page
        // matrix; this keeps the dot near mCircleR pixels on screen.
        mPath.addCircle(boundary.left, boundary.top, mCircleR / x, Path.Direction.CW);
        mPath.transform(m);
        canvas.drawPath(mPath, ppp);
        RectF b = new RectF();
        mPath.computeBounds(b, true);
        // The touch area adds 3 * mCircleR on every side of the circle's bounds, about an 8R
        // square around the dot.
        RectF r = new RectF(b.left - mCircleR * 3, b.top - mCircleR * 3, b.right + mCircleR * 3, b.bottom + mCircleR * 3);
        listOperationPoints.add(r);

        Path mPath2 = new Path();
        // The line's end handle sits at the boundary's right/bottom corner, opposite the start
        // handle at left/top.
        mPath2.addCircle(boundary.right, boundary.bottom, mCircleR / x, Path.Direction.CW);
        mPath2.transform(m);
        canvas.drawPath(mPath2, ppp);
        RectF b2 = new RectF();
        mPath2.computeBounds(b2, true);
        RectF r2 = new RectF(b2.left - mCircleR * 3, b2.top - mCircleR * 3, b2.right + mCircleR * 3, b2.bottom + mCircleR * 3);
        listOperationPoints.add(r2);

    }

    /**
     * 绘制增加留白
     */
    private void drawInsertLine(Canvas canvas, AnnotationModel mStexhModel, Matrix m) {
        float[] sizesunscale = mOFDViewCore.getMapPagesWH().get(mStexhModel.getPage());
        float[] sizednow = mOFDViewCore.getMapOptimalPagesWH().get(mStexhModel.getPage());
        if (sizednow == null || sizesunscale == null) {
            return;
        }
        float x = mOFDViewCore.toCurrentScale(sizednow[0]) / sizesunscale[0];
        Paint ppp = new Paint();
        ppp.setStrokeWidth(getOperateLineWidth() / 2);
        ppp.setColor(Color.RED);
        ppp.setStyle(Paint.Style.STROKE);
        ppp.setAntiAlias(true);
        List<RectF> listOperationPoints = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        listOperationPoints.clear();
        // Positions 0 to 25 are null, so operatePoints[3] registers at position 26, the next point
        // at 27, and so on.
        for (int i = 0; i < 26; i++) {
            listOperationPoints.add(null);
        }


        List<PointF> operatePoints = mStexhModel.getOperatePoints();
        if (operatePoints != null && operatePoints.size() > 0) {
            // Operate points 0 to 2 get no handle; drawing starts at index 3, which is shown as
            // the yellow start point.
            for (int i = 3; i < operatePoints.size(); i++) {
                //起点为黄色，其它的点为蓝色
                int color = i == 3 ? Color.YELLOW : Color.parseColor("#C9E9EC");
                drawPoint(canvas, m, operatePoints.get(i).x, operatePoints.get(i).y, x, listOperationPoints, ppp, color);
            }
            //绘制文本框的四个角点
            if (!mStexhModel.isTempChange()) {
                List<AnnotationModel> stetchAnnotationList = mOFDViewCore.getStetchAnnotationList();
                OFDRectF noteBoundary = mStexhModel.getNoteBoundary();

                // When the stretch annotation list has an entry with the same id, its note
                // boundary is used instead of this model's own.
                if (stetchAnnotationList != null) {
                    for (int index = 0; index < stetchAnnotationList.size(); index++) {
                        if (mStexhModel.getId() == stetchAnnotationList.get(index).getId()) {
                            noteBoundary = stetchAnnotationList.get(index).getNoteBoundary();
                            break;
                        }
                    }
                }

                if (noteBoundary != null) {
                    RectF noteBoundaryR = new RectF(noteBoundary.left, noteBoundary.top, noteBoundary.right,
                            noteBoundary.bottom);
                    int color = Color.parseColor("#C9E9EC");
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 3; j++) {
                            float left = noteBoundaryR.left + (float) j * noteBoundaryR.width() / 2;
                            float top = noteBoundaryR.top + (float) i * noteBoundaryR.height() / 2;
                            // Skipping the middle row and column leaves the four corners, appended
                            // after the operate-point handles in this order: top-left, top-right,
                            // bottom-left, bottom-right.
                            if (i == 1 || j == 1) {
                                continue;
                            }
                            drawPoint(canvas, m, left, top, x, listOperationPoints, ppp, color);
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制字符替换
     */
    private void drawReplace(Canvas canvas, AnnotationModel model, Matrix m) {
        float[] sizesunscale = mOFDViewCore.getMapPagesWH().get(model.getPage());
        float[] sizednow = mOFDViewCore.getMapOptimalPagesWH().get(model.getPage());
        if (sizednow == null || sizesunscale == null) {
            return;
        }
        float x = mOFDViewCore.toCurrentScale(sizednow[0]) / sizesunscale[0];
        Paint ppp = new Paint();
        ppp.setStrokeWidth(getOperateLineWidth() / 2);
        ppp.setColor(Color.RED);
        ppp.setStyle(Paint.Style.STROKE);
        ppp.setAntiAlias(true);
        List<RectF> listOperationPoints = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        listOperationPoints.clear();
        // Positions 0 to 18 are null, so operatePoints[i] registers at position 19 + i, followed
        // by the left and right note-edge midpoints.
        for (int i = 0; i < 19; i++) {
            listOperationPoints.add(null);
        }
        List<PointF> operatePoints = model.getOperatePoints();
        if (operatePoints != null && operatePoints.size() > 0) {
            for (int i = 0; i < operatePoints.size(); i++) {
                int color = Color.parseColor("#C9E9EC");
                drawPoint(canvas, m, operatePoints.get(i).x, operatePoints.get(i).y, x, listOperationPoints, ppp, color);
            }
            //绘制文本框左右两侧的中点
            if (!model.isTempChange()) {
                OFDRectF noteBoundary = model.getNoteBoundary();
                if (noteBoundary != null) {
                    int color = Color.parseColor("#C9E9EC");
                    drawPoint(canvas, m, noteBoundary.left, noteBoundary.centerY(), x, listOperationPoints, ppp, color);
                    drawPoint(canvas, m, noteBoundary.right, noteBoundary.centerY(), x, listOperationPoints, ppp, color);
                }
            }
        }
    }

    /**
     * 绘制互换
     */
    private void drawExchange(Canvas canvas, AnnotationModel model, Matrix m) {
        float[] sizesunscale = mOFDViewCore.getMapPagesWH().get(model.getPage());
        float[] sizednow = mOFDViewCore.getMapOptimalPagesWH().get(model.getPage());
        if (sizednow == null || sizesunscale == null) {
            return;
        }
        Paint ppp = new Paint();
        ppp.setStrokeWidth(getOperateLineWidth() / 2);
        ppp.setColor(Color.RED);
        ppp.setStyle(Paint.Style.STROKE);
        ppp.setAntiAlias(true);
        List<RectF> listOperationPoints = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        listOperationPoints.clear();
        // This method uses the page ratio as the dot scale instead of the width ratio the others
        // compute; the size maps are only checked for null.
        float x = mOFDViewCore.getPageRadio(model.getPage());
        // Positions 0 to 10 are null, so operatePoints[i] registers at position 11 + i.
        for (int i = 0; i < 11; i++) {
            listOperationPoints.add(null);
        }
        List<PointF> operatePoints = model.getOperatePoints();
        if (operatePoints != null && operatePoints.size() > 0) {
            for (int i = 0; i < operatePoints.size(); i++) {
                //下标2和5的点为黄色，其它的点为蓝色
                int color = i == 2 || i == 5 ? Color.YELLOW : Color.parseColor("#C9E9EC");
                drawPoint(canvas, m, operatePoints.get(i).x, operatePoints.get(i).y, x, listOperationPoints, ppp, color);
            }
        }
    }


    /**
     * 绘制一个带黑色描边的圆点，并把其触摸区域加入集合
     */
    private void drawPoint(Canvas canvas, Matrix m, float x, float y, float scale, List<RectF> listOperationPoints,
            Paint ppp, int color) {
        // A filled pass in the given colour is followed by a black stroke pass over the same path.
        // This leaves ppp in STROKE/black, which is why callers never depend on its earlier state.
        ppp.setStyle(Paint.Style.FILL);
        ppp.setColor(color);
        Path mPath = new Path();
        // The radius is divided by scale for the same reason as in drawLineOperation, so the dot
        // stays about mCircleR pixels on screen after the matrix is applied.
        mPath.addCircle(x, y, mCircleR / scale, Path.Direction.CW);
        mPath.transform(m);
        canvas.drawPath(mPath, ppp);
        ppp.setStyle(Paint.Style.STROKE);
        ppp.setColor(Color.BLACK);
        canvas.drawPath(mPath, ppp);
        RectF b = new RectF();
        mPath.computeBounds(b, true);
        // The touch rectangle is always appended, so each call adds exactly one list entry, and
        // call order fixes each handle's index.
        listOperationPoints.add(new RectF(b.left - mCircleR * 3, b.top - mCircleR * 3, b.right + mCircleR * 3,
                b.bottom + mCircleR * 3));
    }

    /*
     * Draws annotation visuals on a page canvas and places a floating operation view next to a
     * selected annotation. The drawing helpers map annotation geometry from page coordinates to the
     * screen through the per-page Matrix from OFDViewCore. The handle helpers also rebuild the
     * annotation's list of touch rectangles, so a later hit test can match a touch to a handle by its
     * list index. addChangeOperationView measures the view, picks a screen position around the
     * annotation rectangle, and then adds, moves or removes the view through OFDViewCore. The two
     * shared Paint fields are restyled by each draw call.
     */


    /**
     * 画便签框操作符
     */
    private void drawNoteBoxOperation(Canvas canvas, AnnotationModel model, Matrix matrix, Path vPath) {
        float mOperationLineWidth = getOperateLineWidth();
        mDashPaint.reset();
        mDashPaint.setStrokeWidth(mOperationLineWidth);
        mDashPaint.setColor(mOFDViewCore.getBoxColor());
        mDashPaint.setAntiAlias(true);
        mDashPaint.setDither(true);
        RectF boundsRect = new RectF();
        vPath.computeBounds(boundsRect, true);
        // Insets the screen bounds by half the stroke width so handle centres sit on the stroke's
        // centre line; a width of 4 moves each side in by 2.
        boundsRect.set(boundsRect.left + mOperationLineWidth / 2, boundsRect.top + mOperationLineWidth / 2,
                boundsRect.right - mOperationLineWidth / 2, boundsRect.bottom - mOperationLineWidth / 2);
        mDashPaint.setStyle(Paint.Style.STROKE);
        float dw = boundsRect.width();
        float dh = boundsRect.height();
        // Taken from the core's current annotation model, not the argument, and cleared so indexes
        // follow this draw's grid order.
        List<RectF> listOperationPoints = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        listOperationPoints.clear();
        OFDRectF ofdRectBoundary = model.getNoteBoundary();
        float[] pagespot = mOFDViewCore.getMapPagesWH().get(model.getPage());
        // When the note boundary extends below the page height (pagespot[1]), the whole bottom row
        // of the grid is skipped, which shortens the list.
        boolean canScrollIntoScreen = ofdRectBoundary != null && pagespot !=null && ofdRectBoundary.bottom > pagespot[1];
        // Walks a 3x3 grid; corners get a touch rect, edge midpoints a null placeholder, the
        // centre nothing. Normally this gives 8 entries with rects at 0, 2, 5 and 7, and the
        // centre and anchor handles land at 8 and 9. With the bottom row skipped there are 5
        // entries and those two handles land at 5 and 6.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (canScrollIntoScreen && i==2) {
                    continue;
                }
                // Example: top 100 and dh 40 give rows at y = 100, 120 and 140.
                float y = boundsRect.top + (dh / 2 * i);
                float x = boundsRect.left + (dw / 2 * j);
                if (i == 1 && j == 1) {
                    continue;
                } else if (i == 0 && j == 1 || i == 1 && j == 0 || i == 1 && j == 2 || i == 2 && j == 1) {
                    listOperationPoints.add(null);
                    continue;
                }
                mDashPaint.setStyle(Paint.Style.FILL);
                mDashPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, mBigCircleR, mDashPaint);
                mDashPaint.setXfermode(null);
                mDashPaint.setColor(mOFDViewCore.getBoxColor());
                canvas.drawCircle(x, y, mCircleR, mDashPaint);
                // Square touch area of side 10 x mCircleR centred on the handle; for mCircleR 4
                // that is 40 by 40.
                RectF roundRect = new RectF(x - mCircleR*5, y - mCircleR*5, x + mCircleR*5, y + mCircleR*5);
                Path touchPath = new Path();
                touchPath.addRect(roundRect, Path.Direction.CCW);
                // Recomputing the bounds of this unrotated rectangle path yields the same
                // rectangle.
                touchPath.computeBounds(roundRect, true);
                listOperationPoints.add(roundRect);
            }
        }
        //保存圆中心点和连接点
        float[] optPageSpot = mOFDViewCore.getMapOptimalPagesWH().get(model.getPage());
        // If either page size is missing, the centre and anchor handles are neither drawn nor
        // added, so the list ends after the grid entries.
        if (optPageSpot == null || pagespot == null) {
            return;
        }
        // Ratio of the optimal page width at the current zoom to the page width. The radius is
        // divided by it before the matrix is applied, so if the matrix scales by that ratio, the
        // dot ends up about mCircleR on screen; at a ratio of 2, a page radius of mCircleR/2
        // becomes mCircleR.
        float scale = mOFDViewCore.toCurrentScale(optPageSpot[0]) / pagespot[0];
        PointF pointCenter = model.getNoteBoxCenter();
        Path cPath = new Path();
        // Drawn in page coordinates, then transformed. The paint still has FILL style and the box
        // colour set for the last corner handle.
        cPath.addCircle(pointCenter.x, pointCenter.y, mCircleR/scale, Path.Direction.CW);
        cPath.transform(matrix);
        canvas.drawPath(cPath, mDashPaint);
        RectF cRectF = new RectF();
        cPath.computeBounds(cRectF, true);
        // The touch area is the transformed dot's bounds padded by 3 x mCircleR on each side.
        listOperationPoints.add(new RectF(cRectF.left - mCircleR * 3, cRectF.top - mCircleR * 3,
                cRectF.right + mCircleR * 3, cRectF.bottom + mCircleR * 3));
        // Anchor point where the note's leader line ends.
        PointF pointPf = new PointF(model.getPointX(), model.getPointY());
        Path pPath = new Path();
        pPath.addCircle(pointPf.x, pointPf.y, mCircleR/scale, Path.Direction.CW);
        pPath.transform(matrix);
        canvas.drawPath(pPath, mDashPaint);
        RectF pRectF = new RectF();
        pPath.computeBounds(pRectF, true);
        listOperationPoints.add(new RectF(pRectF.left - mCircleR * 3, pRectF.top - mCircleR * 3,
                pRectF.right + mCircleR * 3, pRectF.bottom + mCircleR * 3));
    }

    /**
     * 画打钩便签操作点
     */
    private void drawTickNote(AnnotationModel model, Path vPath) {
        // Only rebuilds touch areas and draws nothing. Of the 8 grid slots, only the bottom-right
        // corner (index 7) gets a rectangle; the others are null.
        RectF boundsRect = new RectF();
        vPath.computeBounds(boundsRect, true);
        float dw = boundsRect.width();
        float dh = boundsRect.height();
        List<RectF> listOperationPoints = model.getListOperationPoints();
        listOperationPoints.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float y = boundsRect.top + (dh / 2 * i);
                float x = boundsRect.left + (dw / 2 * j);
                if (i == 1 && j == 1) {
                    continue;
                } else if (i == 2 && j == 2) {
                    RectF roundRect;
                    roundRect = new RectF(x - mCircleR*5, y - mCircleR*5, x + mCircleR*5, y + mCircleR*5);
                    Path touchPath = new Path();
                    touchPath.addRect(roundRect, Path.Direction.CCW);
                    Matrix matrix = new Matrix();
                    // Theta is in radians and is converted to degrees. The rotation about the core
                    // model's centre matches the rotated tick.
                    matrix.setRotate((float) Math.toDegrees(mOFDViewCore.getAnnotationModel().getTheta()), mOFDViewCore.getAnnotationModel().getRotateCenterX(), mOFDViewCore.getAnnotationModel().getRotateCenterY());
                    touchPath.transform(matrix);
                    // The bounds of the rotated square are larger than the square; a 40 by 40 area
                    // rotated 45 degrees spans about 56.6 on each axis.
                    touchPath.computeBounds(roundRect, true);
                    listOperationPoints.add(roundRect);
                } else {
                    listOperationPoints.add(null);
                }
            }
        }
    }

    /**
     * 获取操作区域
     *
     * @param view         操作组件
     * @param ofdRect      所选批注ofd坐标
     * @param model 需要楼出的批注
     * @param operateCase  操作点摆放情况
     */
    public void addChangeOperationView(View view, OFDRectF ofdRect,
                                AnnotationModel model, int operateCase) {
        //视图显示判断
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        if (view == null) {
            return;
        }
        View operateView = mOFDViewCore.getOperateView();
        // Only one operation view is kept attached: a different previous one is removed first.
        if (view != operateView) {
            mOFDViewCore.removeOperateView(operateView);
            mOFDViewCore.setOperateView(null);
        }
        //边界改变时隐藏批注操作栏
        if (model.isChangeBoundary()) {
            // INVISIBLE rather than GONE keeps the view laid out while the boundary is being
            // changed.
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Measuring first is required, because the placement and the LayoutParams below read the
        // measured size.
        Utils.measureView(view);
        PointF pointF = getAnnotationOperationCasePoint(ofdRect, view, operateCase);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
        layoutParams.topMargin = (int) pointF.y;
        layoutParams.leftMargin = (int) pointF.x;
        // An attached view is moved, or detached if the annotation has scrolled off screen. An
        // unattached view is added only when the annotation is visible.
        if (view.getParent() != null ) {
            if(isAnnotationOperationShow(ofdRect)){
                view.setLayoutParams(layoutParams);
            }else{
                mOFDViewCore.removeOperateView(view);
                mOFDViewCore.setOperateView(null);
            }
        } else {
            if (isAnnotationOperationShow(ofdRect)) {
                mOFDViewCore.addOperateView(view, layoutParams);
                mOFDViewCore.setOperateView(view);
            }
        }
    }

    /**
     * 判断批注操作的显示
     */
    private boolean isAnnotationOperationShow(OFDRectF ofdRectF) {
        float xOffset = mOFDViewCore.getCurrentXOffset();
        float yOffset = mOFDViewCore.getCurrentYOffset();
        // If the top of the page after the last one is above the content height, all pages fit
        // vertically, so only horizontal overflow hides the bar.
        if (mOFDViewCore.getVerticalPageTop(mOFDViewCore.getPageCount()) < mOFDViewCore.getContentRect().height()) {
            // Offsets are compared through Math.abs. With xOffset -300 and width 1080, the bar is
            // hidden when left > 1380 or right < 300.
            if (ofdRectF.left > (mOFDViewCore.getWidth() - xOffset)
                    || ofdRectF.right < Math.abs(xOffset)) { //x轴超出屏幕范围
                return false;
            }
        } else {
            if (ofdRectF.top > mOFDViewCore.getHeight() - yOffset
                    || ofdRectF.left > mOFDViewCore.getWidth() - xOffset
                    || ofdRectF.right < Math.abs(xOffset)
                    || ofdRectF.bottom + mOFDViewCore.getTopCoverHeight() < Math.abs(yOffset)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取批注操作的位置信息
     */
    private PointF getAnnotationOperationCasePoint(OFDRectF rectFBase, View view, int operateCase) {
        PointF mVertexPointF = new PointF();
        OFDRectF rectF1 = new OFDRectF(rectFBase);
        // Moves the rectangle from content coordinates into view coordinates; scroll offsets are
        // added next.
        rectF1.offset(mOFDViewCore.getContentRect().left, mOFDViewCore.getContentRect().top);
        float operateViewVerticalMargin = mOFDViewCore.getOperateViewVerticalMargin();
        float operateViewHorizontalMagrin = mOFDViewCore.getOperateViewHorizontalMagrin();
        // Case 3 puts the view below the annotation, right-aligned to its right edge, and skips
        // the flipping and clamping below.
        if (operateCase == 3) {
            float left = rectF1.right + mOFDViewCore.getCurrentXOffset();
            float top = rectF1.bottom + mOFDViewCore.getCurrentYOffset();
            mVertexPointF.x = left - view.getMeasuredWidth();
            mVertexPointF.y = top;
        } else {
            float left = rectF1.left + mOFDViewCore.getCurrentXOffset();
            float top = rectF1.top + mOFDViewCore.getCurrentYOffset();
            // The other cases go above and centred. Case 0 leaves room for the select button, case
            // 1 for the rotate button plus 20, and any other case only the margin.
            if (operateCase == 0) {
                mVertexPointF.y = top - view.getMeasuredHeight() - operateViewVerticalMargin - mSelectButtonHeight ;
            } else if (operateCase == 1) {
                mVertexPointF.y = top - view.getMeasuredHeight() - operateViewVerticalMargin - mRotateButtonHeight - 20f;
            } else {
                mVertexPointF.y = top - view.getMeasuredHeight() - operateViewVerticalMargin;
            }
            // getMeasuredWidth() / 2 is integer division, so a width of 201 contributes 100.
            mVertexPointF.x = rectF1.width() / 2f + left - view.getMeasuredWidth() / 2;
            // If the bar would sit under the top cover, it flips below the annotation. Only case 0
            // keeps the select button gap there.
            if (mVertexPointF.y < mOFDViewCore.getTopCoverHeight()) {
                if (operateCase ==  0) {
                    mVertexPointF.y = top + rectF1.height() + operateViewVerticalMargin + mSelectButtonHeight;
                } else {
                    mVertexPointF.y = top + rectF1.height() + operateViewVerticalMargin;
                }
            }
            // If the bar still overflows the bottom, it tries the annotation's left side, then its
            // right side, and otherwise centres over the annotation, always vertically centred.
            if (mVertexPointF.y + view.getMeasuredHeight() > mOFDViewCore.getHeight()) {
                if (left > (view.getMeasuredWidth() + operateViewHorizontalMagrin)) {
                    mVertexPointF.x = left - view.getMeasuredWidth() - operateViewHorizontalMagrin;
                    mVertexPointF.y = top + rectF1.height() / 2f - view.getMeasuredHeight() / 2;

                } else if ((left + rectF1.width()) < (mOFDViewCore.getWidth() - view.getMeasuredWidth() - operateViewHorizontalMagrin)) {
                    mVertexPointF.x = left + rectF1.width() + operateViewHorizontalMagrin;
                    mVertexPointF.y = top + rectF1.height() / 2f - view.getMeasuredHeight() / 2;

                } else {
                    mVertexPointF.x = left + rectF1.width() / 2f - view.getMeasuredWidth() / 2;
                    mVertexPointF.y = top + rectF1.height() / 2f - view.getMeasuredHeight() / 2;
                }
            }
            // Final horizontal clamp. Example: left 20, width 100 and view width 200 give x = -30,
            // which becomes 0.
            if (mVertexPointF.x < 0) {
                mVertexPointF.x = 0;
            }
            if (mVertexPointF.x + view.getMeasuredWidth() > mOFDViewCore.getWidth()) {
                mVertexPointF.x = mOFDViewCore.getWidth() - view.getMeasuredWidth();
            }
        }

        return mVertexPointF;
    }


    /**
     * 画批注图片
     */
    private void drawImageAnnotation(Canvas canvas, AnnotationModel model) {
        if (model == null) {
            return;
        }
        OFDRectF ofdRect = model.getBoundary();
        if (ofdRect == null) {
            return;
        }
        OFDRectF ofdRectSrc = new OFDRectF(ofdRect);
        Path vPath = new Path();
        vPath.addRect(ofdRectSrc.left, ofdRectSrc.top, ofdRectSrc.right, ofdRectSrc.bottom, Path.Direction.CCW);
        // Page matrix maps the page-space boundary to screen space. The bounds of the transformed
        // rectangle become the bitmap's destination, so the image is stretched to fill them.
        Matrix mMatrix = mOFDViewCore.getMatrix(model.getPage());
        vPath.transform(mMatrix);

        RectF mAnnotBounds = new RectF();
        vPath.computeBounds(mAnnotBounds, true);

        //如果图片已经回收，则不绘制
        Bitmap bm = null;
        // A recycled bitmap cannot be drawn, so it is treated like a missing one.
        if (model.getBitmap() != null && !model.getBitmap().isRecycled()) {
            bm = model.getBitmap();
        }
        if (bm == null) {
            return;
        }
        Rect mAnnotBitmapSrc = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        // save and restore limit the rotation to this annotation.
        canvas.save();
        canvas.rotate((float) Math.toDegrees(model.getTheta()), model.getRotateCenterX(),
                model.getRotateCenterY());    //图片批注旋转
        Paint paint = mOFDViewCore.getImageAnnotPaint();
        // Only the alpha channel of the model colour is used, as the bitmap's opacity.
        paint.setAlpha(Color.alpha(model.getColor()));
        // horverImage flips the bitmap according to the two flags, and the whole source is drawn
        // into the rotated destination bounds.
        canvas.drawBitmap(Utils.horverImage(bm, model.isHorizontalRotate(), model.isVerticalRotate()), mAnnotBitmapSrc, mAnnotBounds, paint);
        canvas.restore();
    }

    private void drawNoteBoxAnnotation(Canvas canvas, AnnotationModel model) {
        // Draws only when isNoSave() returns true.
        if (!model.isNoSave()) {
            return;
        }
        // The helper returns an array: index 0 is the paint and index 2 is the page index whose
        // matrix is used.
        Object[] objects = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, model);
        Paint paint = (Paint) objects[0];
        int pageIndex = (int) objects[2];
        OFDRectF boundary = model.getNoteBoundary();
        if (boundary == null) {
            return;
        }
        Path vPath = new Path();
        // Insets by half the line width so the stroke stays inside the boundary; width 2 on 0..100
        // draws 1..99.
        float lineWidth = model.getWidth() / 2;
        RectF rectF = new RectF(boundary.left + lineWidth, boundary.top + lineWidth, boundary.right - lineWidth, boundary.bottom - lineWidth);
        vPath.addRect(rectF, Path.Direction.CW);
        //连接线
        PointF boxStart = model.getNoteBoxStart();
        PointF boxCenter = model.getNoteBoxCenter();
        PointF pointf = new PointF(model.getPointX(), model.getPointY());
        PointF tri1 = model.getNoteTriPointf1();
        PointF tri2 = model.getNoteTriPointf2();
        // The leader runs from the box start to the box centre to the anchor, and the arrowhead
        // goes tri1 to anchor to tri2. If any point is missing, only the box is drawn.
        if (boxStart != null && boxCenter != null && tri1 != null && tri2 != null) {
            vPath.moveTo(boxStart.x, boxStart.y);
            vPath.lineTo(boxCenter.x, boxCenter.y);
            vPath.lineTo(pointf.x, pointf.y);
            vPath.moveTo(tri1.x, tri1.y);
            vPath.lineTo(pointf.x, pointf.y);
            vPath.lineTo(tri2.x, tri2.y);
        }

        Matrix mMatrix = mOFDViewCore.getMatrix(pageIndex);
        // The whole path is built in page coordinates and transformed once, so the box, the leader
        // line and the arrowhead scale together.
        vPath.transform(mMatrix);
        canvas.drawPath(vPath, paint);
    }

    /*
     * Turns an edited AnnotationModel into document changes through the shared OFDViewCore: stamping,
     * watermarking, registering bitmaps as resources, adding, modifying or deleting annotations, and
     * redrawing eraser strokes into pen bitmaps. saveOprateAnnotation branches on the model's mode.
     * Some modes finish at once through a core call. Others first register bitmaps and store the
     * returned resource ids on the model, then build an OFDAnnotation and add it (model id 0) or
     * modify it. Mode 33 goes through saveAreaAnnotation, which may turn child models into their own
     * annotations and join their ids into the parent's "signsid" parameter. savePenEraserAnnotation
     * redraws the page's eraser paths onto the stored bitmap before it writes the annotation and
     * updates the recover manager.
     */


    /**
     * Returns 1 on success, 0 when nothing could be saved (null model, no usable bitmap or
     * resource, null annotation), or -1 passed through from getOFDAnnotation. isNotify controls
     * refreshes and listeners; needParentUpdate only reaches saveAreaAnnotation.
     */
    protected int saveOprateAnnotation(AnnotationModel annotationModel, boolean isNotify, boolean needParentUpdate) {
        if (annotationModel == null) {
            return 0;
        }
        int mode = annotationModel.getMode();
        // 盖章转换为OFD数据
        if (mode == OFDView.MODE_SIGN_PIC) {
            // Stamping uses only the boundary's top-left corner, with no width or height, and
            // builds no OFDAnnotation.
            OFDRectF pageRectF = annotationModel.getBoundary();
            mOFDViewCore.signatureSign(pageRectF.left, pageRectF.top, annotationModel.getPages(), annotationModel.getOesName(), annotationModel.getSealId(), annotationModel.getPassword());
            return 1;
        }
        // 添加水印
        if (mode == OFDView.MODE_WATER_MARK) {
            Bitmap bitmap = annotationModel.getBitmap();
            String path = null;
            if (bitmap != null && !bitmap.isRecycled()) {
                // The bitmap is written to a uniquely named PNG under the external cache, because
                // addWaterMark takes a file path rather than a Bitmap.
                File cacheDir = mOFDViewCore.getContext().getApplicationContext().getExternalCacheDir();
                String fileName = cacheDir.getAbsolutePath() + "/watermarkTmp/"+ UUID.randomUUID().toString() + ".png";
                path = Utils.saveBitmap(fileName, bitmap);
            }
            // path stays null when the bitmap is missing or recycled, or when saveBitmap fails.
            if (path == null) {
                return 0;
            }
            File file = new File(path);
            if (!file.exists()) {
                return 0;
            }
            OFDRectF pageRectF = annotationModel.getBoundary();
            // theta is in radians and is cut to whole degrees, e.g. 0.5 rad gives 28.65 and then
            // 28.
            int degree = (int) Math.toDegrees(annotationModel.getTheta());
            mOFDViewCore.addWaterMark(pageRectF.left, pageRectF.top, annotationModel.getOpacity(), degree, pageRectF.width(),
                    pageRectF.height(), path, annotationModel.getPages());
            // The temporary PNG is removed only after addWaterMark returns, and only on this
            // success path.
            file.delete();
            return 1;
        }

        // 判断是否需要创建ofd的图片资源
        if (mode == OFDView.MODE_INSERT_PIC || mode == OFDView.MODE_STAMP || mode == OFDView.MODE_SIGN_NAME || mode == OFDView.MODE_PEN || mode == OFDView.MODE_RECT_PEN || mode == OFDView.MODE_STAMP_PIC || mode == OFDView.MODE_IMMERSE_WRITE
                || mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT) {
            // Other image modes register the current bitmap as a new resource. If that fails, an
            // existing resource id on the model is kept, so an unchanged annotation can still be
            // saved. The image mask is cleared only when a new resource replaces the old one.
            if (mode != OFDView.MODE_NOTE_PEN && mode != OFDView.MODE_NOTE_TEXT) {
                Bitmap bitmap = annotationModel.getBitmap();
                long resId = Utils.addResourceId(mOFDViewCore, bitmap);
                if (resId == 0) {
                    if (annotationModel.getResourceId() == 0L) {
                        return 0;
                    }
                } else {
                    annotationModel.setResourceId(resId);
                    annotationModel.setImageMask(0L);
                }
                if (annotationModel.getResourceId() == 0L) {
                    return 0;
                }
            } else {
                // Mode 50 regenerates the pen-note bitmap only while it has no sticky resource. A
                // failed sticky registration keeps the old id and does not abort the save.
                if (mode == OFDView.MODE_NOTE_PEN) {
                    if (annotationModel.getStickyResourceId() == 0L) {
                        Bitmap drawPenBitmap = mOFDViewCore.getPenNoteBitmap(annotationModel);
                        if (drawPenBitmap != null) {
                            annotationModel.setStickyNoteBitmap(drawPenBitmap);
                        }
                    }
                    Bitmap bitmap = annotationModel.getStickyNoteBitmap();
                    long resId = Utils.addResourceId(mOFDViewCore, bitmap);
                    if (resId != 0) {
                        annotationModel.setStickyResourceId(resId);
                        annotationModel.setImageMask(0L);
                    }
                }
                // Modes 50 and 51 also need a main resource, the folded-note drawable, which is
                // loaded only while none exists. If the drawable cannot be loaded, the save goes
                // on with resource id 0.
                if (annotationModel.getResourceId() == 0L) {
                    Bitmap bitmap = Utils.getBitmap(mOFDViewCore.getContext(), R.drawable.dorvador_note_fold);
                    if (bitmap != null) {
                        annotationModel.setBitmap(bitmap);
                        //便签第一次
                        long resId = Utils.addResourceId(mOFDViewCore, bitmap);
                        if (resId == 0) {
                            return 0;
                        } else {
                            annotationModel.setResourceId(resId);
                            annotationModel.setImageMask(0L);
                        }
                        if (annotationModel.getResourceId() == 0L) {
                            return 0;
                        }
                    }
                }
            }
        }

        // 文本便签
        if (mode == OFDView.MODE_NOTE_TEXT) {
            // The fragments are replaced only when the paragraph list is non-null; newFragments
            // then takes textNoteList even if that is null.
            List<TextFragment> textNoteList = mOFDViewCore.getTextNoteList(annotationModel);
            List<TextFragment> textNoteParaList = mOFDViewCore.getTextNoteParaList(annotationModel);
            if (textNoteParaList != null) {
                annotationModel.setNewFragments(textNoteList);
                annotationModel.setFragments(textNoteParaList);
            }
        }

        // 设置印章的新数据
        if (annotationModel.isAutoSign()) {
            // The auto-sign flag can only be switched off here: it stays true only if the core
            // also reports auto-sign.
            annotationModel.setAutoSign(mOFDViewCore.isAutoSign());
        }
        // The signer's name is added only for auto-sign models that have showuserinfo 1 and are
        // not mode 39.
        if (annotationModel.isAutoSign() && annotationModel.getShowuserinfo() == 1 && mode != OFDView.MODE_EQUAL_SCALE_TEXT) {
            mOFDViewCore.addSignName(annotationModel);
        }
        // 设置印章的 Image  按照新数据重新绘制一遍  添加新的图元并获取图元id
        createSignResId(annotationModel);
        // 多人签章：为当前用户的子签章添加图元
        if (mode == OFDView.MODE_AREA_TEXT && annotationModel.getMultisign() == 1) {
            // Only children whose user id matches the current user get new sign image resources;
            // other signers' children are left as they are.
            List<AnnotationModel> signChilds = annotationModel.getSignChilds();
            if (signChilds != null) {
                for (int i = 0; i < signChilds.size(); i++) {
                    if (Utils.isTextMatch(signChilds.get(i).getUserId(), mOFDViewCore.getUserID())) {
                        createSignResId(signChilds.get(i));
                    }
                }
            }
        }
        // 创建要保存的annotation, 设置新的数据
        int[] state = new int[1];
        // state is a one-element out-parameter that getOFDAnnotation writes, so a cancelled
        // precondition (-1) can be told apart from a failure (0).
        OFDAnnotation annot = getOFDAnnotation(annotationModel, state);
        if (state[0] == -1) {//前置条件不满足，取消操作
            return state[0];
        }
        if (annot == null) {
            return 0;
        }
        // The page is read before any move, so later add and modify calls target the page the
        // annotation had when the save began.
        int oldPageIndex = annotationModel.getPage();
        if (annotationModel.getId() == 0L) { // 第一次
            // Mode 21 skips the async task and adds straight to the document. It then records the
            // id, clears the modified flag, stores the text-line data as the remark and registers
            // the model as the core's revise-move annotation.
            if (mode == OFDView.MODE_REVISE_MOVE_OUT) {
                // 设置签名
                Utils.setUserInfo(mOFDViewCore, annot);
                long id = mOFDViewCore.getDocument().addAnnotation(oldPageIndex, annot);
                if (isNotify) {
                    AnnotationStateListener listener = Utils.updateListener(mOFDViewCore, annotationModel);
                    // The boundary refresh carries the update listener as a one-item list.
                    mOFDViewCore.updateBoundary(annot.getBoundary(), oldPageIndex, true, Arrays.asList(listener));
                }
                annotationModel.setId(id);
                annotationModel.setModify(false);

                annotationModel.setRemark(Utils.wrapperOFDTextLineDataToString(annotationModel));
                mOFDViewCore.setReviseMoveAnnot(annotationModel);
            } else if (mode == OFDView.MODE_AREA_TEXT) {
                saveAreaAnnotation(annotationModel, annot, isNotify, needParentUpdate);
            } else {
                if(mode == OFDView.MODE_REVISE_MOVE_IN) {
                    // Mode 22 marks the core's current revise-move annotation as connecting before
                    // the new annotation is queued.
                    mOFDViewCore.getReviseMoveAnnot().setConnecting(true);
                }
                // Other new annotations are queued on the async task as task type 1 with the model
                // and an optional listener. If no task exists, nothing is added, yet the method
                // still returns 1 and the model id stays 0.
                if (mOFDViewCore.getAnnotAsyncTask() != null) {
                    AnnotationStateListener listener = null;
                    if (isNotify) {
                        listener = Utils.updateListener(mOFDViewCore, annotationModel);
                    }
                    mOFDViewCore.getAnnotAsyncTask().addAnnotTask(1, oldPageIndex, null, annot, annotationModel, listener, isNotify);
                }
            }
        } else { // 修改 移动、 自定义移动 、 删除
            if (mode == OFDView.MODE_AREA_TEXT) {
                saveAreaAnnotation(annotationModel, annot, isNotify, needParentUpdate);
            } else {
                boolean isTempChange = false;
                // For modes 27, 39 and 26 with a pending temporary page change, a page move is
                // done as a delete on the old page and an add on annot's page. Both pages are
                // refreshed and the model takes the temp page and the new id. Example: page 2 with
                // tempPage 5 deletes on 2, adds on annot.getPage() and refreshes [2, that page].
                if ((mode == OFDView.MODE_INSERT_TEXT || mode == OFDView.MODE_EQUAL_SCALE_TEXT || mode == OFDView.MODE_INSERT_PIC) && annotationModel.isTempChange()) {
                    if (annotationModel.getPage() != annotationModel.getTempPage()) {
                        mOFDViewCore.deleteAnnotation(annotationModel.getPage(), annotationModel.getId(), false);
                        long id = mOFDViewCore.addAnnotation(annot.getPage(), annot, false, null);
                        mOFDViewCore.updateMultiBoundary(Arrays.asList(annotationModel.getPage(), annot.getPage()));
                        annotationModel.setPage(annotationModel.getTempPage());
                        annotationModel.setId(id);
                        isTempChange = true;
                    }
                }
                // Without a page move the annotation is modified in place, and only modes 50 and
                // 51 pass an update listener.
                if (!isTempChange) {
                    AnnotationStateListener listener = null;
                    if (isNotify && (mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT)) {
                        listener = Utils.updateListener(mOFDViewCore, annotationModel);
                    }
                    mOFDViewCore.modifyAnnotation(oldPageIndex, annot, isNotify, listener);
                    // 手动 update
                    if (mOFDViewCore.getOperateUIMode() == 2) {
                        // In operate UI mode 2 the model is rebuilt from the saved annotation and
                        // set back on the core.
                        AnnotationModel models = DataWrapper.getAnnotationModelInside(mOFDViewCore, annot);
                        mOFDViewCore.setAnnotationModel(models);
                    }
                }
            }
            // The modified flag is cleared on every update path, mode 33 included.
            annotationModel.setModify(false);
        }
        Logger.i("ContentDrawTools", "saveOprateAnnotation" + mode);
        return 1;
    }

    /**
     * For modes 27, 33, 38 and 39 whose sign type for the current user is "Image" or
     * "ImageWithoutTime", the sign picture is saved as a cache PNG, registered as a resource, and
     * the id is stored under the current user's id. It returns silently if the picture is missing
     * or the file was not written, leaving the previous sign resource id.
     */
    private void createSignResId(AnnotationModel annotationModel) {
        int mode = annotationModel.getMode();
        if (mode == OFDView.MODE_INSERT_TEXT || mode == OFDView.MODE_AREA_TEXT || mode == OFDView.MODE_NOTE_BOX || mode == OFDView.MODE_EQUAL_SCALE_TEXT) {
            if ((("Image").equals(annotationModel.getSignType(mOFDViewCore.getUserID())))
                    || ("ImageWithoutTime").equals(annotationModel.getSignType
                    (mOFDViewCore.getUserID()))) {
                Bitmap bitmap = annotationModel.getSignPic();
                if (bitmap != null && !bitmap.isRecycled()) {
                    File cacheDir = mOFDViewCore.getContext().getApplicationContext().getExternalCacheDir();
                    String fileName = cacheDir.getAbsolutePath() + "/signPic/" + UUID.randomUUID().toString() +
                            ".png";
                    String bitmapPath = Utils.saveBitmap(fileName, bitmap);
                    if (TextUtils.isEmpty(bitmapPath) || !new File(bitmapPath).exists()) {
                        return;
                    }
                    int resId = mOFDViewCore.addResource(bitmapPath);
                    annotationModel.setSignResId(mOFDViewCore.getUserID(), resId);
                    annotationModel.setImageMask(0L);
                }
            }
        }
    }

    /**
     * 填空题/多人公章  保存&更新
     *
     * @param annotationModel  原始对象
     * @param annot            修改后对象
     * @param notify           是否刷新显示区域
     * @param needParentUpdate 是否更新主对象
     */
    private void saveAreaAnnotation(AnnotationModel annotationModel, OFDAnnotation annot, boolean notify, boolean needParentUpdate) {
        // There are three paths: first save, multisign update, and plain update. isNoRecovery
        // chooses direct document calls plus an explicit updateBoundary, instead of the core's
        // add, modify and delete wrappers.
        int oldPageIndex = annotationModel.getPage();
        if (annotationModel.getId() == 0L) { // 第一次

            long id;
            if (annotationModel.isNoRecovery()) {
                id = mOFDViewCore.getDocument().addAnnotation(oldPageIndex, annot);
                if (notify) {
                    mOFDViewCore.updateBoundary(annot.getBoundary(), oldPageIndex, true, null);
                }
            } else {
                id = mOFDViewCore.addAnnotation(oldPageIndex, annot, notify, null);
            }
            annotationModel.setId(id);
            annotationModel.setModify(false);
        } else if (annotationModel.getMultisign() == 1) {
            // 填空题   获取所有子annotationModel对象，设置新的提示文字，保存至OFDAnnotation
            List<AnnotationModel> signChilds = annotationModel.getSignChilds();

            StringBuffer buffer = null;
            // Each child that has fragments becomes its own annotation. A child without fragments
            // has any existing annotation deleted. A null child annotation aborts the whole loop,
            // so the parent update and refresh are skipped.
            for (int i = 0; i < signChilds.size(); i++) {
                OFDRectF areaBoundary = null;
                AnnotationModel anChild = signChilds.get(i);
                if (anChild.getFragments() != null && anChild.getFragments().size() != 0) {
                    OFDAnnotation annChild = getOFDAnnotation(anChild, false, null);
                    if (annChild == null) {
                        return;
                    }
                    List<GraphicUnit> appearance = anChild.getAppearance();
                    if (appearance != null && appearance.size() != 0) {
                        for (int k = 0; k < appearance.size(); k++) {
                            // The child's appearance bounds are unioned into one box, and each
                            // unit is then shifted in place to coordinates relative to that box.
                            // Example: with a union of (10,15,50,40), a unit at (25,15,50,35)
                            // becomes (15,0,40,20).
                            if (areaBoundary == null) {
                                areaBoundary = new OFDRectF();
                            }
                            areaBoundary.union(appearance.get(k).getBoundary());
                        }
                        for (int k = 0; k < appearance.size(); k++) {
                            appearance.get(k).getBoundary().offset(-areaBoundary.left, -areaBoundary.top);
                        }
                        annChild.setBoundary(areaBoundary);
                        annChild.setAppearance(appearance);

                        HashMap<String, String> hashMap = annChild.getParameters();
                        if (hashMap == null) {
                            hashMap = new HashMap<>();
                            annChild.setParameters(hashMap);
                        }

                        // The child's formatted fragments and plain text are written into its
                        // parameters before saving.
                        hashMap.put("formattext", Utils.getTextFragmentlist(anChild
                                .getNewFragments()));
                        hashMap.put("text", anChild.getTextContent());
                        if (annChild != null) {
                            // A child with id 0 is added and receives an id. Otherwise it is
                            // modified in place and keeps its id.
                            long id = annChild.getId();
                            if (id == 0L) {
                                if (annotationModel.isNoRecovery()) {
                                    id = mOFDViewCore.getDocument().addAnnotation(oldPageIndex, annChild);
                                } else {
                                    id = mOFDViewCore.addAnnotation(oldPageIndex, annChild, false, null);
                                }
                            } else {
                                if (annotationModel.isNoRecovery()) {
                                    mOFDViewCore.getDocument().modifyAnnotation(oldPageIndex, annChild);
                                } else {
                                    mOFDViewCore.modifyAnnotation(oldPageIndex, annChild, false, null);
                                }
                            }
                            // Collected ids are joined with commas, e.g. 12 and 15 give "12,15",
                            // and each id is also appended to the parent model's signsid list.
                            if (id != 0L) {
                                if (buffer == null) {
                                    buffer = new StringBuffer();
                                    buffer.append(id);
                                } else {
                                    buffer.append(",");
                                    buffer.append(id);
                                }
                                List<Long> signsid = annotationModel.getSignsid();
                                if (signsid == null) {
                                    signsid = new ArrayList<>();
                                    annotationModel.setSignsid(signsid);
                                }
                                signsid.add(id);
                            }
                        }
                    }
                } else {
                    if (anChild.getId() != 0L) {
                        if (annotationModel.isNoRecovery()) {
                            mOFDViewCore.getDocument().deleteAnnotation(oldPageIndex, anChild.getId());
                        } else {
                            mOFDViewCore.deleteAnnotation(oldPageIndex, anChild.getId(), false);
                        }
                    }
                }
            }
            // The parent is rewritten only when at least one child id was collected and
            // needParentUpdate is set. It is read back fresh by annot's id so the write starts
            // from its stored state.
            if (buffer != null && needParentUpdate) {
                OFDAnnotation parentAnn = mOFDViewCore.getOFDAnnotationByID(oldPageIndex, annot.getId());
                if (parentAnn == null) {
                    return;
                }
                HashMap<String, String> hashMap = parentAnn.getParameters();
                if (hashMap == null) {
                    hashMap = new HashMap<>();
                    parentAnn.setParameters(hashMap);
                }
                hashMap.put("signsid", buffer.toString());

                // 主对象更新svg为空
                int multiSign = Utils.getMapInt(hashMap, "multisign");
                // On the first multisign save the flag is set to "1", the parent's formatted text
                // is stored and its appearance is replaced by an empty path over its boundary.
                // Later saves only refresh signsid.
                if (multiSign == 0) {
                    hashMap.put("multisign", "1");
                    hashMap.put("formattext", Utils.getTextFragmentlist(annotationModel.getFragments
                            ()));
                    ArrayList<GraphicUnit> newUnit = new ArrayList<>();
                    PathUtils.getEmptyPath(parentAnn.getBoundary(), newUnit);
                    parentAnn.setAppearance(newUnit);
                }

                // The parent is always written directly to the document, whatever isNoRecovery
                // says.
                mOFDViewCore.getDocument().modifyAnnotation(oldPageIndex, parentAnn);
            }
            // One refresh with the parent's boundary covers all child changes.
            if (notify) {
                mOFDViewCore.updateBoundary(annot.getBoundary(), oldPageIndex, true, null);
            }
        } else {
            // A plain single annotation is modified in place.
            if (annotationModel.isNoRecovery()) {
                mOFDViewCore.getDocument().modifyAnnotation(oldPageIndex, annot);
                if (notify) {
                    mOFDViewCore.updateBoundary(annot.getBoundary(), oldPageIndex, true, null);
                }
            } else {
                mOFDViewCore.modifyAnnotation(oldPageIndex, annot, notify, null);
            }
        }
    }

    /**
     * For mode 7 the stored bitmap is reloaded, the page's eraser paths are drawn onto it, and the
     * result is re-registered or the annotation is deleted. Every mode then writes the annotation
     * directly to the document. It returns the annotation, or null on any failure or deletion.
     */
    protected OFDAnnotation savePenEraserAnnotation(AnnotationModel annotationModel) {
        int mode = annotationModel.getMode();
        if (mode == OFDView.MODE_PEN) {
            byte[] data = mOFDViewCore.getDocument().getResource(annotationModel.getResourceId());
            Bitmap bitmap = null;
            // Decoding skips the first 30 bytes of the resource data, so it needs more than 30
            // bytes.
            if (data != null && data.length > 30) {
                bitmap = BitmapFactory.decodeByteArray(data, 30, data.length - 30);
            }
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            // Decoded bitmaps are immutable, and Canvas needs a mutable one, hence the ARGB_8888
            // copy.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (bitmap != null && !bitmap.isRecycled()) {
                int pageIndex = annotationModel.getPage();
                List<EraserPath> eraserPathList = mOFDViewCore.getMapEraserPaths().get(pageIndex);
                if (eraserPathList != null) {
                    // A missing size entry for the page aborts with null, even though eraser paths
                    // exist.
                    float[] pagePixelWH = mOFDViewCore.getMapOptimalPagesWH().get(pageIndex);
                    if (pagePixelWH == null) {
                        return null;
                    }
                    OFDRectF eraserBound = annotationModel.getBoundary();
                    // The scales map the page-space boundary onto bitmap pixels, e.g. a 400 px
                    // bitmap over a boundary 200 wide gives xScale 2. Paths are scaled by the
                    // matrix, then the canvas translation moves (left,top) to pixel (0,0). With
                    // both scales at 2, a point at (left+10, top+5) lands at pixel (20,10).
                    float xScale = bitmap.getWidth() / eraserBound.width();
                    float yScale = bitmap.getHeight() / eraserBound.height();
                    Matrix matrix = new Matrix();
                    matrix.setScale(xScale, yScale);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.translate(-eraserBound.left * xScale, -eraserBound.top * yScale);

                    for (EraserPath eraserPath : eraserPathList) {
                        if (eraserPath != null && eraserPath.path != null) {
                            Path path = new Path(eraserPath.path);
                            path.transform(matrix);
                            // Stroke width is scaled by yScale only, and the core's shared eraser
                            // paint is changed for each path.
                            float width = eraserPath.width * yScale;
                            Paint paint = mOFDViewCore.getEraserPaint();
                            paint.setStrokeWidth(width);
                            canvas.drawPath(path, paint);
                        }
                    }
                }
                // An erased bitmap that ends up empty clears the resource id, unless the core
                // syncs with a PC client. That leads to deletion below. Otherwise the bitmap is
                // saved and registered, and any failure returns null with the old resource left on
                // the model.
                if (!mOFDViewCore.isSyncPcClient() && Utils.isBitmapEmpty(bitmap)) {
                    annotationModel.setResourceId(0L);
                    annotationModel.setImageMask(0L);
                } else {
                    File cacheDir = mOFDViewCore.getContext().getApplicationContext().getExternalCacheDir();
                    String fileName = cacheDir.getAbsolutePath() + "/pictureTmp/" + UUID.randomUUID().toString() + ".png";
                    String bitmapPath = Utils.saveBitmap(fileName, bitmap);
                    if (bitmapPath == null) {
                        return null;
                    }
                    if (!new File(bitmapPath).exists()) {
                        return null;
                    }
                    int resId = mOFDViewCore.addResource(bitmapPath);
                    if (resId == 0) {
                        return null;
                    }
                    annotationModel.setResourceId(resId);
                    annotationModel.setImageMask(0L);
                }

            }
            // With no resource left, the annotation is deleted from the document, and the
            // last-modify record is dropped only if the delete succeeded.
            if (annotationModel.getResourceId() == 0L) {
                if (mOFDViewCore.getDocument().deleteAnnotation(annotationModel.getPage(), annotationModel.getId())) {
                    mOFDViewCore.getRecoverManager().deleteLastModify(annotationModel.getId());
                }
                return null;
            }
        }

        // No state array is passed, so a precondition result cannot be reported from this path.
        OFDAnnotation annotation = getOFDAnnotation(annotationModel, null);
        if (annotation == null) {
            return null;
        }
        int pageIndex = annotationModel.getPage();

        // User info is stamped only outside admin mode for this mode.
        if (!mOFDViewCore.isAdminMode(mode)) {
            Utils.setUserInfo(mOFDViewCore, annotation);
        }
        // Only after a successful direct modify is the stored annotation read back, and the
        // recover manager either removes or updates its last-modify record, depending on PC-client
        // sync. The annotation is returned even if the modify failed.
        boolean modifyOk = mOFDViewCore.getDocument().modifyAnnotation(pageIndex, annotation);
        if (modifyOk) {
            annotationModel.setModify(false);
            OFDAnnotation oldAnnotation = mOFDViewCore.getOFDAnnotationByID(annotation.getPage(), annotation.getId());
            if (mOFDViewCore.isSyncPcClient()) {
                mOFDViewCore.getRecoverManager().removeLastModify(annotation.getId(), oldAnnotation);
            } else {
                mOFDViewCore.getRecoverManager().updateLastModify(annotation.getId(), oldAnnotation);
            }
        }
        return annotation;
    }

    /**
     * Passes true as the middle argument of the three-argument overload, which saveAreaAnnotation
     * calls with false.
     */
    private OFDAnnotation getOFDAnnotation(AnnotationModel annotationModel, int[] state) {
        return getOFDAnnotation(annotationModel, true, state);
    }

    /*
     * Converts an in-editor annotation model into an OFDAnnotation record. The model's mode picks an
     * annotation type and subtype, a boundary, and a map of string parameters. When requested, it also
     * builds a drawn appearance through PathUtils using the shared mOFDViewCore. A model flagged as
     * temp-changed supplies its temp page, boundary and theta instead of its committed ones. After the
     * mode switch, a common tail rejects a missing boundary, fills in a default appearance, passes the
     * boundary through a theta-based rotation helper, and copies id, remark, visibility, page,
     * parameters and user info onto the result. Some modes write back into the model, so a call
     * changes more than its return value.
     */


    /**
     * 根据注解模型生成 OFDAnnotation，不支持的模式返回 null。
     *
     * @param path 是否包含轨迹
     * @param indexs 生成轨迹时使用的元素下标，首个为 -1 时返回 null
     */
    private OFDAnnotation getOFDAnnotation(AnnotationModel targetModel, boolean path, int[] indexs) {
        // Every later decision keys on this value; a mode with no case below reaches default and
        // returns null before any parameter or boundary is used.
        int mode = targetModel.getMode();
        // The page written onto the result follows the same temp-change flag as the boundary and
        // theta chosen just below, so a pending move reports its temporary page.
        int pageIndex = targetModel.isTempChange() ? targetModel.getTempPage() : targetModel.getPage() ;
        String subtype = "";

        OFDRectF mTempBoundary = null;
        List<GraphicUnit> mTempAppearance = null;
        double mTempTheta = 0d;
        // All parameter values are strings; numbers and booleans go through String.valueOf, so
        // true becomes "true" and a theta of 30.0 becomes "30.0".
        HashMap<String, String> mParameters = new HashMap<>();
        String mTempType = "";
        if (targetModel.isTempChange()) {
            mTempBoundary = targetModel.getTemBoundary();
            mTempTheta = targetModel.getTempTheta();
        } else {
            mTempBoundary = targetModel.getBoundary();
            mTempTheta = targetModel.getTheta();
        }

        switch (mode) {
            // Modes 7 and 41 fall through to one branch and yield the same Stamp/Pencil record;
            // Vertices is computed from the boundary chosen above, so it reflects the temp
            // boundary whenever a temp change is pending.
            case OFDView.MODE_PEN:
            case OFDView.MODE_IMMERSE_WRITE:
                mTempType = "Stamp";
                subtype = "Pencil";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case OFDView.MODE_PEN_SVG:
                mTempType = "Path";
                subtype = "Pencil";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case OFDView.MODE_RECTANGLE:
                mTempType = "Path";
                subtype = "Rectangle";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("shape", "0");
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case OFDView.MODE_OVAL:
                mTempType = "Path";
                subtype = "Oval";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("shape", "1");
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case OFDView.MODE_LINE:
                mTempType = "Path";
                subtype = "Line";
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                // Line and arrow modes build their appearance here whether or not path is set, so
                // the fallback after the switch does not build a second one; Vertices was already
                // taken from the earlier boundary, and only after that is the boundary replaced by
                // getTemBoundary, regardless of the temp-change flag.
                mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
                mTempBoundary = targetModel.getTemBoundary();
                break;
            case OFDView.MODE_ARROW:
                mTempType = "Path";
                subtype = "Arrow";
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                // The arrow type is stored as its integer text, for example 2 becomes "2".
                mParameters.put("arrowType", String.valueOf(targetModel.getArrowType()));
                mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
                mTempBoundary = targetModel.getTemBoundary();
                break;
            case OFDView.MODE_HIGH_LIGHT:
                subtype = "Highlight";
                mTempType = "Highlight";
                // Text-markup modes take their boundary from getTextAnnotBoundary rather than from
                // the model's rectangle, and they add no parameters of their own.
                mTempBoundary = getTextAnnotBoundary(targetModel);
                break;

            case OFDView.MODE_UNDER_LINE:
                subtype = "Underline";
                mTempType = "Underline";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                break;
            case OFDView.MODE_DELETE_LINE:
                subtype = "Strikeout";
                mTempType = "Strikeout";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                break;
            case OFDView.MODE_WAVE_LINE:
                subtype = "Squiggly";
                mTempType = "Squiggly";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                break;
            case OFDView.MODE_SIGN_PIC:
                // Mode 30 sets only the Stamp type with an empty subtype and keeps the boundary
                // chosen at the top; any appearance comes from the fallback after the switch.
                subtype = "";
                mTempType = "Stamp";
                break;
            case OFDView.MODE_REVISE_RECT_HIGH_LIGHT:
                subtype = "RectHighlight";
                mTempType = "Highlight";
                StringBuffer rectBuffer = new StringBuffer();
                // The key point sits half a unit beyond the lower-right corner: right 100 and
                // bottom 50 give "100.5 50.5".
                rectBuffer.append(mTempBoundary.right + 0.5f).append(" ").append(mTempBoundary.bottom + 0.5f);
                //框选高亮关键点
                mParameters.put("keyPoint", rectBuffer.toString());
                // The hide flag is stored as "true" or "false".
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                break;

            case OFDView.MODE_AREA_TEXT:
                mParameters.put("showuserinfo", String.valueOf(targetModel.getShowuserinfo()));
                boolean stroke1 = targetModel.isStroke(null);
                int frameColor1 = targetModel.getBgColor(null);
                mParameters.put("linespacing", "" + targetModel.getLinespacing());
                mParameters.put("signpicSingleline", String.valueOf(targetModel.isSignSingleLine()));
                mParameters.put("text", targetModel.getTextContent());
                mParameters.put("transparent", "0"); //透明度
                mParameters.put("stroke", String.valueOf(stroke1));
                mParameters.put("horizontalalignment", targetModel.getHorizontAlalignment());
                mParameters.put("verticalalignment", targetModel.getVerticalAlignment());
                mParameters.put("framestyle", "0");
                mParameters.put("fixsize", String.valueOf(targetModel.getFixSize()));
                mParameters.put("fixposition", String.valueOf(targetModel.getFixPosition()));
                mParameters.put("multisign", String.valueOf(targetModel.getMultisign()));
                mParameters.put("framewidth", "0");
                // Colors are written as #AARRGGBB in lowercase hex from the background color;
                // opaque red (0xFFFF0000) becomes "#ffff0000".
                mParameters.put("framecolor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(frameColor1),
                        Color.red(frameColor1),
                        Color.green(frameColor1),
                        Color.blue(frameColor1)));
                subtype = "FreeText";
                mTempType = "Stamp";
                // This appearance is built only when path is requested; with path false the record
                // carries parameters and boundary only.
                if (path) {
                    mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
                }
                break;
            case OFDView.MODE_INSERT_TEXT:
            case OFDView.MODE_EQUAL_SCALE_TEXT:
                int signFrameColor = targetModel.getBgColor(null);
                mParameters.put("text", targetModel.getTextContent());
                mParameters.put("transparent", "0"); //透明度
                mParameters.put("stroke", String.valueOf(targetModel.isStroke(null)));
                // Mode 39 always records scaleText with the model's scale ratio, while mode 27
                // records "freedom" only when the model's text mode is 0 and an empty string
                // otherwise.
                if (mode == OFDView.MODE_EQUAL_SCALE_TEXT) {
                    mParameters.put("textmode", "scaleText");
                    mParameters.put("scaleratio", String.valueOf(targetModel.getScaleRatio()));
                } else {
                    // The text mode is read here before it is reset to 1 at the end of this case,
                    // so the first conversion of a mode-27 model can record "freedom", while any
                    // later conversion of the same model records an empty string.
                    mParameters.put("textmode", targetModel.getTextMode() == 0 ? "freedom" : "");
                }
                mParameters.put("signName", Utils.getStringWithoutNull(targetModel.getSignName()));
                //设置签章字体大小
                mParameters.put("signFontSize", String.valueOf(targetModel.getSignFontSize()));
                mParameters.put("signType", Utils.getStringWithoutNull(targetModel.getSignType()));
                mParameters.put("signTime", Utils.getStringWithoutNull(targetModel.getSignTime()));
                //签名的ResourceID
                mParameters.put("signResourceId", String.valueOf(targetModel.getSignResId()));
                mParameters.put("fixsize", String.valueOf(targetModel.getFixSize()));
                mParameters.put("showuserinfo", String.valueOf(targetModel.getShowuserinfo()));
                mParameters.put("textPaddingVertical", String.valueOf(targetModel.getTextPaddingVertical()));
                mParameters.put("signIndent", String.valueOf(targetModel.getSignIndent()));
                mParameters.put("signAfterIndent", String.valueOf(targetModel.getSignAfterIndent()));

                int signFontColor = targetModel.getSignFontColor();
                //签名字体颜色
                mParameters.put("signFontColor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(signFontColor),
                        Color.red(signFontColor),
                        Color.green(signFontColor),
                        Color.blue(signFontColor)));
                mParameters.put("fixposition", String.valueOf(targetModel.getFixPosition()));
                RectF signImageRectF = targetModel.getSignRectF();
                if (null != signImageRectF) {
                    // Unlike itemrect further down, this string carries width and height rather
                    // than right and bottom: left 10, top 20, right 110, bottom 70 give
                    // "10.0,20.0,100.0,50.0".
                    mParameters.put("signImageBoundary", signImageRectF.left + "," + signImageRectF.top + "," + signImageRectF.width() + "," + signImageRectF.height());
                }
                //签名行间距
                mParameters.put("linespacing", "" + targetModel.getLinespacing());
                mParameters.put("signpicSingleline", String.valueOf(targetModel.isSignSingleLine()));
                mParameters.put("horizontalalignment", targetModel.getHorizontAlalignment());
                mParameters.put("verticalalignment", targetModel.getVerticalAlignment());
                mParameters.put("framestyle", "0");
                //签章图形边框默认为0
                mParameters.put("framewidth", "0");
                // The frame color comes from the background color, while framewidth is always "0"
                // for these modes.
                mParameters.put("framecolor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(signFrameColor),
                        Color.red(signFrameColor),
                        Color.green(signFrameColor),
                        Color.blue(signFrameColor)));
                mTempType = "Stamp";
                subtype = "FreeText";
                if (path) {
                    // This overload also receives indexs, the element indices used when building
                    // the path.
                    mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel, indexs);
                    // The check runs after createPath, so a -1 in the first slot makes the whole
                    // conversion return null, whether it was there before the call or was placed
                    // by it; a null or empty array never triggers it.
                    if(indexs != null && indexs.length > 0 && indexs[0] == -1){
                        return null;
                    }
                }
                // As with lines and arrows, the boundary is replaced by the temp boundary after
                // the appearance is built, whatever the temp-change flag says.
                mTempBoundary = targetModel.getTemBoundary();
                // Writes back into the model, which affects later conversions as described for the
                // textmode parameter above.
                targetModel.setTextMode(1);
                break;
            case OFDView.MODE_NOTE_BOX:
                subtype = "NoteBox";
                mTempType = "Stamp";
                mParameters.put("text", targetModel.getTextContent());
                mParameters.put("linespacing", "" + targetModel.getLinespacing());
                mParameters.put("signpicSingleline", String.valueOf(targetModel.isSignSingleLine()));
                mParameters.put("transparent", "0"); //透明度
                mParameters.put("stroke", String.valueOf(targetModel.isStroke(null)));
                mParameters.put("textmode", targetModel.getTextMode() == 0 ? "freedom" : "");
                mParameters.put("showuserinfo", String.valueOf(targetModel.getShowuserinfo()));
                mParameters.put("horizontalalignment", targetModel.getHorizontAlalignment());
                mParameters.put("verticalalignment", targetModel.getVerticalAlignment());
                mParameters.put("framestyle", "0");
                // NoteBox takes frame width and frame color from the model's own frame settings,
                // whereas modes 27, 33 and 39 fix framewidth at "0" and color the frame from the
                // background color.
                mParameters.put("framewidth", String.valueOf(targetModel.getFramewidth()));
                int frameColor = targetModel.getFrameColor();
                mParameters.put("framecolor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(frameColor),
                        Color.red(frameColor),
                        Color.green(frameColor),
                        Color.blue(frameColor)));
                if (path) {
                    mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
                }
                // Vertices for this mode comes from the whole model via getNoteVertices, not from
                // the boundary, and is added after the appearance is built.
                mParameters.put("Vertices", Utils.getNoteVertices(targetModel));
                mTempBoundary = targetModel.getTemBoundary();
                break;
            case OFDView.MODE_STAMP:
                subtype = "Chapter";
                mTempType = "Stamp";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                // Stamp type is stored as given, and the stamp index goes through string
                // concatenation, so 3 becomes "3".
                mParameters.put("stampType", targetModel.getStampType());
                mParameters.put("stampIndex", "" + targetModel.getStampIndex());
                break;
            case OFDView.MODE_RECT_PEN:
                subtype = "SignName";
                mTempType = "Stamp";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case OFDView.MODE_INSERT_PIC:
                subtype = "Picture";
                mTempType = "Stamp";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                // The horizontal and vertical flip states are stored as "true"/"false" pairs
                // alongside theta and Vertices.
                mParameters.put("flipHorizontal", String.valueOf(targetModel.isHorizontalRotate()));
                mParameters.put("flipVertical", String.valueOf(targetModel.isVerticalRotate()));
                break;

            case OFDView.MODE_SIGN_NAME:
                // Mode 29 produces exactly the same record shape as mode 25.
                subtype = "SignName";
                mTempType = "Stamp";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case OFDView.MODE_STAMP_PIC:
                subtype = "Stamp";
                mTempType = "Stamp";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case OFDView.MODE_NOTE_PEN: //便签
                subtype = "StickyNote";
                mTempType = "Stamp";
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                // The Boundary parameter always comes from the committed boundary through
                // stickyBoundaryToStr, even when Vertices was built from a temp boundary.
                mParameters.put("NoteType", "HandWritten");
                mParameters.put("ResourceId", "" + targetModel.getStickyResourceId());
                mParameters.put("Boundary", Utils.stickyBoundaryToStr(targetModel.getBoundary()));
                break;
            case OFDView.MODE_NOTE_TEXT: //便签
                subtype = "StickyNote";
                mTempType = "Stamp";
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                mParameters.put("NoteType", "TextInput");
                // Copies the typed text into the model's remark before setRemark on the result
                // reads getRemark further down, so a text-input sticky note carries its content as
                // the annotation remark.
                targetModel.setRemark(targetModel.getTextContent());
                mParameters.put("Boundary", Utils.stickyBoundaryToStr(targetModel.getBoundary()));
                if (path) {
                    mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
                }
                break;
            case OFDView.MODE_SWAP_ADJOIN:
                subtype = "Exchange";
                mTempType = "Path";
                mParameters.put("exsubtype", "exchange");
                // With no operate points the Vertices key is left out entirely rather than written
                // empty.
                if (targetModel.getOperatePoints() != null) {
                    StringBuffer buffer = new StringBuffer();
                    for (PointF point : targetModel.getOperatePoints()) {
                        // Points are written as space-separated x y pairs with a trailing space:
                        // (1,2) and (3,4) give "1.0 2.0 3.0 4.0 ".
                        buffer.append(point.x).append(" ");
                        buffer.append(point.y).append(" ");
                    }
                    mParameters.put("Vertices", buffer.toString());
                }
                break;
            case OFDView.MODE_SWAP_NO_ADJOIN:
                subtype = "Exchange";
                mTempType = "Path";
                mParameters.put("exsubtype", "nolinkexchange");
                if (targetModel.getOperatePoints() != null) {
                    StringBuffer buffer = new StringBuffer();
                    for (PointF point : targetModel.getOperatePoints()) {
                        buffer.append(point.x).append(" ");
                        buffer.append(point.y).append(" ");
                    }
                    mParameters.put("Vertices", buffer.toString());
                }
                break;
            case OFDView.MODE_REPLACE:
                // Matrix, ratio and size are looked up by the committed page, not by the temp page
                // chosen at the top.
                Matrix matrix = mOFDViewCore.getMatrix(targetModel.getPage());
                float ratio2 = mOFDViewCore.getPageRadio(targetModel.getPage());
                float[] wh = mOFDViewCore.getPageWH(targetModel.getPage());
                if (wh != null) {
                    // drawText runs only when the page size is known, and it runs before the
                    // remark font values and points are read below.
                    StetchManager.drawText(targetModel, null, matrix, ratio2, wh);
                }
                subtype = "Replace";
                mTempType = "Path";
                mParameters.put("remarkfontsize", String.valueOf(targetModel.getRemarkFontsize()));
                mParameters.put("remarkfontname", targetModel.getRemarkFontname());
                mParameters.put("remarkfontbold", String.valueOf(targetModel.isRemarkFontbold()));
                mParameters.put("remarkfontitaly", String.valueOf(targetModel.isRemarkFontitaly()));
                int cFontColor = targetModel.getRemarkFontcolor();
                // The remark font color uses the same #AARRGGBB form; black (0xFF000000) becomes
                // "#ff000000".
                mParameters.put("remarkfontcolor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(cFontColor),
                        Color.red(cFontColor),
                        Color.green(cFontColor),
                        Color.blue(cFontColor)));
                // Both operate points and key point must be present; if either is null, keyPoint,
                // Vertices and itemrect are all omitted.
                if (targetModel.getOperatePoints() != null && targetModel.getKeyPoint() != null) {
                    mParameters.put("keyPoint", targetModel.getKeyPoint().x + " " + targetModel.getKeyPoint().y);
                    StringBuffer buffer = new StringBuffer();
                    for (PointF point : targetModel.getOperatePoints()) {
                        buffer.append(point.x).append(" ");
                        buffer.append(point.y).append(" ");
                    }
                    mParameters.put("Vertices", buffer.toString());
                    //当前注解框
                    OFDRectF rectF = targetModel.getNoteBoundary();
                    if (rectF != null) {
                        StringBuffer bufferRect = new StringBuffer();
                        // itemrect is written as left,top,right,bottom: left 5, top 6, right 50,
                        // bottom 16 give "5.0,6.0,50.0,16.0".
                        bufferRect.append(rectF.left).append(",");
                        bufferRect.append(rectF.top).append(",");
                        bufferRect.append(rectF.right).append(",");
                        bufferRect.append(rectF.bottom);
                        mParameters.put("itemrect", bufferRect.toString());
                    }
                }

                //原文字取第一个
                List<OFDText> ofdTexts = targetModel.getOfdTexts();
                // Only the first text is recorded as pretext; with a null or empty list no pretext
                // key is written.
                if (ofdTexts != null && ofdTexts.size() > 0) {
                    mParameters.put("pretext", ofdTexts.get(0).getText());
                }
                break;
            case OFDView.MODE_INSERT:
                Matrix lineMatrix = mOFDViewCore.getMatrix(targetModel.getPage());
                float lineRatio = mOFDViewCore.getPageRadio(targetModel.getPage());
                float[] lineWh = mOFDViewCore.getPageWH(targetModel.getPage());
                if (lineWh != null) {
                    // Same sequence as mode 48, but this mode records no pretext.
                    StetchManager.drawText(targetModel, null, lineMatrix, lineRatio, lineWh);
                }
                subtype = "InsertLine";
                mTempType = "Path";
                mParameters.put("remarkfontsize", String.valueOf(targetModel.getRemarkFontsize()));
                mParameters.put("remarkfontname", targetModel.getRemarkFontname());
                mParameters.put("remarkfontbold", String.valueOf(targetModel.isRemarkFontbold()));
                mParameters.put("remarkfontitaly", String.valueOf(targetModel.isRemarkFontitaly()));
                int fontColor = targetModel.getRemarkFontcolor();
                mParameters.put("remarkfontcolor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(fontColor),
                        Color.red(fontColor),
                        Color.green(fontColor),
                        Color.blue(fontColor)));
                if (targetModel.getOperatePoints() != null && targetModel.getKeyPoint() != null) {
                    mParameters.put("keyPoint", targetModel.getKeyPoint().x + " " + targetModel.getKeyPoint().y);
                    StringBuffer buffer = new StringBuffer();
                    for (PointF point : targetModel.getOperatePoints()) {
                        buffer.append(point.x).append(" ");
                        buffer.append(point.y).append(" ");
                    }
                    mParameters.put("Vertices", buffer.toString());
                    //当前注解框
                    OFDRectF rectF = targetModel.getNoteBoundary();
                    if (rectF != null) {
                        StringBuffer bufferRect = new StringBuffer();
                        bufferRect.append(rectF.left).append(",");
                        bufferRect.append(rectF.top).append(",");
                        bufferRect.append(rectF.right).append(",");
                        bufferRect.append(rectF.bottom);
                        mParameters.put("itemrect", bufferRect.toString());
                    }
                }
                break;
            case OFDView.MODE_REVISE_MOVE_OUT:
                subtype = "Movedout";
                mTempType = "Path";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                // Assigned here before use, since the value from case 48 is not available on this
                // path.
                ofdTexts = targetModel.getOfdTexts();
                if (ofdTexts != null && ofdTexts.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    // The key point is taken from the last text's boundary, half a unit past its
                    // lower-right corner: right 40 and bottom 12 give "40.5 12.5".
                    OFDRectF rectF = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
                    mParameters.put("keyPoint", buffer.append(rectF.right + 0.5f).append(" ").append(rectF.bottom + 0.5f).toString());
                }
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                // The model's index is stored as text alongside the hide flag.
                mParameters.put("index", String.valueOf(targetModel.getIndex()));
                break;
            case OFDView.MODE_REVISE_MOVE_IN:
                subtype = "MovedIn";
                mTempType = "Path";
                mTempBoundary = targetModel.getBoundary();
                StringBuffer moveInBuffer = new StringBuffer();
                // The key point sits a quarter unit inside the committed boundary's lower-right
                // corner: right 10 and bottom 20 give "9.75 19.75".
                moveInBuffer.append(mTempBoundary.right - 0.25d).append(" ").append(mTempBoundary.bottom - 0.25d);
                mParameters.put("keyPoint", moveInBuffer.toString());
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                mParameters.put("index", String.valueOf(targetModel.getIndex()));
                // The connect id is stored as text so the moved-in record can be matched with its
                // counterpart by that value.
                mParameters.put("ConnectID", String.valueOf(targetModel.getConnectID()));
                break;
            case OFDView.MODE_REVISE_HIGH_LIGHT:
                subtype = "AddRevisions";
                mTempType = "Highlight";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                ofdTexts = targetModel.getOfdTexts();
                if (ofdTexts != null && ofdTexts.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    OFDRectF rectF = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
                    // Same last-text key point rule as mode 21, but no index is stored.
                    mParameters.put("keyPoint", buffer.append(rectF.right + 0.5f).append(" ").append(rectF.bottom + 0.5f).toString());
                }
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                break;
            case OFDView.MODE_REVISE_DELETE_LINE:
                subtype = "DelRevisions";
                mTempType = "Strikeout";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                //获取关键点
                ofdTexts = targetModel.getOfdTexts();
                if (ofdTexts != null && ofdTexts.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    OFDRectF rectF = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
                    // Same last-text key point rule, paired with the Strikeout type.
                    mParameters.put("keyPoint", buffer.append(rectF.right + 0.5f).append(" ").append(rectF.bottom + 0.5f).toString());
                }
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                break;
            case OFDView.MODE_REVISE_REPLACE:
                subtype = "Replace";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                mTempType = "Strikeout";
                ofdTexts = targetModel.getOfdTexts();
                if (ofdTexts != null && ofdTexts.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    OFDRectF rectF = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
                    // This key point has no horizontal offset and drops 1.5 below the last text:
                    // right 40 and bottom 12 give "40.0 13.5".
                    mParameters.put("keyPoint", buffer.append(rectF.right).append(" ").append(rectF.bottom + 1.5f).toString());
                }
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                break;
            case OFDView.MODE_REVISE_INSERT:
                subtype = "InsertLine";
                mTempType = "Path";
                mTempBoundary = targetModel.getBoundary();
                StringBuffer insertBuffer = new StringBuffer();
                // Same quarter-unit inset as mode 22, computed from the committed boundary.
                insertBuffer.append(mTempBoundary.right - 0.25d).append(" ").append(mTempBoundary.bottom - 0.25d);
                mParameters.put("keyPoint", insertBuffer.toString());
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                break;
            case OFDView.MODE_LINK:
                // Link records keep an empty subtype and add no parameters.
                mTempType = "Link";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                break;
            default:
                return null;
        }

        // When an appearance is wanted, a missing boundary aborts the conversion with null rather
        // than producing a record without one.
        if (path && mTempBoundary == null) {
            return null;
        }

        // Modes that did not build an appearance in their case get the default createPath result
        // here; this runs only when path is set.
        if (mTempAppearance == null && path) {
            mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
        }

        if (path) {
            // The boundary is passed with theta to getMinOFDRectRotate only when path is set; when
            // path is false the boundary stays as chosen in the switch.
            mTempBoundary = Utils.getMinOFDRectRotate(mTempBoundary, mTempTheta);
            if (targetModel.getNewFragments() != null) {
                // formattext is added only when the model has new fragments and only on the path
                // branch.
                mParameters.put("formattext", Utils.getTextFragmentlist(targetModel));
            }
        }
        if (mode == OFDView.MODE_NOTE_PEN) {
            // The sticky note's minimum size is taken from the computed boundary, after the
            // rotation step when path is set, even though the record itself uses the folded
            // boundary below.
            targetModel.setMinWidth(mTempBoundary.width());
            targetModel.setMinHeight(mTempBoundary.height());
        }
        // TextUtils.isEmpty treats null and zero-length alike, so the name key appears only for a
        // model that has a non-empty name id.
        if (!TextUtils.isEmpty(targetModel.getNameID())) {
            mParameters.put("name", targetModel.getNameID());
        }
        OFDAnnotation ofdAnnotation = new OFDAnnotation();
        // The record takes the model's id and current remark, which for mode 51 was just
        // overwritten with the text content.
        ofdAnnotation.setId(targetModel.getId());
        ofdAnnotation.setType(mTempType);
        ofdAnnotation.setRemark(targetModel.getRemark());
        ofdAnnotation.setSubtype(subtype);
        //便签使用折叠后的边界
        if (mode != OFDView.MODE_NOTE_TEXT &&
                mode != OFDView.MODE_NOTE_PEN) {
            // Every mode other than 50 and 51 stores the boundary computed above.
            ofdAnnotation.setBoundary(mTempBoundary);
        } else {
            // A new OFDRectF is built from the folded boundary rather than storing that object
            // directly.
            ofdAnnotation.setBoundary(new OFDRectF(targetModel.getStickyFoldBoundary()));
        }
        ofdAnnotation.setVisible(targetModel.isVisible());
        // The page is the one chosen at the top, so a temp-changed model is recorded on its temp
        // page.
        ofdAnnotation.setPage(pageIndex);
        ofdAnnotation.setParameters(mParameters);
        if (path) {
            // The appearance is attached only when path is set; without it the record has
            // parameters and boundary only.
            ofdAnnotation.setAppearance((ArrayList<GraphicUnit>) mTempAppearance);
        }
        // User info is applied after all other fields are set, just before the record is returned.
        Utils.setUserInfo(targetModel, ofdAnnotation);
        return ofdAnnotation;
    }

    /*
     * Draws overlay graphics for a paged document view onto an Android Canvas: a magnifier lens, a
     * rotation-angle dial, indicator lines and triangles that tie annotations to a fixed x beside the
     * page, a reading underline, search-hit and semantic-region highlights, and several arrow styles
     * for line annotations. Almost every routine builds a Path in page units, optionally shifts it by
     * the page's content-box origin, then maps it to canvas space with the per-page Matrix from
     * mOFDViewCore before drawing. mOFDViewCore is the shared source of scroll offsets, page sizes,
     * matrices, colors and the revise paints, so it must be non-null before any draw call. The arrow
     * routines get their paint, boundary and page number together from Utils.getPaintAndBoundary, with
     * mPaint as the base paint.
     */


    // 根据文字区域计算文字类批注的边界，并写回批注
    private OFDRectF getTextAnnotBoundary(AnnotationModel annotationModel) {
        // For the text-based modes listed below, returns the union of the annotation's text
        // rectangles padded slightly and stores it back as the annotation's boundary; every other
        // mode just gets its stored boundary. A null or empty text list returns null without
        // touching the model.
        int annotMode = annotationModel.getMode();
        if ((annotMode >= 1 && annotMode <= 4) || annotMode == OFDView.MODE_REPLACE || annotMode == OFDView.MODE_SWAP_ADJOIN || annotMode == OFDView.MODE_SWAP_NO_ADJOIN || annotMode == OFDView.MODE_REVISE_HIGH_LIGHT || annotMode == OFDView.MODE_REVISE_DELETE_LINE || annotMode == OFDView.MODE_REVISE_REPLACE || annotMode == OFDView.MODE_REVISE_MOVE_OUT || annotMode == OFDView.MODE_LINK) {
            List<OFDText> ofdTexts = annotationModel.getOfdTexts();
            if (ofdTexts == null || ofdTexts.size() <= 0) {
                return null;
            }
            RectF rectF;
            Path path = null;
            rectF = new RectF();
            // Rectangles are collected into one Path only so computeBounds can union them; a null
            // boundary from the converter is skipped, and if every one is null the path stays null
            // and the stored boundary is returned.
            for (int i = 0; i < ofdTexts.size(); i++) {
                // 一段一段 连接在一起
                RectF textRectF = Utils.ofdRectToRectf(ofdTexts.get(i).getBoundary());

                if (textRectF != null) {
                    // Mode 20 adds 5 * 0.35 = 1.75 units below the last text rectangle only.
                    if (i == ofdTexts.size() - 1 && annotMode == OFDView.MODE_REVISE_REPLACE) {
                        // 最后一个文字的底部补一点
                        textRectF.bottom += 5 * 0.35f;
                    }

                    if (path == null) {
                        path = new Path();
                    }
                    path.addRect(textRectF, Path.Direction.CCW);
                }
            }

            if (path != null) {
                // Example: one text rect (10,20,110,40) in mode 1 with width 2 gives
                // (9.5,19.5,110.5,41.5); in mode 4 or 21 the bottom would be 40 + 2.5 = 42.5
                // whatever the width.
                path.computeBounds(rectF, true);

                // 四周各扩大 0.5
                rectF.left -= 0.5f;
                rectF.top -= 0.5f;
                rectF.right += 0.5f;
                if (annotMode == OFDView.MODE_WAVE_LINE || annotMode == OFDView.MODE_REVISE_MOVE_OUT) {
                    rectF.bottom = rectF.bottom + 0.5f + 2f;
                } else {
                    // 其他按线宽的一半扩展
                    rectF.bottom = rectF.bottom + 0.5f + annotationModel.getWidth() / 2.0f;
                }
                OFDRectF ofdRectF = new OFDRectF(rectF);

                // The model's boundary is overwritten each time, but the result is always
                // recomputed from the texts, so repeated calls do not keep growing it.
                annotationModel.setBoundary(ofdRectF);
                return ofdRectF;
            }
        }

        return annotationModel.getBoundary();
    }

    /******************************************* 放大镜相关 ************************************************/

    /**
     * 画放大镜里面的位图
     *
     * @param canvas
     * @param magnifierModel
     */
    protected void drawMagnifierBitmap(Canvas canvas, MagnifierModel magnifierModel) {
        // The frame center is the touch point minus the current scroll offsets, lifted by 2 *
        // radius; for example touch y 500 with scroll offset 0 and radius 80 puts the center at y
        // 340.
        mMagnifierFramePath.reset();
        float x = magnifierModel.getX() - mOFDViewCore.getCurrentXOffset();
        float y = magnifierModel.getY() - mOFDViewCore.getCurrentYOffset();
        float y1 = y - 2 * mMagnifierRadius;
        mMagnifierFramePath.addCircle(x, y1, mMagnifierRadius, Path.Direction.CW);
        canvas.drawPath(mMagnifierFramePath, mMagnifierPaint);
        // The translate pair moves mMagnifierPath's origin to the top-left of the lens square for
        // clipPath and then undoes it; the clip itself is not undone, so it remains on the canvas
        // after this method returns.
        canvas.translate(x - mMagnifierRadius, y1 - mMagnifierRadius);
        canvas.clipPath(mMagnifierPath);
        canvas.translate(-x + mMagnifierRadius, -y1 + mMagnifierRadius);

        // 位图
        Bitmap bitmap = magnifierModel.getMagnifierBitmap();

        // The bitmap's top-left goes to that same square corner, so a bitmap 2 * radius wide lines
        // up with the clipped circle.
        canvas.drawBitmap(bitmap, x - mMagnifierRadius, y1 - mMagnifierRadius, null);
    }

    /****************************************** 旋转度数 相关 ************************************************/

    public void drawRotateDegree(Canvas canvas, RotateDegreeModel model) {
        // Draws a ring between radii 160 and 200 around (ox, oy), an arc along the outer ring for
        // the model's theta, and the angle in whole degrees at the center.
        float ox = model.getX();
        float oy = model.getY();
        float circleStrokeWidth = mRotateCirclePaint.getStrokeWidth();
        float arcStrokeWidth = mRotateArcPaint.getStrokeWidth();

        Path path = new Path();
        path.addCircle(ox, oy, 200, Path.Direction.CW);
        path.addCircle(ox, oy, 160, Path.Direction.CW);
        canvas.drawPath(path, mRotateCirclePaint);

        float halfCircleStroke = circleStrokeWidth / 2.0f;
        float halfArcStroke = arcStrokeWidth / 2.0f;
        // The arc radius is 200 + halfCircleStroke - halfArcStroke so its outer edge meets the
        // ring's outer stroke edge; with a 4 px ring stroke and a 10 px arc stroke the radius is
        // 197 and both outer edges sit at 202.
        RectF rectF = new RectF(
                ox - 200 - halfCircleStroke + halfArcStroke,
                oy - 200 - halfCircleStroke + halfArcStroke,
                ox + 200 + halfCircleStroke - halfArcStroke,
                200 + oy + halfCircleStroke - halfArcStroke
        );

        float angle = (float) Math.toDegrees(model.getTheta());
        // Start angle -90 is 12 o'clock and Android sweeps positive angles clockwise, so theta of
        // pi/2 draws a quarter arc to 3 o'clock and a negative theta goes counterclockwise.
        canvas.drawArc(rectF, -90, angle, false, mRotateArcPaint);

        // The cast truncates toward zero, so 45.9 shows as 45° and -30.6 as -30°.
        String tip = (int)angle + "°";
        Paint.FontMetrics fontMetrics = mRotateTextPaint.getFontMetrics();
        float stringTextWidth = mRotateTextPaint.measureText(tip);
        // The label is centered horizontally by its measured width, and its baseline sits half the
        // font's top-to-bottom height below the center.
        canvas.drawText(tip, ox - stringTextWidth / 2, oy + (fontMetrics.bottom - fontMetrics.top) / 2, mRotateTextPaint);
    }

    /**
     * 画批注和印章的方向指示器
     *
     * @param canvas
     */
    public void drawReviseLine(Canvas canvas) {
        // For each annotation or seal with a key point, draws a line or a line plus triangle from
        // the key point to the x held in rectLeft; entries that are null, hidden, lack a key point
        // or already have a note boundary are skipped.
        List<AnnotationModel> annotationModelList = mOFDViewCore.getReviseAnnotationList();

        if (annotationModelList != null) {
            for (int i = 0; i < annotationModelList.size(); i++) { //遍历所有批注与印章
                AnnotationModel annotationModel = annotationModelList.get(i);
                if (annotationModel == null || annotationModel.getKeyPoint() == null || annotationModel.isHide() || annotationModel.getNoteBoundary() != null) {
                    continue;
                }

                int page = annotationModel.getPage();
                float[] pageWH = mOFDViewCore.getMapOptimalPagesWH().get(page);
                if (pageWH == null) {
                    // A missing page size returns from the whole method, so the rest of the list
                    // is not drawn in this pass.
                    return;
                }
                float rectLeft; // 指示线的起点 x
                // rectLeft is the page gap plus the page width scaled to the current zoom; in
                // horizontal swipe mode the page's left offset from getHorizontalPageLeft is added
                // as well.
                if (mOFDViewCore.isSwipeVertical()) {
                    rectLeft = mOFDViewCore.calculateGabW(page, true) + mOFDViewCore.toCurrentScale(pageWH[0]);
                } else {
                    rectLeft = mOFDViewCore.getHorizontalPageLeft(page) + mOFDViewCore.calculateGabW(page, true) + mOFDViewCore.toCurrentScale(pageWH[0]);
                }
                //三角形长 15，半宽 7
                int mode = annotationModel.getMode();
                // The annotation returned by getConnectAnnotationModel is drawn with the alternate
                // line and triangle paints.
                boolean isConnectAnnot = annotationModel.equals(mOFDViewCore.getConnectAnnotationModel());

                //注意会对坐标进行修改，不能用原来的值，所以设置备份point进行绘制。
                PointF keyPoint = new PointF();
                keyPoint.x = annotationModel.getKeyPoint().x;
                keyPoint.y = annotationModel.getKeyPoint().y;

                // 两种模式
                if (mode == OFDView.MODE_REVISE_INSERT || mode == OFDView.MODE_REVISE_REPLACE || mode == OFDView.MODE_REVISE_MOVE_IN) { // 1.长虚线
                    drawDottedLine(canvas, page, pageWH[0], keyPoint, isConnectAnnot);
                } else { // 其他
                    if (mOFDViewCore.isContentBox()) {
                        PageWH pageWH1 = mOFDViewCore.getPageInfoMap().get(page);
                        if (pageWH1 != null) {
                            keyPoint.offset(-pageWH1.getContentBox().left, -pageWH1.getContentBox().top);
                        }
                    }

                    float[] zoomXYPage = mOFDViewCore.getZoomXYPage(page, keyPoint.x, keyPoint.y);
                    if (zoomXYPage != null) {
                        // A null result from getZoomXYPage skips this entry; 15 and 7 are passed
                        // as refWidth and refHeight.
                        drawTria(canvas, rectLeft, zoomXYPage, 15, 7, isConnectAnnot);
                    }
                }
            }
        }
    }

    // 画长虚线
    protected void drawDottedLine(Canvas canvas, int page, float pageW, PointF keyPoint, boolean isConnectAnnot) {
        // The line runs horizontally at the key point's y from x = pageW to the key point, both in
        // page units, so it is built before the page matrix maps it to canvas space.
        Path path = new Path();
        path.moveTo(pageW, keyPoint.y);
        PointF leftPoint = keyPoint;
        path.lineTo(leftPoint.x, leftPoint.y);

        // 加上矩阵，把页面坐标转换成画布坐标
        Matrix matrix = mOFDViewCore.getMatrix(page);
        path.transform(matrix);

        canvas.drawPath(path, mOFDViewCore.getReviseLinePaint(isConnectAnnot));
    }

    // 画指示线和指示三角形
    protected void drawTria(Canvas canvas, float rectLeft, float[] keyPoint, int refWidth, int refHeight, boolean isConnectAnnot) {
        Path rectPath = new Path();
        // keyPoint is already in view coordinates, so no matrix is applied: a horizontal line from
        // rectLeft to the point, then a 2 px stub upward.
        rectPath.moveTo(rectLeft, keyPoint[1]);
        rectPath.lineTo(keyPoint[0], keyPoint[1]);

        float x1 = keyPoint[0];
        float y1 = keyPoint[1];
        float yBase = y1 - 2;
        rectPath.lineTo(x1, yBase);

        canvas.drawPath(rectPath, mOFDViewCore.getReviseLinePaint(isConnectAnnot));

        // 三角形的顶点
        float yTop = yBase - 13;
        // Trace with 15 and 7: dx is 0 and dy is -15, so length is 15, ratio is 1 and (x, y) falls
        // back on (x1, y1); offsetX becomes -7 and offsetY 0, giving an upward triangle with apex
        // 15 px above the key point and base corners at x1 - 7 and x1 + 7 on its y.
        float dx = x1 - x1;
        float dy = yTop - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Because yTop is fixed 15 above y1, refWidth only moves the base, which sits refWidth
        // below the apex, while refHeight sets the base half-width.
        float ratio = refWidth / length;
        float x = x1 - ratio * dx;
        float y = yTop - ratio * dy;

        Path path = new Path();
        path.moveTo(x1, yTop);

        float widthRatio = refHeight / length;
        float offsetX = dy * widthRatio;
        float offsetY = widthRatio * dx;
        path.lineTo(x + offsetX, y - offsetY);
        path.lineTo(x - offsetX, y + offsetY);

        path.close();
        canvas.drawPath(path, mOFDViewCore.getReviseTriaPaint(isConnectAnnot));
    }

    /******************************************* 搜索、高亮 、语义相关 *****************************************************/

    /**
     * 画阅读线
     *
     * @param canvas
     * @param line
     */
    public void drawReadLine(Canvas canvas, Underline line) {
        // Each row becomes a separate subpath from (x, y) to (x1, y1), so rows draw as
        // disconnected segments; a null line draws nothing.
        if (line != null) {
            Path rectPath = new Path();
            for (int i = 0; i < line.getRows().size(); i++) {
                Underline.Row r = line.getRows().get(i);
                float x = r.getX();
                float y = r.getY();
                float x1 = r.getX1();
                float y1 = r.getY1();
                // In content-box mode both row ends are shifted by the content-box origin before
                // the matrix is applied.
                if (mOFDViewCore.isContentBox()) {
                    PageWH pageWH = mOFDViewCore.getPageInfoMap().get(line.getPage());
                    if (pageWH != null) {
                        x -= pageWH.getContentBox().left;
                        y -= pageWH.getContentBox().top;
                        x1 -= pageWH.getContentBox().left;
                        y1 -= pageWH.getContentBox().top;
                    }
                }
                rectPath.moveTo(x, y);
                rectPath.lineTo(x1, y1);
            }
            // 加上矩阵，把页面坐标转换成画布坐标
            Matrix matrix = mOFDViewCore.getMatrix(line.getPage());

            rectPath.transform(matrix);

            // A fresh paint per call; because the path rather than the canvas is transformed, the
            // 1 px stroke stays one canvas pixel at any zoom.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(Color.BLUE);
            canvas.drawPath(rectPath, paint);
        }
    }

    /**
     * 画搜索结果背景色
     *
     * @param canvas
     * @param searchText
     */
    protected void drawOfdTextBackground(Canvas canvas, SearchText searchText) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        List<RectF> rects = searchText.getRects();
        int page = searchText.getPage();

        // One project string switches to a style that offsets by the content box and blends
        // selected and unselected hits differently; every other project gets padded rounded
        // rectangles in the selected or normal color.
        if ("钉钉".equals(mOFDViewCore.getProject())) {
            drawDingDingTextRoundRect(canvas, searchText.isSelected(), rects, page, paint);
        } else {
            if (searchText.isSelected()) {
                drawTextRoundRect(canvas, rects, page, paint, mOFDViewCore.getSearchSelectColor());
            } else {
                drawTextRoundRect(canvas, rects, page, paint, mOFDViewCore.getSearchNormalColor());
            }
        }
    }

    /**
     * Unlike drawTextRoundRect, rectangles are not padded and are shifted by the content-box
     * origin before the page matrix.
     */
    private void drawDingDingTextRoundRect(Canvas canvas, boolean selected, List<RectF> rects, int page, Paint paint) {
        for (int j = 0; j < rects.size(); j++) {
            RectF rect = rects.get(j);
            Path rectPath = new Path();
            RectF roundRectF = new RectF(rect);

            // 减去内容区的偏移
            if (mOFDViewCore.isContentBox()) {
                PageWH pageWH = mOFDViewCore.getPageInfoMap().get(page);
                if (pageWH != null) {
                    roundRectF.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
                }
            }

            rectPath.addRect(roundRectF, Path.Direction.CW);

            // 加上矩阵，把页面坐标转换成画布坐标
            Matrix matrix = mOFDViewCore.getMatrix(page);
            rectPath.transform(matrix);

            // 选中的
            if (selected) {
                int color = mOFDViewCore.getSearchSelectColor();
                // On API 28 and above the full color is blended with DARKEN; below that no
                // transfer mode is set here and the color's alpha is replaced with 127, about half
                // opacity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    paint.setColor(color);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                } else {
                    paint.setColor(
                            Color.argb(
                                    127, // 约 50% 透明度
                                    Color.red(color),
                                    Color.green(color),
                                    Color.blue(color)
                            )
                    );
                }
            }
            // 没选中的
            else {
                // Unselected hits use ADD, which lightens what lies beneath. The paint is reused
                // across the loop, but selected is fixed for the whole call, so its state never
                // switches mid-list.
                paint.setColor(mOFDViewCore.getSearchNormalColor());
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            }
            canvas.drawPath(rectPath, paint);
        }
    }

    /**
     * 画语义区域
     *
     * @param canvas
     * @param semantics
     */
    protected void drawSemanticBackground(Canvas canvas, HashMap<Integer, ArrayList<GraphicUnit>> semantics) {
        // Only pages in the view's visible set are drawn, and pages with no semantic units are
        // skipped.
        Iterator<Integer> iterator = mOFDViewCore.getVisiblePages().iterator();
        while (iterator.hasNext()) {
            Integer visiblePage = iterator.next();
            List<GraphicUnit> graphicUnits = (List<GraphicUnit>) semantics.get(visiblePage);

            if (graphicUnits == null) {
                continue;
            }

            for (GraphicUnit graphicUnit : graphicUnits) {
                // Resetting before each unit clears any color or transfer mode left by the
                // previous unit before FILL is set again.
                mSemanticePaint.reset();
                mSemanticePaint.setStyle(Paint.Style.FILL);

                List<RectF> rects = new ArrayList<>();
                // Each unit's boundary is wrapped in a one-element list only to reuse
                // drawTextRect.
                rects.add(Utils.ofdRectToRectf(graphicUnit.getBoundary()));

                // On API 28 and above an opaque color is blended with DARKEN; the older-level
                // color string carries an alpha byte, so its fill is translucent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    drawTextRect(canvas, rects, visiblePage, mSemanticePaint, "#FF1414");
                } else {
                    drawTextRect(canvas, rects, visiblePage, mSemanticePaint, "#6EFF1414");
                }
            }
        }
    }

    // 搜索结果的圆角矩形背景
    private void drawTextRoundRect(Canvas canvas, List<RectF> rectFList, int page, Paint paint, int color) {
        for (int j = 0; j < rectFList.size(); j++) {
            RectF rect = rectFList.get(j);
            Path rectPath = new Path();

            // Each hit grows by 1 page unit per side before mapping, e.g. (10,10,50,20) becomes
            // (9,9,51,21), with 0.5-unit corner radii; no content-box offset is applied here.
            RectF roundRectF = new RectF(
                    rect.left - 1,
                    rect.top - 1,
                    rect.right + 1,
                    rect.bottom + 1
            ); // 扩大一点

            rectPath.addRoundRect(roundRectF, 0.5f, 0.5f, Path.Direction.CW);

            // 加上矩阵，把页面坐标转换成画布坐标
            Matrix matrix = mOFDViewCore.getMatrix(page);
            rectPath.transform(matrix);

            // On API 28 and above the color is used as is with DARKEN; on older levels alpha is
            // forced to 127 and this method sets no transfer mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                paint.setColor(color);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
            } else {
                paint.setColor(
                        Color.argb(
                                127, // 约 50% 透明度
                                Color.red(color),
                                Color.green(color),
                                Color.blue(color)
                        )
                );
            }

            canvas.drawPath(rectPath, paint);
        }
    }

    // 语义区域的矩形背景
    private void drawTextRect(Canvas canvas, List<RectF> rectFList, int page, Paint paint, String color) {
        for (int j = 0; j < rectFList.size(); j++) {
            RectF rect = rectFList.get(j);
            Path rectPath = new Path();

            rectPath.addRect(rect, Path.Direction.CW);

            // 加上矩阵，把页面坐标转换成画布坐标
            Matrix matrix = mOFDViewCore.getMatrix(page);
            rectPath.transform(matrix);

            // The color string is parsed and a new DARKEN mode created for every rectangle; DARKEN
            // keeps the darker of the fill and what is underneath, so dark content under the
            // highlight stays visible.
            paint.setColor(Color.parseColor(color));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

            canvas.drawPath(rectPath, paint);
        }
    }

    /******************************************* 批注、印章等都画在画布上 *****************************************************/

    public void setRotateVectorColor(int stickyColor) {
    }

    // 直线加闭合的三角箭头
    public void arrow(Canvas canvas, boolean isSelected, AnnotationModel annotationModel) {
        // paintRect holds the paint at index 0, the boundary at index 1 and the page number at
        // index 2; a boundary with zero width and zero height draws nothing.
        Object[] paintRect = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) paintRect[0];

        RectF rect = Utils.ofdRectToRectf((OFDRectF) paintRect[1]);
        if (rect.width() == 0 && rect.height() == 0) {
            return;
        }
        int page = (int) paintRect[2];

        Matrix matrix = mOFDViewCore.getMatrix(page);

        // 大箭头
        float arrowLength = 7; // 箭头长度
        float itemW = 3; // 箭头半宽

        RectF mRect = new RectF(rect);
        float left = mRect.left;
        float top = mRect.top;
        float right = mRect.right;
        float bottom = mRect.bottom;

        // The line runs from the boundary's left-top corner to its right-bottom corner, and the
        // head always sits at the right-bottom end.
        Path lPath = new Path();
        lPath.moveTo(left, top);
        lPath.lineTo(right, bottom);
        Path rPath = new Path();

        PathMeasure measure = new PathMeasure(lPath, false);
        // Only the first length - 7 units go into rPath, so the stroked shaft ends at the
        // triangle's base instead of running into the tip.
        measure.getSegment(0, measure.getLength() - arrowLength, rPath, true);

        float mCurPosition[] = new float[2]; // 获取坐标
        float mCurTan[] = new float[2]; // 获取tan值

        measure.getPosTan(measure.getLength(), mCurPosition, mCurTan);
        // The end tangent gives the line's angle; its sine and cosine times 3 give the
        // perpendicular offset to each base corner.
        double angle = Math.atan2(mCurTan[1], mCurTan[0]);
        double sin = Math.sin(angle) * itemW;
        double cos = Math.cos(angle) * itemW;

        measure.getPosTan(measure.getLength() - arrowLength, mCurPosition, mCurTan);

        Path triPath = new Path();// 三角
        // Example: a line from (0,0) to (100,0) has angle 0, sin 0 and cos 3, so the base point is
        // (93,0) and the triangle is (93,3), (100,0), (93,-3).
        triPath.moveTo((float) (mCurPosition[0] - sin), (float) (mCurPosition[1] + cos));
        triPath.lineTo(right, bottom);
        triPath.lineTo((float) (mCurPosition[0] + sin), (float) (mCurPosition[1] - cos));
        triPath.close();

        // Both paths are built in page units and mapped by the same matrix, so the head stays in
        // proportion to the line at any zoom.
        rPath.transform(matrix);
        triPath.transform(matrix);

        canvas.drawPath(rPath, paint);
        canvas.drawPath(triPath, Utils.getTriPaint(paint.getColor(), isSelected, paint.getStrokeWidth()));
    }

    // 整条直线加不闭合的箭头
    public void arrow1(Canvas canvas, AnnotationModel annotationModel) {
        // Same geometry as arrow, but the whole line is stroked up to the tip and the head path is
        // left open, two sides from the base corners to the tip; the head paint always gets false
        // for selection.
        Object[] paintRect = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) paintRect[0];

        RectF rect = Utils.ofdRectToRectf((OFDRectF) paintRect[1]);
        if (rect.width() == 0 && rect.height() == 0) {
            return;
        }
        int page = (int) paintRect[2];

        Matrix matrix = mOFDViewCore.getMatrix(page);

        // 大箭头
        float arrowLength = 7; // 箭头长度
        float itemW = 3; // 箭头半宽

        RectF mRect = new RectF(rect);
        float left = mRect.left;
        float top = mRect.top;
        float right = mRect.right;
        float bottom = mRect.bottom;

        Path lPath = new Path();
        lPath.moveTo(left, top);
        lPath.lineTo(right, bottom);

        PathMeasure measure = new PathMeasure(lPath, false);

        float mCurPosition[] = new float[2]; // 获取坐标
        float mCurTan[] = new float[2]; // 获取tan值

        measure.getPosTan(measure.getLength(), mCurPosition, mCurTan);
        double angle = Math.atan2(mCurTan[1], mCurTan[0]);
        double sin = Math.sin(angle) * itemW;
        double cos = Math.cos(angle) * itemW;

        float mCurPosition1[] = new float[2]; // 获取坐标

        measure.getPosTan(measure.getLength() - arrowLength, mCurPosition1, mCurTan);

        Path triPath = new Path();// 三角
        triPath.moveTo((float) (mCurPosition1[0] - sin), (float) (mCurPosition1[1] + cos));
        triPath.lineTo(right, bottom);
        triPath.lineTo((float) (mCurPosition1[0] + sin), (float) (mCurPosition1[1] - cos));

        lPath.transform(matrix);
        triPath.transform(matrix);

        canvas.drawPath(lPath, paint);
        canvas.drawPath(triPath, Utils.getTriPaint(paint.getColor(), false, paint.getStrokeWidth()));
    }

    // 整条直线加单边的半箭头
    public void arrow2(Canvas canvas, AnnotationModel annotationModel) {
        // Draws the full line and only one side of the head: a stroke from the tip to the corner
        // on the (+sin, -cos) side.
        Object[] paintRect = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) paintRect[0];

        RectF rect = Utils.ofdRectToRectf((OFDRectF) paintRect[1]);
        if (rect.width() == 0 && rect.height() == 0) {
            return;
        }
        int page = (int) paintRect[2];


        // 大箭头
        float arrowLength = 7; // 箭头长度
        float itemW = 3; // 箭头半宽

        RectF mRect = new RectF(rect);
        float left = mRect.left;
        float top = mRect.top;
        float right = mRect.right;
        float bottom = mRect.bottom;

        Path lPath = new Path();
        lPath.moveTo(left, top);
        lPath.lineTo(right, bottom);

        PathMeasure measure = new PathMeasure(lPath, false);

        float mCurPosition[] = new float[2]; // 获取坐标
        float mCurTan[] = new float[2]; // 获取tan值

        measure.getPosTan(measure.getLength(), mCurPosition, mCurTan);
        double angle = Math.atan2(mCurTan[1], mCurTan[0]);
        double sin = Math.sin(angle) * itemW;
        double cos = Math.cos(angle) * itemW;

        float mCurPosition1[] = new float[2];
        measure.getPosTan(measure.getLength() - arrowLength, mCurPosition1, mCurTan);

        // The line is mapped before the head is built; the head is built in page units and mapped
        // separately by the same matrix, so this order has no effect on the result.
        Matrix matrix = mOFDViewCore.getMatrix(page);
        lPath.transform(matrix);

        Path triPath = new Path();
        // For a line from (0,0) to (100,0) this is the stroke from (100,0) to (93,-3).
        triPath.moveTo(right, bottom);
        triPath.lineTo((float) (mCurPosition1[0] + sin), (float) (mCurPosition1[1] - cos));
        triPath.transform(matrix);

        canvas.drawPath(lPath, paint);
        canvas.drawPath(triPath, Utils.getTriPaint(paint.getColor(), false, paint.getStrokeWidth()));
    }

    // 直线加双层箭头
    public void arrow3(Canvas canvas, boolean isSelected, AnnotationModel graphicUnit) {
        // Draws two stacked heads, the front one over the last 7 units and the rear one over the 7
        // units before it, so the shaft stops 14 units before the end.
        Object[] paintRect = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, graphicUnit);
        Paint paint = (Paint) paintRect[0];

        RectF rect = Utils.ofdRectToRectf((OFDRectF) paintRect[1]);
        if (rect.width() == 0 && rect.height() == 0) {
            return;
        }
        int page = (int) paintRect[2];


        // 大箭头
        float arrowLength = 7; // 箭头长度
        float itemW = 3; // 箭头半宽

        RectF mRect = new RectF(rect);
        float left = mRect.left;
        float top = mRect.top;
        float right = mRect.right;
        float bottom = mRect.bottom;

        Path lPath = new Path();
        lPath.moveTo(left, top);
        lPath.lineTo(right, bottom);
        Path rPath = new Path();

        PathMeasure measure = new PathMeasure(lPath, false);
        measure.getSegment(0, measure.getLength() - 14, rPath, true);

        float mCurPosition[] = new float[2]; // 获取坐标
        float mCurTan[] = new float[2]; // 获取tan值

        measure.getPosTan(measure.getLength(), mCurPosition, mCurTan);
        double angle = Math.atan2(mCurTan[1], mCurTan[0]);
        double sin = Math.sin(angle) * itemW;
        double cos = Math.cos(angle) * itemW;

        float mCurPosition1[] = new float[2]; // 获取坐标

        measure.getPosTan(measure.getLength() - arrowLength, mCurPosition1, mCurTan);
        float mCurPosition2[] = new float[2]; // 获取坐标

        measure.getPosTan(measure.getLength() - 14, mCurPosition2, mCurTan);

        // The path outlines the front head, returns to its base center, then outlines the rear
        // head whose apex is that base center. For (0,0) to (100,0): front head (93,3), (100,0),
        // (93,-3); rear head apex (93,0) with corners (86,-3) and (86,3); shaft ends at (86,0).
        Path triPath = new Path();// 三角
        triPath.moveTo((float) (mCurPosition1[0] - sin), (float) (mCurPosition1[1] + cos));
        triPath.lineTo(right, bottom);
        triPath.lineTo((float) (mCurPosition1[0] + sin), (float) (mCurPosition1[1] - cos));
        triPath.lineTo(mCurPosition1[0], mCurPosition1[1]);
        triPath.lineTo((float) (mCurPosition2[0] + sin), (float) (mCurPosition2[1] - cos));
        triPath.lineTo((float) (mCurPosition2[0] - sin), (float) (mCurPosition2[1] + cos));
        triPath.lineTo(mCurPosition1[0], mCurPosition1[1]);
        triPath.close();

        Matrix matrix = mOFDViewCore.getMatrix(page);
        rPath.transform(matrix);
        triPath.transform(matrix);

        canvas.drawPath(rPath, paint);
        // mCurTan is reused for all three lookups, but sin and cos were taken from the end tangent
        // first; on a straight line every tangent is the same.
        canvas.drawPath(triPath, Utils.getTriPaint(paint.getColor(), isSelected, paint.getStrokeWidth()));
    }
}
