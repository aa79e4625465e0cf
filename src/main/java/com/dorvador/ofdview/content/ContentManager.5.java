/*
 * Holds the layout and drawing state for rendering a document view: base page sizes, zoom, the
 * current page, the visible content rectangle, and the colours and stroke widths handed out per
 * annotation type. The draw methods read this shared state to paint a run-time watermark onto the
 * caller's canvas, either a bitmap stretched over each visible page or rotated multi-line text,
 * and to paint a rounded page-number badge. Colour and width setters are keyed by integer
 * annotation type and do nothing in read-only mode, while the getters fall back to defaults for
 * unknown types. Setting an underline or turning bookmarks on triggers a redraw through
 * mOFDViewCore, and the underline can also start a vertical scroll animation.
 */
package com.dorvador.ofdview.content;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.models.RunTimeTextWatermark;
import com.dorvador.ofdview.models.Underline;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内部根据文档进行布局计算
 */
public class ContentManager {
    private int searchSelectColor = 0x6eff1414; // 搜索的文字被选中时的颜色
    private int searchUnselectColor = 0x6e959494; // 搜索的文字未选中时的颜色
    private OFDViewCore mOFDViewCore;
    private Paint mBgPaint;
    private Paint mImageAnnotPaint;
    private TextPaint mRuntimeWatermarkPaint;
    private RunTimeTextWatermark mRunTimeWater;
    private float mZoom = 1.0F;
    /**
     * Base width and height per page index, as a two-element array. The draw code converts them
     * with toCurrentScale, and in vertical mode a page with no entry is skipped.
     */
    private Map<Integer, float[]> mMapOptimalPagesWH = new HashMap<Integer, float[]>();

    /** 页码画笔 */
    private Paint mPageNbPaint;

    /**
     * Zero-based page index; drawPageNb shows it plus one.
     */
    private int mCurrentPage;
    private RectF mContentRect = new RectF(); // View的可见区域

    /**
     * Offsets of the page-number badge from the top and right edges of the content rectangle, in
     * pixels.
     */
    private int mPagePaddingTop;
    private int mPagePaddingRight;

    /**
     * Chooses the watermark drawer by type: 0 draws text, 1 draws a bitmap, and any other type or
     * a null watermark draws nothing.
     */
    private void drawRuntimeWatermark(Canvas canvas) {
        if (null != mRunTimeWater) {
            if (mRunTimeWater.type == 0) {
                //文字
                drawRunTimeTextWatermark(canvas);
            } else if (mRunTimeWater.type == 1) {
                //图片
                drawRunTimeBitmapWatermark(canvas);
            }
        }
    }

    /**
     * Paints the watermark bitmap over every page that may be on screen. Each page's destination
     * rectangle is worked out from the current scale and layout, and the bitmap is cropped to the
     * page's aspect ratio before it is stretched over it.
     */
    public void drawRunTimeBitmapWatermark(Canvas canvas) {
        // Any exception thrown while drawing either layout is caught and ignored, so pages not yet
        // painted simply get no watermark in that frame.
        try {
            if (isSwipeVertical()) {
                // The visible range runs from the page under the top edge of the visible content
                // to the page under its bottom edge, both found from the negated Y offset.
                int startPageNumber = getPagePivotY(-getCurrentYOffset());
                int endPageNumber = getPagePivotY(-getCurrentYOffset() + mContentRect.height());

                for (int i = startPageNumber; i <= endPageNumber; i++) {
                    float[] pageSize = mMapOptimalPagesWH.get(i);
                    if (null == pageSize) {
                        continue;
                    }
                    float pageWidth = toCurrentScale(pageSize[0]);
                    float pageHeight = toCurrentScale(pageSize[1]);
                    // In vertical mode the page's left edge is only the horizontal gap, and the
                    // top comes from the vertical page layout at the current zoom.
                    float contentGab = calculateGabW(i, true);
                    float top = getVerticalPageTop(i);
                    float right = contentGab + pageWidth;
                    float bottom = top + pageHeight;
                    // Width-to-height ratio of the page; it is compared with the bitmap's ratio so
                    // the crop below keeps the page's proportions.
                    float pageScaleW = pageWidth / pageHeight;

                    int mRunTimeWidth = mRunTimeWater.bitmap.getWidth();
                    int mRunTimeHeight = mRunTimeWater.bitmap.getHeight();
                    float mRunTimeScaleW = (float) mRunTimeWidth / (float) mRunTimeHeight;

                    Rect rect;
                    // The crop starts at the bitmap's top-left corner. For a 300x600 bitmap (ratio
                    // 0.5) on a 0.75-ratio page, the full width is kept and the height becomes
                    // 300/0.75 = 400. For a 1000x500 bitmap (ratio 2), the full height is kept and
                    // the width becomes 500*0.75 = 375.
                    if (pageScaleW > mRunTimeScaleW) {
                        rect = new Rect(0, 0, mRunTimeWidth, (int) (mRunTimeWidth / pageScaleW));
                    } else {
                        rect = new Rect(0, 0, (int) (mRunTimeHeight * pageScaleW), mRunTimeHeight);
                    }

                    // The cropped region is scaled to fill the whole page rectangle, so the
                    // watermark covers the page without distortion.
                    RectF pageRect = new RectF(contentGab, top, right, bottom);
                    canvas.drawBitmap(mRunTimeWater.bitmap, rect, pageRect, mBgPaint);
                }

            } else {

                int startPageNumber, endPageNumber;
                // Horizontal mode draws the current page plus its neighbours that exist. With 10
                // pages and current page 9 the range is 8..9, with current page 0 it is 0..1, and
                // a single-page document draws only page 0.
                if (getPageCount() == 1) {
                    startPageNumber = getCurrentPage();
                    endPageNumber = getCurrentPage();
                } else if (getCurrentPage() == 0) {
                    startPageNumber = getCurrentPage();
                    endPageNumber = getCurrentPage() + 1;
                } else if (getCurrentPage() == getPageCount() - 1) {
                    startPageNumber = getCurrentPage() - 1;
                    endPageNumber = getCurrentPage();
                } else {
                    startPageNumber = getCurrentPage() - 1;
                    endPageNumber = getCurrentPage() + 1;
                }
                for (int i = startPageNumber; i <= endPageNumber; i++) {
                    float[] pageSize = mMapOptimalPagesWH.get(i);
                    float pageWidth = toCurrentScale(pageSize[0]);
                    float pageHeight = toCurrentScale(pageSize[1]);
                    // Unlike vertical mode, the left edge adds the page's own horizontal offset to
                    // the gap, and the top is the vertical gap alone.
                    float left = getHorizontalPageLeft(i) + calculateGabW(i, true);
                    float top = calculateGabW(i, false);
                    float right = left + pageWidth;
                    float bottom = top + pageHeight;

                    float pageScaleW = pageWidth / pageHeight;

                    int mRunTimeWidth = mRunTimeWater.bitmap.getWidth();
                    int mRunTimeHeight = mRunTimeWater.bitmap.getHeight();
                    float mRunTimeScaleW = (float) mRunTimeWidth / (float) mRunTimeHeight;

                    Rect rect;
                    if (pageScaleW > mRunTimeScaleW) {
                        rect = new Rect(0, 0, mRunTimeWidth, (int) (mRunTimeWidth / pageScaleW));
                    } else {
                        rect = new Rect(0, 0, (int) (mRunTimeHeight * pageScaleW), mRunTimeHeight);
                    }
                    RectF pageRect = new RectF(left, top, right, bottom);
                    canvas.drawBitmap(mRunTimeWater.bitmap, rect, pageRect, mBgPaint);
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Wraps the watermark content into lines, places the block in rectF according to the
     * watermark's x/y alignment and margins, then draws it rotated about its centre. The spacing
     * between lines is h - w.
     */
    private void drawWaterText(Canvas canvas, RectF rectF, float w, float h) {

        mRuntimeWatermarkPaint.setTextSize(mRunTimeWater.fontSize);// 字体大小
        String mWaterContent = mRunTimeWater.content;
        List<String> contentlist = new ArrayList<String>();
        float textWidth = 0;
        // Wrapping uses the rectangle width divided by zoom, measured with the unzoomed font size
        // set just above, so line breaks come out the same at every zoom level.
        float mContentRectWidth = rectF.width() / mOFDViewCore.getZoom();// 控件可用宽度
        String[] contentlist1 = mWaterContent.split("\n");
        for (int i = 0; i < contentlist1.length; i++) {
            String text_sum = contentlist1[i];
            // An empty line from the split is kept as an empty entry, so it still takes up one
            // line of height.
            if (TextUtils.isEmpty(contentlist1[i])) {
                contentlist.add("");
                continue;
            }
            // 按可用宽度将每行拆成多行
            int index = 0;
            while (index < contentlist1[i].length()) {
                float[] widths = new float[1];
                // breakText returns how many leading characters of the remaining text fit in the
                // available width. Those characters become one line, and the rest is wrapped again
                // on the next pass.
                int count = mRuntimeWatermarkPaint.breakText(text_sum, 0,
                        text_sum.length(), true, mContentRectWidth,
                        widths);
                // The widest measured line, still at the unzoomed size, is kept for horizontal
                // placement.
                textWidth = Math.max(textWidth, widths[0]);

                String str2 = text_sum.substring(0, count);
                contentlist.add(str2);
                text_sum = text_sum.substring(count);
                index = index + count;
            }
        }


        // The block height is the line count times the spacing h - w, and it is not multiplied by
        // zoom. For example, 3 lines with h - w = 20 give 60.
        float textContentHeight = contentlist.size() * (h - w); // 文字内容的总高度

        float zoom = mOFDViewCore.getZoom();
        float xCenter = 0;

        if ("Left".equals(mRunTimeWater.x)) {
            // For Left and Right, the centre is inset from the edge by the margin plus half the
            // widest line. The width is scaled by zoom here because the text is drawn at the
            // zoomed size.
            xCenter = mRunTimeWater.marginLeft + (textWidth * zoom / 2.0f);
        } else if ("Right".equals(mRunTimeWater.x)) {
            xCenter = rectF.width() - mRunTimeWater.marginRight - (textWidth * zoom / 2.0f);
        } else {
            xCenter = rectF.centerX();
        }

        float yCenter = 0;
        if ("Top".equals(mRunTimeWater.y)) {
            // For Top and Bottom, the centre is inset by the margin plus half the block height.
            // Any other value centres the block on rectF.
            yCenter = mRunTimeWater.marginTop + (textContentHeight / 2.0f);
        } else if ("Bottom".equals(mRunTimeWater.y)) {
            yCenter = rectF.height() - mRunTimeWater.marginBottom - (textContentHeight / 2.0f);
        } else {
            yCenter = rectF.centerY();
        }
        // 图像矩阵变换,以文字中心为参照点
        canvas.translate(xCenter, yCenter);// 移动坐标系原点到文字中心
        canvas.save();
        canvas.rotate(mRunTimeWater.degree);// 旋转

        // Drawing switches to the zoomed font size, while wrapping used the unzoomed size.
        mRuntimeWatermarkPaint.setTextSize(mRunTimeWater.fontSize * zoom);
        // This simplifies to -textContentHeight/2 - w. With 3 lines and h - w = 20, the first
        // baseline sits at -30 - w and each following line moves down by 20.
        float textY = -textContentHeight / 2.0f + (h - w) / 2.0f - w / 2.0f - h / 2.0f;
        for (int i = 0; i < contentlist.size(); i++) {

            float textX = 0;
            canvas.drawText(contentlist.get(i), textX, textY, mRuntimeWatermarkPaint);
            // 设置文字Y值
            textY += h - w;
        }


        // Restore removes the rotation, and the negative translate then returns the canvas origin
        // to where it was before this method.
        canvas.restore();
        // 图像矩阵变换,以文字中心为参照点
        canvas.translate(-xCenter, -yCenter);

    }

    /**
     * Draws a rounded badge with "current/total" at the top-right of the content rectangle, and
     * only when the core has page numbers turned on.
     */
    public void drawPageNb(Canvas canvas) {
        if (!mOFDViewCore.isShowPageNumber()) {
            return;
        }
        // For mCurrentPage 2 in a 10-page document, the text is "3/10".
        String showNb = String.format("%d/%d", mCurrentPage + 1, getPageCount());
        float textWidth = mPageNbPaint.measureText(showNb) + 20;
        float minWidth = Utils.dp2px(mOFDViewCore.getContext(), 50);
        // The badge is the text width plus 20 px, but never narrower than 50 dp. Its height is
        // fixed at 30 dp.
        textWidth = textWidth < minWidth ? minWidth : textWidth;
        float textHeight = Utils.dp2px(mOFDViewCore.getContext(), 30);

        // The badge's right edge sits mPagePaddingRight inside the content rectangle's right edge,
        // and its top sits mPagePaddingTop below the content top.
        float left_X = getContentRect().right - mPagePaddingRight - textWidth;
        float top_Y = getContentRect().top + mPagePaddingTop;
        RectF pageNbRect = new RectF(left_X, top_Y, textWidth + left_X, top_Y + textHeight);
        mPageNbPaint.setColor(Color.parseColor("#99000000"));
        // A corner radius of half the height turns the rectangle into a pill shape. The same paint
        // is then switched to white for the text.
        canvas.drawRoundRect(pageNbRect, textHeight / 2, textHeight / 2, mPageNbPaint);
        mPageNbPaint.setColor(Color.WHITE);

        Paint.FontMetrics fontMetrics = mPageNbPaint.getFontMetrics();
        float top = fontMetrics.top;
        // FontMetrics.top is negative, so the baseline is the centre minus the average of top and
        // bottom. With top -30 and bottom 8, the baseline is centreY + 15 - 4 = centreY + 11.
        float centerY = pageNbRect.centerY() - top / 2 - fontMetrics.bottom / 2;// 文字垂直居中时的基线位置

        canvas.drawText(showNb, pageNbRect.centerX(), centerY, mPageNbPaint);
    }

    public Paint getImageAnnotPaint() {
        return mImageAnnotPaint;
    }

    /** 画笔批注最小宽度 */
    private float mMinPenNoteAnnotWidth = 64;
    /** 画笔批注最小高度 */
    private float mMinPenNoteAnnotHeight = 46;

    /**
     * 获取画笔批注宽度
     */
    public float getMinPenNoteAnnotWidth() {
        return mMinPenNoteAnnotWidth;
    }

    /**
     *  设置画笔批注宽度
     */
    public void setMinPenNoteAnnotWidth(float mMinPenNoteAnnotWidth) {
        this.mMinPenNoteAnnotWidth = mMinPenNoteAnnotWidth;
    }

    /**
     * 获取画笔批注高度
     */
    public float getMinPenNoteAnnotHeight() {
        return mMinPenNoteAnnotHeight;
    }

    /**
     *设置画笔批注高度
     */
    public void setMinPenNoteAnnotHeight(float mMinPenNoteAnnotHeight) {
        this.mMinPenNoteAnnotHeight = mMinPenNoteAnnotHeight;
    }

    /** 文字批注最小宽度 */
    private float mMinTextNoteAnnotWidth = 64;
    /** 文字批注最小高度 */
    private float mMinTextNoteAnnotHeight = 46;

    /**
     * 获取文字批注宽度
     */
    public float getMinTextNoteAnnotWidth() {
        return mMinTextNoteAnnotWidth;
    }

    /**
     * 设置文字批注宽度
     */
    public void setMinTextNoteAnnotWidth(float mMinTextNoteAnnotWidth) {
        this.mMinTextNoteAnnotWidth = mMinTextNoteAnnotWidth;
    }

    /**
     * 获取文字批注高度
     */
    public float getMinTextNoteAnnotHeight() {
        return mMinTextNoteAnnotHeight;
    }

    /**
     * 设置文字批注高度
     */
    public void setMinTextNoteAnnotHeight(float mMinTextNoteAnnotHeight) {
        this.mMinTextNoteAnnotHeight = mMinTextNoteAnnotHeight;
    }

    /** 画笔批注背景颜色 */
    private int mNotePenBgColor = Color.parseColor("#fff27f");
    /** 画笔批注标题背景颜色 */
    private int mNotePenTitleBgColor = Color.parseColor("#F9DD2C");
    /** 画笔批注边框线颜色 */
    private int mNotePenStrokeColor = Color.parseColor("#F9DD2C");
    /** 画笔批注边框选中颜色 */
    private int mNotePenStrokeSelectColor = Color.parseColor("#F6B205");
    /** 文字批注背景颜色 */
    private int mNoteTextBgColor = Color.parseColor("#fff27f");
    /** 文字批注背景标题颜色 */
    private int mNoteTextTitleBgColor = Color.parseColor("#F9DD2C");
    /** 文字批注背景边框线颜色 */
    private int mNoteTextStrokeColor = Color.parseColor("#F9DD2C");
    /** 文字批注背景边框选中线颜色 */
    private int mNoteTextStrokeSelectColor = Color.parseColor("#F6B205");

    /**
     * 设置批注背景颜色（50：画笔批注，51：文字批注）
     */
    public void setAnnotBgColor(int noteType, int color) {
        // Only types 50 and 51 are stored, and any other type is ignored. Unlike setPaintColor,
        // this setter has no read-only check.
        switch (noteType) {
            case 50:
                mNotePenBgColor = color;
                break;
            case 51:
                mNoteTextBgColor = color;
                break;
        }
    }

    /** 获取对应批注的背景颜色
     */
    public int getAnnotBgColor(int noteType) {
        // Types other than 50 and 51 fall back to the default paint colour. The title, stroke and
        // selected-stroke getters below follow the same rule.
        switch (noteType) {
            case 50:
                return mNotePenBgColor;
            case 51:
                return mNoteTextBgColor;
        }
        return mPaintColor;
    }

    /** 设置批注标题的背景颜色
     */
    public void setAnnotTitleBgColor(int noteType,int color){
        switch (noteType){
            case 50:
                mNotePenTitleBgColor = color;
                break;
            case 51:
                mNoteTextTitleBgColor = color;
                break;
        }
    }

    /** 获取批注标题的背景颜色
     */
    public int getAnnotTitleBgColor(int noteType){
        switch (noteType){
            case 50:
                return mNotePenTitleBgColor;
            case 51:
                return mNoteTextTitleBgColor;
        }
        return mPaintColor;
    }

    /** 设置批注边框线颜色
     */
    public void setAnnotNoteStrokeColor(int noteType,int color){
        switch (noteType){
            case 50:
                mNotePenStrokeColor = color;
                break;
            case 51:
                mNoteTextStrokeColor = color;
                break;
        }
    }

    /** 获取批注边框线颜色
     */
    public int getAnnotNoteStrokeColor(int noteType){
        switch (noteType){
            case 50:
                return mNotePenStrokeColor;
            case 51:
                return mNoteTextStrokeColor;
        }
        return mPaintColor;
    }

    /** 设置对应批注边框线选中颜色
     */
    public void setAnnotNoteStrokeSelectColor(int noteType,int color){
        switch (noteType){
            case 50:
                mNotePenStrokeSelectColor = color;
                break;
            case 51:
                mNoteTextStrokeSelectColor = color;
                break;
        }
    }

    /** 获取对应批注边框线选中颜色
     */
    public int getAnnotNoteStrokeSelectColor(int noteType){
        switch (noteType){
            case 50:
                return mNotePenStrokeSelectColor;
            case 51:
                return mNoteTextStrokeSelectColor;
        }
        return mPaintColor;
    }

    /** 默认画笔颜色 */
    private int mPaintColor = Color.BLUE;
    /** 高亮批注画笔颜色 */
    private int mHighLightPaintColor = Color.BLUE;
    /** 线条批注画笔颜色 */
    private int mLinePaintColor = Color.parseColor("#FF0000");
    /** 矩形批注画笔颜色 */
    private int mRectangleColor = Color.parseColor("#FF0000");
    /** 链接框画笔颜色 */
    private int mLinkColor = Color.parseColor("#FF0000");
    /** 文字批注画笔颜色 */
    private int mTextPaintColor = Color.BLUE;
    /** 如果是文字批注 需要画文字批注框 */
    private int mNoteBoxFrameColor = Color.parseColor("#FF0000");
    /** 审阅矩形标注画笔颜色 */
    private int mReviseRectHighLightColor = Color.parseColor("#ffed00");
    /** 审阅高亮矩形标注画笔颜色 */
    private int mReviseHightColor = Color.parseColor("#fff200");
    /** 审阅删除批注画笔颜色 */
    private int mReviseDeleteColor = Color.parseColor("#ed1c24");
    /** 审阅插入批注颜色 */
    private int mReviseInsertColor = Color.parseColor("#ed1c24");
    /** 审阅替换批注颜色 */
    private int mReviseReplaceColor = Color.parseColor("#ed1c24");
    /** 审阅移出批注颜色 */
    private int mReviseMoveOutColor = Color.parseColor("#ed1c24");
    /** 审阅移入批注颜色 */
    private int mReviseMoveInColor = Color.parseColor("#ed1c24");
    /** 文字选中批注颜色 */
    private int mSelectTextColor = Color.parseColor("#90125cde");
    /** 直线批注画笔颜色 */
    private int mStraightLinePaintColor = Color.parseColor("#FF0000");

    /** 矩形宽度 */
    private float mRectangleWidth = 1;
    /** 直线宽度 */
    private float mStraightLineWidth = 1;
    /** 线条类批注画笔宽度 */
    private float mLineWidth = 0.4f;
    /** 批注矩形画笔宽度 */
    private float mNoteBoxFrameLineWidth = 0.3527f;
    /** 插入、移入类批注画笔宽度 */
    private float mInsertWidth = 0.5f;

    /**
     * 设置画笔颜色
     */
    public void setPaintColor(int paintType, int color) {
        // In read-only mode every type is ignored and the colours keep their current values.
        if (isReadOnlyMode()){
            return;
        }
        // Several types share one field, so setting type 2 also changes what getPaintColor returns
        // for types 3 and 4. Types not listed fall through to default and are ignored.
        switch (paintType) {
            case 1:
                mHighLightPaintColor = color;
                break;
            case 2:
            case 3:
            case 4:
                mLinePaintColor = color;
                break;
            case 8:
            case 9:
                mRectangleColor = color;
                break;
            case 27:
                mTextPaintColor = color;
                break;
            case 40: //链接
                mLinkColor = color;
                break;
            case 38:
                mNoteBoxFrameColor = color;
                break;
            case 16:
                mReviseRectHighLightColor = color;
                break;
            case 17:
                mReviseHightColor = color;
                break;
            case 18:
                mReviseDeleteColor = color;
                break;
            case 19:
                mReviseInsertColor = color;
                break;
            case 20:
                mReviseReplaceColor = color;
                break;
            case 21:
                mReviseMoveOutColor = color;
                break;
            case 22:
                mReviseMoveInColor = color;
                break;
            case 10:
            case 11:
                mStraightLinePaintColor = color;
                break;
            default:
                break;
        }
    }

    /**
     * 获取对应批注的画笔颜色
     */
    public int getPaintColor(int paintType) {
        // Types 46 to 49 share the colour of type 1. Types 5 and 50 are only read here, since
        // setPaintColor has no case for them. Any unlisted type returns mPaintColor.
        switch (paintType) {
            case 1:
            case 46:
            case 47:
            case 48:
            case 49:
                return mHighLightPaintColor;
            case 2:
            case 3:
            case 4:
                return mLinePaintColor;
            case 8:
            case 9:
                return mRectangleColor;
            case 38:
                return mNoteBoxFrameColor;
            case 40: //链接
                return mLinkColor;
            case 16:
                return mReviseRectHighLightColor;
            case 17:
                return mReviseHightColor;
            case 18:
                return mReviseDeleteColor;
            case 19:
                return mReviseInsertColor;
            case 20:
                return mReviseReplaceColor;
            case 21:
                return mReviseMoveOutColor;
            case 22:
                return mReviseMoveInColor;
            case 5:
                return mSelectTextColor;
            case 27:
                return mTextPaintColor;
            case 10:
            case 11:
                return mStraightLinePaintColor;
            case 50:
                return mNotePenBgColor;
            default:
                return mPaintColor;
        }

    }

    /**
     * 设置画笔宽度
     */
    public void setPaintWidth(int paintType, float width) {
        // In read-only mode the call is ignored and all widths stay unchanged.
        if (isReadOnlyMode()){
            return;
        }
        // Widths are shared by group. Setting any of types 1 to 4, 40 or 46 to 48 changes the one
        // mLineWidth that all of them read.
        switch (paintType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 46:
            case 47:
            case 48:
            case 40:  //链接
                mLineWidth = width;
                break;
            case 19:
            case 22:
            case 49:
                mInsertWidth = width;
                break;
            case 8:
            case 9:
                mRectangleWidth = width;
                break;
            case 38:
                mNoteBoxFrameLineWidth = width;
                break;
            case 10:
            case 11:
                mStraightLineWidth = width;
                break;
        }
    }

    /**
     * Returned directly, so callers share this list with the manager.
     */
    private List<Integer> mVisiblePages = new ArrayList<>();

    public List<Integer> getVisiblePages() {
        return mVisiblePages;
    }

    /**
     * 获取对应批注的画笔宽度
     */
    public float getPaintWidth(int paintType) {
        float width;
        // Types 18, 20 and 21 read mLineWidth even though setPaintWidth has no case for them. Any
        // unlisted type gets a width of 1.
        switch (paintType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 18:
            case 20:
            case 21:
            case 46:
            case 47:
            case 48:
            case 40: //链接
                width = mLineWidth;
                break;
            case 19:
            case 22:
            case 49:
                width = mInsertWidth;
                break;
            case 8:
            case 9:
                width = mRectangleWidth;
                break;
            case 38:
                width = mNoteBoxFrameLineWidth;
                break;
            case 10:
            case 11:
                width = mStraightLineWidth;
                break;
            default:
                width = 1;
                break;
        }
        return width;
    }

    /**
     * Page numbers of the document's bookmarks, rebuilt by updateBookMark.
     */
    private List<Integer> mBookMarks = new ArrayList<>();

    public int getSearchSelectColor() {
        return searchSelectColor;
    }

    public void setSearchSelectColor(int searchSelectColor) {
        this.searchSelectColor = searchSelectColor;
    }

    /**
     * 搜索结果项未被选中颜色
     */
    public int getSearchUnselectColor() {
        return searchUnselectColor;
    }

    /**
     * 搜索结果项没有被选中的项
     */
    public void setSearchUnselectColor(int searchUnselectColor) {
        this.searchUnselectColor = searchUnselectColor;
    }

    /** 是否为只读模式 */
    private boolean mReadOnlyMode;

    public boolean isReadOnlyMode() {
        return mReadOnlyMode;
    }

    /**
     * 设置只读模式
     */
    public void setReadOnlyMode(boolean readOnly) {
        this.mReadOnlyMode = readOnly;
    }

    private Underline mUnderline;

    /**
     * 设置语音收听 时定位到当前的文本
     */
    public void setUnderline(Underline underline) {
        // The underline is stored and a redraw is requested before any scrolling. Passing null
        // only clears it and redraws.
        this.mUnderline = underline;
        this.mOFDViewCore.redraw();
        if (this.mOFDViewCore.isAutoVoiceLocation() && this.mUnderline!=null){
            RectF rect = this.mOFDViewCore.getVisibleRectfOfdView();
            Path path  = new Path();
            // Each row becomes a separate segment in one path, so the combined bounds cover every
            // underlined row.
            for (int i=0;i<mUnderline.getRows().size();i++){
                Underline.Row row = (Underline.Row) mUnderline.getRows().get(i);
                path.moveTo(row.getX(),row.getY());
                path.lineTo(row.getX1(),row.getY1());
            }
            // The page matrix maps the row coordinates into view space before the bounds are
            // taken.
            Matrix matrix = getMatrix(mUnderline.getPage());
            path.transform(matrix);
            RectF docRect = new RectF();
            path.computeBounds(docRect,false);
            if (!this.mOFDViewCore.isScrolling()){
                // The scroll only starts when the view is not already scrolling. The Y offset
                // moves by the visible rectangle's vertical centre minus the bottom of the
                // underline bounds. For example, a visible centre of 500 and a bounds bottom of
                // 1300 shift the offset by -800.
                this.mOFDViewCore.startYAnimation(getCurrentYOffset(),getCurrentYOffset()+(rect.bottom+rect.top)/2f-docRect.bottom,null);
            }

        }
    }

    /** 是否显示文档书签 */
    private boolean mBookmarkVisible;

    /**
     * 设置显示书签
     */
    public void bookmarkVisible(boolean visible){
        // Bookmarks are rebuilt only when they are turned on and an open document exists. Turning
        // them off leaves mBookMarks as it was.
        this.mBookmarkVisible = visible;
        if (getDocument()!=null && getDocument().isOpen()){
            if (this.mBookmarkVisible){
                updateBookMark();
            }
        }
    }

    public boolean isBookmarkVisible() {
        return mBookmarkVisible;
    }

    public void updateBookMark(){
        // The list is cleared first, so a null bookmark list from the core leaves it empty.
        // Duplicate pages are kept as they come.
        mBookMarks.clear();

        List<OFDBookMark> bks = mOFDViewCore.getBookMarks();
        if (bks!=null){
            for (int i=0;i<bks.size();i++){
                OFDBookMark bookMark = bks.get(i);
                mBookMarks.add(bookMark.getPage());
            }
        }
        mOFDViewCore.redraw();
    }

    public Underline getUnderline() {
        return mUnderline;
    }

    public float getVerticalPageTop(int verticalPageNo) {
        // Uses the current zoom value of this manager.
        return getVerticalPageTop(verticalPageNo, mZoom);
    }


}
