package com.caldanor.icity.web.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量波形：竖条高度随最近的音量（0..100）起伏
 */
public class VoiceWave extends View {
    private static final int BARS = 20;
    private final int[] levels = new int[BARS];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VoiceWave(Context context) {
        this(context, null);
    }

    public VoiceWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3E7BFA"));
    }

    public void setVolume(int volume) {
        System.arraycopy(levels, 1, levels, 0, BARS - 1);
        levels[BARS - 1] = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() / (float) (BARS * 2);
        float mid = getHeight() / 2f;
        for (int i = 0; i < BARS; i++) {
            float h = Math.max(2, levels[i] * getHeight() / 200f);
            float x = w * (2 * i + 0.5f);
            canvas.drawRect(x, mid - h, x + w, mid + h, paint);
        }
    }
}
