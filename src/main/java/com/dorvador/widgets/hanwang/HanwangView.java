/*
 * Hosts a HandView as a full-size child of this PenWriteView and turns the stroke buffers it
 * delivers into onReceiveRealDot calls in document coordinates. Each point is moved from the
 * service's swapped, corner-based axes into view coordinates, mapped through
 * OFDView.getRealXYPage, and sent as a down, move or up dot. The write-mode, read-only and
 * finger-mode overrides all end in openHanwangPen, which switches the child between pen and erase
 * mode. Page moves, scaling, path clearing and saving wipe the child's ink.
 */
package com.dorvador.widgets.hanwang;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.PenWriteView;
import com.dorvador.ofdview.document.models.OFDAnnotation;

import java.util.List;

public class HanwangView extends PenWriteView{
    private static final String TAG="PaperPenView";
    private static final int LEFT_BOTTOM = 1; //手写板左下方
    private static final int RIGHT_TOP = 0; //手写板右上方
    private Handler handler=new Handler();
    HandView	handView;
    private OFDView	ofdView;
    private float penWidth=10.0f;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Private and never reassigned in this class, so the listener below always takes the
     * LEFT_BOTTOM mapping.
     */
    private int originPos=LEFT_BOTTOM;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    public HanwangView(OFDView ofdView, Context context) {
        super(ofdView,context, 2);
        this.ofdView=ofdView;
        initPaperView();
    }

    protected void initPaperView() {
        // Removes a previous child first so repeated calls leave a single HandView.
        if(handView!=null)
        {
            if(handView.getParent()!=null)
            {
                removeView(handView);
            }
        }
        handView=new HandView(getContext());
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        handView.setLayoutParams(params);
        WindowManager wm = (WindowManager) ofdView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        handView.setOnPenUpListener(new HandView.OnPenUpListener() {
            @Override
            public void onPenTouchUpStatus(float[] parabufaddr) {
                if(parabufaddr==null||parabufaddr[0]==0)
                {
                    return;
                }
                int[] posxy = new int[2];
                getLocationOnScreen(posxy);
                // The service's axes are swapped relative to the screen: a point's second float
                // becomes x and its first is flipped against the screen height to become y. With
                // screenHeight 1920, the view at (0,100) and point floats 500, 300: x = 300, y =
                // 1920-500-100 = 1320; under RIGHT_TOP with screenWidth 1080 it would be x = 780,
                // y = 400.
                for(int i=0;i<parabufaddr[0];i++)
                {
                    // 硬件坐标与屏幕坐标的轴互换
                    float x = parabufaddr[i * 3 + 2] - posxy[0];
                    float y = screenHeight - parabufaddr[i * 3 + 1] - posxy[1];
                    if (originPos == RIGHT_TOP) {
                        x = screenWidth - parabufaddr[i * 3 + 2] - posxy[0];
                        y = parabufaddr[i * 3 + 1] - posxy[1];
                    }

                    float pressure = parabufaddr[i * 3 + 3];

                    // Only some points become dots: index 0 is the down, index count-3 (or 0 for
                    // three points or fewer) the up, ending the stroke, and earlier indexes where
                    // 3i+1 is divisible by 4 (1, 5, 9, ...) are moves. With 8
                    // points: 0 down, 1 move, 5 up, while 2–4, 6 and 7 are skipped.
                    if (i == 0) {
                        setOnReceiveRealDot(x, y, pressure, "PEN_DOWN");
                    }
                    if(i >= parabufaddr[0]-3)
                    {
                        setOnReceiveRealDot(x, y, pressure, "PEN_UP");
                        break;
                    }
                    else if ((i * 3 + 1) % 4 == 0) {
                        setOnReceiveRealDot(x, y, pressure, "PEN_MOVE");
                    }
                }
            }
        });
        addView(handView);
        // Needs handView to exist already, since the override passes the width on to it.
        setPaintWidth(34,penWidth);
    }

    private void setOnReceiveRealDot(float x2,float y2,float pressure,String actionType)
    {
        // Points that getRealXYPage cannot map come back null and are dropped; pressure is divided
        // by the zoomed pen width, e.g. 40 / (10 × 2) = 2, and the third mapped value is passed as
        // an int.
        float[] realXYPage = ofdView.getRealXYPage(x2, y2);
        if(realXYPage == null) return;
        onReceiveRealDot(realXYPage[0], realXYPage[1],pressure/ (penWidth*ofdView.getZoom()), actionType,(int)realXYPage[2]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public boolean isReadOnly() {
        // HandView reads this when deciding whether to consume stylus events.
        return ofdView.isReadOnlyMode();
    }

    public void clear() {
        if(handView!=null)
        {
            handView.clear();
        }
    }

    public void openHanwangPen(boolean isOpenHanwangWrite)
    {
        this.isOpenHanwangWrite=isOpenHanwangWrite;
        // The pen is enabled only when requested and the document is editable; every other case
        // puts the child in erase mode, which disables the hardware pen.
        if(this.isOpenHanwangWrite&&!ofdView.isReadOnlyMode())
        {
            handView.setMode(HandView.STROKE_PEN);
        }else
        {
            handView.setMode(HandView.STROKE_ERASE);
        }
    }

    @Override
    public void setPaintWidth(int screenOrientation,float penWidth) {
        super.setPaintWidth(screenOrientation, penWidth);
        // The child receives the width scaled by the current zoom, e.g. 10 at zoom 1.5 becomes 15.
        this.penWidth=penWidth;
        handView.modifyPenWidth(penWidth *ofdView.getZoom());
    }

    @Override
    public void setWriteTouchMode(int toWriteTouchModel) {
        super.setWriteTouchMode(toWriteTouchModel);
        if(!isPenWriteTouch())
        {
            openHanwangPen(false);
        }else
        {
            openHanwangPen(true);
        }
    }

    @Override
    public void setReadOnlyMode(boolean readOnlyMode) {
        super.setReadOnlyMode(readOnlyMode);
        // Reapplies the last requested pen state so a read-only change takes effect at once.
        openHanwangPen(isOpenHanwangWrite);
    }

    @Override
    public void setPenToFinger(boolean toTouchModel) {
        super.setPenToFinger(toTouchModel);
        // Finger mode turns the hardware pen off; pen mode asks for it on.
        openHanwangPen(!toTouchModel);
    }

    @Override
    public void moveToPre(float touchX, float touchY) {
        // The child's ink is screen-positioned pixels, so it is wiped before the page moves or
        // scales.
        clear();
        super.moveToPre(touchX, touchY);
    }

    @Override
    public void onScaleBegin() {
        clear();
        super.onScaleBegin();
    }

    @Override
    public void onScaleEnd() {
        super.onScaleEnd();
        // Re-sends the width so the hardware stroke matches the new zoom.
        setPaintWidth(0,penWidth);
    }


    @Override
    public void clearPath() {
        clear();
        super.clearPath();
    }

    @Override
    public List<OFDAnnotation> savePenAnnotation(final boolean isCreatePenAnnot) {
        List<OFDAnnotation> ofdAnnotation=super.savePenAnnotation(isCreatePenAnnot);
        // The overlay is wiped only after the superclass has built the list.
        clear();
        return ofdAnnotation;
    }
}
