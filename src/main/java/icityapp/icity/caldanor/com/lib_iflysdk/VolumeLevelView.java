package icityapp.icity.caldanor.com.lib_iflysdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量条：updateFraction 传 0-30 的音量，按比例画出竖条
 */
public class VolumeLevelView extends View {
    private static final int MAX = 30;
    private static final int BARS = 7;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLevel;

    public VolumeLevelView(Context context) {
        this(context, null);
    }

    public VolumeLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#4876FF"));
    }

    public void updateFraction(int volume) {
        mLevel = Math.max(0, Math.min(MAX, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float barW = w / (BARS * 2f - 1);
        float fraction = mLevel / (float) MAX;
        for (int i = 0; i < BARS; i++) {
            float centre = 1f - Math.abs(i - (BARS - 1) / 2f) / BARS;
            float barH = Math.max(barW, h * fraction * centre);
            float left = i * barW * 2;
            canvas.drawRect(left, (h - barH) / 2, left + barW, (h + barH) / 2, mPaint);
        }
    }
}
