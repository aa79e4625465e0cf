/*
 * Draws note annotations of mode 50 or 51 onto a canvas. A folded note is drawn as a single icon;
 * an expanded note is drawn as a card with a title bar, a two-part switch, three round tool
 * buttons, a content background with a border, the content itself and a drag handle. All geometry
 * is built in page units from the annotation's sticky boundary and text boundary and mapped to the
 * screen with the supplied matrix, while stroke widths and text sizes are scaled by the zoom
 * ratio. When isGetButtonRect is set, the mapped rectangles of the five buttons are written into
 * the annotation's button array at fixed indices 0 to 4. Each drawing step resets the shared Paint
 * before using it.
 */
package com.dorvador.widgets.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.tools.Utils;

import java.util.List;

public class NoteDrawTools {
    /**
     * Gap in page units between the sticky edge and the first control, and between neighbouring
     * buttons.
     */
    private final static float HORIZONTAL_MARGIN = 3;
    /**
     * Icon side in page units; it sits inside the 6-unit button circle, leaving a 0.5-unit ring of
     * background on every side.
     */
    private final static float BUTTON_PIC_WIDTH = 5;
    private final static float BUTTON_WIDTH = 6;

    private final static int SELECT_COLOR = Color.parseColor("#f2b100");
    private final static int UN_SELECT_COLOR = Color.parseColor("#fff27f");

    /**
     * Created on first use and shared afterwards; only the first caller's context is used to load
     * the bitmaps.
     */
    private static NoteDrawTools instance;

    private Bitmap bitmapTextSwitchNormal, bitmapTextSwitchSelect;
    private Rect srcTextSwitchRect;//文本切换图标的源区域
    private Bitmap bitmapPenSwitchNormal, bitmapPenSwitchSelect;
    private Rect srcPenSwitchRect;//画笔切换图标的源区域

    private Bitmap bitmapClearNormal, bitmapClearSelect;
    private Rect srcClearRect;//工具按钮图标的源区域
    private Bitmap bitmapFoldNormal, bitmapFoldSelect;
    private Bitmap bitmapDeleteNormal, bitmapDeleteSelect;

    private Bitmap bitmapDrag;
    private Rect srcDrag;
    /**
     * Icon for a folded note, stretched to fill the fold boundary.
     */
    private Bitmap foldBitmap;

    /**
     * Each source rect is measured on one bitmap and reused for its other variants, and the fold
     * and delete icons are drawn with srcClearRect, so every icon in a group is expected to have
     * the same pixel size.
     */
    NoteDrawTools(Context context){
        bitmapTextSwitchNormal = Utils.getBitmap(context, R.drawable.dorvador_note_text_switch_normal);
        bitmapTextSwitchSelect = Utils.getBitmap(context, R.drawable.dorvador_note_text_switch_select);
        srcTextSwitchRect = new Rect(0,0,bitmapTextSwitchNormal.getWidth(),bitmapTextSwitchNormal.getHeight());
        bitmapPenSwitchNormal = Utils.getBitmap(context,R.drawable.dorvador_note_pen_switch_normal);
        bitmapPenSwitchSelect = Utils.getBitmap(context,R.drawable.dorvador_note_pen_switch_select);
        srcPenSwitchRect = new Rect(0,0,bitmapPenSwitchNormal.getWidth(),bitmapPenSwitchNormal.getHeight());

        bitmapClearNormal = Utils.getBitmap(context, R.drawable.dorvador_note_tools_clear_normal);
        bitmapClearSelect = Utils.getBitmap(context, R.drawable.dorvador_note_tools_clear_select);
        srcClearRect = new Rect(0,0,bitmapClearNormal.getWidth(),bitmapClearNormal.getHeight());
        bitmapFoldNormal = Utils.getBitmap(context,R.drawable.dorvador_note_tools_fold_normal);
        bitmapFoldSelect = Utils.getBitmap(context, R.drawable.dorvador_note_tools_fold_select);
        bitmapDeleteNormal = Utils.getBitmap(context,R.drawable.dorvador_note_tools_delete_normal);
        bitmapDeleteSelect = Utils.getBitmap(context, R.drawable.dorvador_note_tools_delete_select);
        bitmapDrag = Utils.getBitmap(context,R.drawable.dorvador_note_drag_normal);
        srcDrag = new Rect(0,0,bitmapDrag.getWidth(),bitmapDrag.getHeight());

        foldBitmap = Utils.getBitmap(context,R.drawable.dorvador_note_new_fold);
    }

    public static NoteDrawTools getInstance(Context context){
        // Later calls return the existing instance, whatever context they pass.
        if (instance == null) {
            instance = new NoteDrawTools(context);
        }
        return instance;
    }

    public void drawNoteAnnotation(Canvas canvas, AnnotationModel annotationModel, Paint paint, Matrix matrix, float zoom, Bitmap bitmap, boolean isShowInfo, boolean isGetButtonRect) {
        // Defaults isFocus to false, so the border uses the normal stroke colour.
        drawNoteAnnotation(canvas, annotationModel, paint, matrix, zoom, bitmap, isShowInfo, isGetButtonRect, false);
    }

    public void drawNoteAnnotation(Canvas canvas, AnnotationModel annotationModel, Paint paint, Matrix matrix, float zoom, Bitmap bitmap, boolean isShowInfo, boolean isGetButtonRect, boolean isFocus) {
        // A textCount of -1 means drawDrag counts the characters of the annotation's own text.
        drawNoteAnnotation(canvas, annotationModel, paint, matrix, zoom, bitmap, isShowInfo, isGetButtonRect, isFocus, -1);
    }

    /**
     * 绘制注释
     *
     * @param isShowInfo      是否显示注释的内容
     * @param isGetButtonRect 是否需要获取各个按钮的rectf
     * @param isFocus         是否是聚焦
     * @param textCount       文本注释的文本数量（字数）
     */
    public void drawNoteAnnotation(Canvas canvas, AnnotationModel annotationModel, Paint paint, Matrix matrix, float zoomRadio, Bitmap bitmap, boolean isShowInfo, boolean isGetButtonRect, boolean isFocus, int textCount) {
        if (annotationModel == null) {
            return;
        }
        int mode = annotationModel.getMode();
        // Annotations of any other mode, and null annotations, draw nothing.
        if (mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT) {
            // Border width is 0.5 page units scaled by zoom; for example, zoom 4 gives a 2-pixel
            // stroke.
            float contentStrokeWidth = zoomRadio * 0.5f;
            if (annotationModel.isFold()) {
                if (foldBitmap != null && !foldBitmap.isRecycled()) {
                    Rect srcFoldRect = new Rect(0, 0, foldBitmap.getWidth(), foldBitmap.getHeight());
                    RectF stickyBoundary = annotationModel.getStickyFoldBoundary();

                    Path stickyPath = new Path();
                    stickyPath.addRect(stickyBoundary, Path.Direction.CW);
                    // Mapping through a Path and taking its bounds gives the screen rectangle that
                    // the fold icon is stretched into.
                    stickyPath.transform(matrix);
                    RectF stickyRectF = new RectF();
                    stickyPath.computeBounds(stickyRectF, true);

                    canvas.drawBitmap(foldBitmap, srcFoldRect, stickyRectF, null);
                }

            } else {
                OFDRectF textBoundary = annotationModel.getBoundary();

                // Without a text boundary the expanded card cannot be laid out, so nothing is
                // drawn.
                if (textBoundary == null) {
                    return;
                }
                // Order matters: the title bar and its controls come first, the content background
                // and border next, then the content, and the drag handle last, so that each later
                // layer paints over the earlier ones.
                drawTopToolsRect(canvas, matrix, contentStrokeWidth, annotationModel, paint);
                drawSwitch(canvas, annotationModel, matrix, paint, isGetButtonRect);
                drawToolsButtons(canvas, annotationModel, matrix, paint, false, false, false, isGetButtonRect);

                drawContentBg(canvas, matrix, contentStrokeWidth, annotationModel, paint, isFocus);

                if (isShowInfo) {
                    drawContentInfo(canvas, annotationModel, bitmap, matrix, zoomRadio);
                }

                drawDrag(canvas, annotationModel, matrix, contentStrokeWidth, zoomRadio, paint, textCount);
            }
        }

    }

    /**
     * 绘制顶部工具栏区域的背景
     */
    private void drawTopToolsRect(Canvas canvas, Matrix matrix, float contentStrokeWidth, AnnotationModel annotationModel, Paint paint) {
        OFDRectF textBoundary = annotationModel.getBoundary();
        RectF stickyBoundary = annotationModel.getStickyBoundary();
        RectF toolsRectF = new RectF(stickyBoundary);
        // The title bar spans from the sticky boundary's top down to the top of the text boundary.
        toolsRectF.bottom = textBoundary.top;

        Path path2 = new Path();
        path2.addRect(toolsRectF, Path.Direction.CW);
        path2.transform(matrix);
        //具体绘制工具栏
        paint.reset();
        paint.setStrokeWidth(contentStrokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(annotationModel.getNoteTitleBgColor());
        canvas.drawPath(path2, paint);
    }

    private void drawSwitch(Canvas canvas, AnnotationModel annotationModel, Matrix matrix, Paint paint, boolean isGetButtonRect) {
        RectF stickyBoundary = annotationModel.getStickyBoundary();

        paint.reset();
        float switchLeft = stickyBoundary.left + HORIZONTAL_MARGIN;
        // The switch pill uses fixed page-unit offsets and size: it starts 3 units from the left
        // edge and 1.43 units below the top, and is 17.59 by 6.14 units.
        float switchTop = stickyBoundary.top + 1.4316785f;
        float switchWidth = 17.591301f;
        float switchHeight = 6.136643f;
        RectF switchRect = new RectF(switchLeft, switchTop, switchLeft + switchWidth, switchTop + switchHeight);
        //绘制按钮背景
        paint.setColor(UN_SELECT_COLOR);
        paint.setStyle(Paint.Style.FILL);
        RectF switchRectF = Utils.matrixRectF(switchRect, matrix);
        // A corner radius of half the height makes both ends of the pill semicircular.
        canvas.drawRoundRect(switchRectF, switchRectF.height() / 2, switchRectF.height() / 2, paint);
        RectF[] buttonRectList = annotationModel.getNoteButtonList();//顶部图标区域的rectf
        //绘制文本或图片
        int mode = annotationModel.getMode();
        // The pill holds two halves, each 8.18 by 4.91 units and inset 0.61 units. The left half
        // uses the text-switch icon and the right half the pen-switch icon, and the half drawn in
        // SELECT_COLOR shows the current mode: the right half in mode 50, the left half in mode
        // 51.
        float textLeft = switchLeft + 0.61217725f;
        float textTop = switchTop + 0.61217725f;
        RectF textRoundRect = new RectF(textLeft, textTop, textLeft + 8.183474f, textTop + 4.9122887f);
        RectF textRoundRectF = Utils.matrixRectF(textRoundRect, matrix);

        Bitmap bitmapSwitch = null;
        if (isGetButtonRect) {
            // Index 0 is the hit area of the left switch half.
            buttonRectList[0] = textRoundRectF;
        }
        if (mode == OFDView.MODE_NOTE_PEN) {
            paint.setColor(UN_SELECT_COLOR);
            bitmapSwitch = bitmapTextSwitchNormal;
        } else if (mode == OFDView.MODE_NOTE_TEXT) {
            paint.setColor(SELECT_COLOR);
            bitmapSwitch = bitmapTextSwitchSelect;
        }
        // The left half is drawn only when the mode picked an icon and that bitmap is still
        // usable.
        if (bitmapSwitch != null && !bitmapSwitch.isRecycled()) {
            canvas.drawRoundRect(textRoundRectF, textRoundRectF.height() / 2, textRoundRectF.height() / 2, paint);
            canvas.drawBitmap(bitmapSwitch, srcTextSwitchRect, textRoundRectF, null);
        }

        //绘制图片
        float left = textRoundRect.right;
        float top = textRoundRect.top;

        RectF picRoundRect = new RectF(left, top, left + 8.183474f, top + 4.9122887f);
        RectF picRoundRectF = Utils.matrixRectF(picRoundRect, matrix);
        Bitmap bitmap = null;
        if (mode == OFDView.MODE_NOTE_PEN) {
            paint.setColor(SELECT_COLOR);
            bitmap = bitmapPenSwitchSelect;
        } else if (mode == OFDView.MODE_NOTE_TEXT) {
            paint.setColor(UN_SELECT_COLOR);
            bitmap = bitmapPenSwitchNormal;
        }
        if (isGetButtonRect) {
            // Index 1 is the hit area of the right switch half.
            buttonRectList[1] = picRoundRectF;
        }
        canvas.drawRoundRect(picRoundRectF, picRoundRectF.height() / 2, picRoundRectF.height() / 2, paint);

        canvas.drawBitmap(bitmap, srcPenSwitchRect, picRoundRectF, null);
    }

    /**
     * 绘制各种按键
     */
    private void drawToolsButtons(Canvas canvas, AnnotationModel annotationModel, Matrix matrix, Paint paint, boolean isSelectClear, boolean isSelectFold, boolean isSelectDelete, boolean isGetButtonRect) {
        RectF stickyBoundary = annotationModel.getStickyBoundary();

        paint.reset();
        // Button centres are laid out from right to left. The first centre is 6 units left of the
        // sticky right edge and 4.5 units below its top, and each later button moves 9 units
        // further left, so delete is at right minus 6, fold at right minus 15 and clear at right
        // minus 24.
        float left = stickyBoundary.right - HORIZONTAL_MARGIN - BUTTON_WIDTH / 2;
        float top = stickyBoundary.top + 1.5f + BUTTON_WIDTH / 2;
        RectF[] buttonRectList = annotationModel.getNoteButtonList();
        //删除
        RectF deleteBgRectF;
        // The only caller passes false for all three selection flags, so the normal icons and the
        // unselected colour are what get drawn.
        if (isSelectDelete) {
            deleteBgRectF = drawButton(canvas, left, top, bitmapDeleteSelect, matrix, paint, isSelectDelete);
        } else {
            deleteBgRectF = drawButton(canvas, left, top, bitmapDeleteNormal, matrix, paint, isSelectDelete);
        }
        if (isGetButtonRect) {
            // Indices 4, 3 and 2 hold the delete, fold and clear hit areas.
            buttonRectList[4] = deleteBgRectF;
        }
        //折叠
        RectF foldBgRectF;
        left = left - HORIZONTAL_MARGIN - BUTTON_WIDTH;
        if (isSelectFold) {
            foldBgRectF = drawButton(canvas, left, top, bitmapFoldSelect, matrix, paint, isSelectFold);

        } else {
            foldBgRectF = drawButton(canvas, left, top, bitmapFoldNormal, matrix, paint, isSelectFold);
        }
        if (isGetButtonRect) {
            buttonRectList[3] = foldBgRectF;
        }


        //清屏
        RectF clearBgRectF;
        left = left - HORIZONTAL_MARGIN - BUTTON_WIDTH;
        if (isSelectClear) {
            clearBgRectF = drawButton(canvas, left, top, bitmapClearSelect, matrix, paint, isSelectClear);

        } else {
            clearBgRectF = drawButton(canvas, left, top, bitmapClearNormal, matrix, paint, isSelectClear);
        }
        if (isGetButtonRect) {
            buttonRectList[2] = clearBgRectF;
        }
    }

    // left、top 为按钮中心点
    private RectF drawButton(Canvas canvas, float left, float top, Bitmap bitmap, Matrix matrix, Paint paint, boolean isSelect) {
        // left and top are the button's centre; the background is a 6-unit square and the icon a
        // 5-unit square around that centre.
        RectF bgRect = new RectF(left - BUTTON_WIDTH / 2, top - BUTTON_WIDTH / 2, left + BUTTON_WIDTH / 2, top + BUTTON_WIDTH / 2);
        RectF bgRectF = Utils.matrixRectF(bgRect, matrix);


        RectF iconRect = new RectF(left - BUTTON_PIC_WIDTH / 2, top - BUTTON_PIC_WIDTH / 2, left + BUTTON_PIC_WIDTH / 2, top + BUTTON_PIC_WIDTH / 2);
        RectF iconRectFNormal = Utils.matrixRectF(iconRect, matrix);

        paint.reset();
        if (isSelect) {
            paint.setColor(SELECT_COLOR);
        } else {
            paint.setColor(UN_SELECT_COLOR);
        }
        // The mapped square's half-width is used as the radius, so the circle fills the square's
        // width.
        canvas.drawCircle(bgRectF.centerX(), bgRectF.centerY(), bgRectF.width() / 2, paint);
        canvas.drawBitmap(bitmap, srcClearRect, iconRectFNormal, null);
        // Returns the circle's mapped bounds, which callers store as the button's hit area.
        return bgRectF;
    }

    private void drawContentBg(Canvas canvas, Matrix matrix, float contentStrokeWidth, AnnotationModel annotationModel, Paint paint, boolean isFocus) {
        RectF stickyBoundary = annotationModel.getStickyBoundary();

        RectF textBoundary = Utils.ofdRectToRectf(annotationModel.getBoundary());
        // The background extends 9 units below the text boundary, the same height as the drag
        // handle, so the character-counter strip also gets the note colour.
        textBoundary.bottom += 9.f;

        Path textBoundaryPath = new Path();
        textBoundaryPath.addRect(textBoundary, Path.Direction.CW);
        textBoundaryPath.transform(matrix);
        //绘制内容区域背景
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(annotationModel.getNoteBgColor());
        canvas.drawPath(textBoundaryPath, paint);

        //绘制内容区域边框(笔记边框，如果是聚焦的话，显示为聚焦的颜色)
        paint.reset();
        paint.setStrokeWidth(contentStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        if (isFocus) {
            //聚焦的颜色
            paint.setColor(annotationModel.getNoteStrokeSelectColor());
        } else {
            paint.setColor(annotationModel.getNoteStrokeColor());
        }
        //具体绘制的是stickyBoundary
        RectF stickyBoundaryF = Utils.matrixRectF(stickyBoundary, matrix);
        // A stroke is centred on its rectangle, so insetting by half the stroke width keeps the
        // whole border inside the sticky boundary.
        float borderInter = contentStrokeWidth / 2;
        RectF borderRect = new RectF(stickyBoundaryF.left + borderInter, stickyBoundaryF.top + borderInter, stickyBoundaryF.right - borderInter, stickyBoundaryF.bottom - borderInter);
        canvas.drawRect(borderRect, paint);
    }

    private void drawDrag(Canvas canvas, AnnotationModel annotationModel, Matrix matrix, float contentStrokeWidth, float zoomRadio, Paint paint, int textCount) {
        RectF stickyBoundary = annotationModel.getStickyBoundary();
        float dragWidth = 9f;
        //绘制拖拽的位置
        float dragLeft = stickyBoundary.right - dragWidth;
        float dragTop = stickyBoundary.bottom - dragWidth;
        // The drag handle is a 9-unit square in the sticky boundary's bottom-right corner.
        RectF dragRect = new RectF(dragLeft, dragTop, dragLeft + dragWidth, dragTop + dragWidth);
        RectF dragRectF = Utils.matrixRectF(dragRect, matrix);
        // After mapping, the handle is trimmed by the stroke width on the right and bottom so that
        // it leaves the border visible.
        dragRectF.right -= contentStrokeWidth;
        dragRectF.bottom -= contentStrokeWidth;
        canvas.drawBitmap(bitmapDrag, srcDrag, dragRectF, null);

        int mode = annotationModel.getMode();
        if (mode == OFDView.MODE_NOTE_TEXT) {
            // With -1, the count comes from the stored text, and null or empty text counts as 0;
            // for example, "hello" shows "5/200".
            if (textCount == -1) {
                String textContent = annotationModel.getTextContent();
                if (!TextUtils.isEmpty(textContent)) {
                    textCount = textContent.length();
                } else {
                    textCount = 0;
                }
            }
            String countStr = textCount + "/200";
            OFDRectF textContentBoundary = annotationModel.getBoundary();
            // The counter sits in the 9-unit strip directly below the text boundary, as wide as
            // that boundary.
            RectF countRect = new RectF(textContentBoundary.left, textContentBoundary.bottom, textContentBoundary.left + textContentBoundary.width(), textContentBoundary.bottom + dragWidth);
            RectF countRectF = Utils.matrixRectF(countRect, matrix);

            paint.reset();
            paint.setTextSize(3.2f*zoomRadio);
            paint.setColor(Color.parseColor("#333333"));
            paint.setTextAlign(Paint.Align.LEFT);
            float targetHeight = countRectF.top;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The targetHeight terms cancel out, leaving fm.bottom minus fm.top, the full line
            // height.
            float textHeight = targetHeight - fm.top + fm.bottom - targetHeight;
            // Subtracting half the line height and fm.top from the strip's centre centres the text
            // vertically, because fm.top is negative above the baseline.
            float baseline = countRectF.centerY() - textHeight / 2 - fm.top;
            // The counter is indented by the stroke width plus 3 units scaled by zoom.
            canvas.drawText(countStr, countRectF.left + contentStrokeWidth + zoomRadio*3, baseline, paint);
        }
    }

    private void drawContentInfo(Canvas canvas, AnnotationModel annotationModel, Bitmap bitmap, Matrix matrix, float zoomRadio) {
        //绘制具体的文本或图像内容
        int mode = annotationModel.getMode();
        if (mode == OFDView.MODE_NOTE_PEN) {
            //绘制图片
            if (bitmap != null && !bitmap.isRecycled()) {
                Rect picSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF picBoundary = Utils.ofdRectToRectf(annotationModel.getBoundary());

                picBoundary = Utils.matrixRectF(picBoundary, matrix);
                canvas.drawBitmap(bitmap, picSrcRect, picBoundary, null);
            }
        } else if (mode == OFDView.MODE_NOTE_TEXT) {//绘制文本内容
            drawNoteText(canvas, annotationModel, matrix, zoomRadio);
        }
    }

    private void drawNoteText(Canvas canvas, AnnotationModel annotationModel, Matrix matrix, float zoomRatio) {
        List<TextFragment> fragmentList = annotationModel.getNewFragments();
        TextPaint textPaint = new TextPaint();

        String fontName = annotationModel.getFontName();
        // The typeface is looked up through Dom by font name; if there is no path or loading
        // fails, the default typeface stays in use.
        String path = Dom.getFontPath(fontName);
        if (!TextUtils.isEmpty(path)) {
            Typeface typeface = Utils.getFontTypefaceByPath(path);
            if (typeface != null) {
                textPaint.setTypeface(typeface);
            }
        }
        // A null boundary returns before the canvas is saved, so the canvas is left untouched.
        if (annotationModel.getBoundary() == null) {
            return;
        }
        RectF boundaryRectF = Utils.ofdRectToRectf(annotationModel.getBoundary());
        float intervalY = 2.54f;
        float intervalX = 2.54f;
        // Text is padded 2.54 units inside the boundary on every side and clipped to the mapped
        // padded rectangle.
        boundaryRectF = new RectF(boundaryRectF.left + intervalX, boundaryRectF.top + intervalY, boundaryRectF.right - intervalX, boundaryRectF.bottom - intervalY);
        RectF boundaryRect = Utils.matrixRectF(boundaryRectF, matrix);
        canvas.save();
        canvas.clipRect(boundaryRect);

        float translate = 0;
        // The origin is the padded top-left corner multiplied by zoomRatio.
        float x = boundaryRectF.left * zoomRatio;
        float y = boundaryRectF.top * zoomRatio;
        canvas.translate(x, y);
        // Drawing at one-tenth scale with the size divided by 0.1 leaves the glyph size at pt2mm
        // of the font size times the zoom.
        canvas.scale(0.1f, 0.1f);

        if (fragmentList != null) {
            for (int i = 0; i < fragmentList.size(); i++) {
                TextFragment fragment = fragmentList.get(i);

                textPaint.setTextSize((Utils.pt2mm(fragment.getFontSize()) * zoomRatio) / 0.1f);
                textPaint.setColor(fragment.getFontColor());

                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Fragments stack downward: each baseline is the accumulated height minus fm.top,
                // so the first line's ascent starts at the origin. Each fragment is drawn as one
                // unwrapped line, and the clip hides any overflow.
                float baseline = translate - fm.top;

                canvas.drawText(fragment.getContent(), 0, baseline, textPaint);

                // Each fragment advances the pen by its own line height, so fragments with
                // different font sizes take up different amounts of vertical space.
                float offsetY = fm.bottom - fm.top;
                translate += offsetY;
            }
        }

        canvas.scale(10f, 10);
        canvas.translate(-x, -y);
        canvas.restore();
    }
}
