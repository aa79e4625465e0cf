/*
 * A text view sized in dp that draws the vertical scrollbar image over its own content, stretched
 * to fill the whole view.
 */
package com.dorvador.ofdview.scrollbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvador.ofdview.R;
import com.dorvador.ofdview.tools.Utils;

/**
 * 默认滚动条
 */
public class DefaultScrollBar extends AppCompatTextView {
    /**
     * 图片
      */
    private Bitmap bitmap;
    /**
     * 矩形
     */
    private Rect rect;
    /**
     * 绘制目标区域
     */
    private RectF des;

    /**
     * Despite their names, wPx and hPx come in as dp and are turned into pixels here; the same
     * pixel size sets both the layout params and the draw target, so the image fills the view at
     * its created size.
     */
    public DefaultScrollBar(Context context, int wPx, int hPx) {
        super(context);
        wPx = Utils.dp2px(context, wPx);
        hPx = Utils.dp2px(context, hPx);
        setLayoutParams(new FrameLayout.LayoutParams(wPx, hPx));

        bitmap = Utils.getBitmap(context, R.drawable.dorvador_vertical_scrollbar);
        // The source rectangle covers the whole bitmap, so drawBitmap scales the full image into
        // des.
        rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        des = new RectF(0, 0, wPx, hPx);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap is skipped because drawing one throws.
        if(bitmap != null && !bitmap.isRecycled()){
            //绘制
            canvas.drawBitmap(bitmap, rect, des, null);
        }
    }
}
