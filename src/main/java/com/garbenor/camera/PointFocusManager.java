/*
 * Turns touches on a camera preview view into tap-to-focus and pinch-zoom signals. A single tap,
 * delivered as a click, uses the point recorded at ACTION_DOWN to build a metering area, selects
 * continuous-picture focus when supported and writes the parameters to the camera given through
 * setCamera. About 100 ms later it reports the point to the focus listener on the UI thread. Two
 * or more fingers instead feed a running change in spread to the zoom listener as Start, Zooming
 * and End events. setCamera must be called before a tap reaches the camera code.
 */
package com.garbenor.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PointFocusManager implements View.OnTouchListener,View.OnClickListener{
    public enum ZoomChangeStatus{Start,Zooming,End};
    public interface MuiltPointerZoomSizeChangeListener{

        /**
         * changelength is the spread change in pixels accumulated since reporting began; it is
         * always 0 for Start and End, and the returned value is ignored here.
         */
        boolean zoomSizeChange(ZoomChangeStatus status, int changelength);

    }
    public interface PointFocusManagerInterface{
        /**
         * Returning true makes pointFocus stop before any camera call.
         */
        boolean interfacePointFocus();
        /**
         * Called on the UI thread with the last recorded touch point after the new parameters were
         * applied.
         */
        void autoFocus(int x,int y);
    }
    private View surfaceView;
    private Camera cameraInst=null;
    /**
     * Shared by pointFocus and showPoint: fetched fresh from the camera on each tap, edited, then
     * written back.
     */
    private Camera.Parameters parameters=null;

    private MuiltPointerZoomSizeChangeListener zoomlistener;
    private PointFocusManagerInterface linstener;
    public PointFocusManager(View view){
        surfaceView=view;
        surfaceView.setFocusable(true);
        surfaceView.setOnTouchListener(this);
        surfaceView.setOnClickListener(this);
        ViewConfiguration configuration =ViewConfiguration.get(view.getContext()) ;
        // Pinch movement must add up beyond this many pixels, 1.5 times the system touch slop,
        // before Zooming events begin; a slop of 16 gives 24.
        mTouchSlot=(int) (configuration.getScaledTouchSlop()*1.5);//获取触发移动事件的最小距离
    }
    public void setCamera(Camera camera){
        cameraInst=camera;
    }
    public void setLinstener(PointFocusManagerInterface linstener) {
        this.linstener = linstener;
    }

    public void setZoomlistener(MuiltPointerZoomSizeChangeListener zoomlistener) {
        this.zoomlistener = zoomlistener;
    }
    /**
     * Bounding-box diagonal from the previous multi-finger event; 0 means there is no baseline
     * yet, so the next event only records one.
     */
    private int perxy;
    /**
     * Set once the spread has moved past mTouchSlot; until then changes go into startchangelength
     * and are not reported.
     */
    private boolean start;
    private int startchangelength;
    private int changelength;
    /**
     * True once a second finger went down in this gesture, so the final ACTION_UP is consumed and
     * no click follows.
     */
    private boolean multiPointer;
    /**
     * Position of the first finger at ACTION_DOWN, used for the tap focus point and again for the
     * delayed listener callback.
     */
    private float pointX;
    private float pointY;

    private int mTouchSlot;
    @Override
    public void onClick(View view) {
        try {
            pointFocus((int)pointX,(int)pointY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 设置手动对焦
     */
    private void pointFocus(int x,int y){
        if (linstener!=null) {
            if(linstener.interfacePointFocus()){
                return;
            }
        }
        if(XCamera.get().isAlive()){
            // Focus is cancelled and a current copy of the parameters fetched, so showPoint edits
            // live settings that are then written back in one call.
            cameraInst.cancelAutoFocus();
            parameters = cameraInst.getParameters();
            showPoint(x, y);
            cameraInst.setParameters(parameters);
            autoFocus();

        }
    }
    private void autoFocus() {
        new Thread(){
            public void run(){
                try {
                    sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Checked after the delay because setCamera may have cleared the reference
                // meanwhile.
                if(cameraInst == null){
                    return;
                }

                // Posting moves the callback to the view's UI thread; pointX and pointY are read
                // when it runs, not when the tap happened.
                surfaceView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (linstener!=null) {
                            linstener.autoFocus((int)pointX,(int)pointY);
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * 显示焦点
     */
    private void showPoint(int x, int y) {
        // Metering areas live in the camera's -1000..1000 space and are only set when the camera
        // supports at least one.
        if (parameters.getMaxNumMeteringAreas() > 0){
            List<Camera.Area> areas = new ArrayList<>();
            //xy变换了
            int rectY = -x*2000/surfaceView.getWidth()+1000;
            int rectX = y*2000/surfaceView.getHeight()-1000;

            // Builds a 200-unit box around the point, with each edge pinned to -1000 or 1000 near
            // the border; rectX=1000 gives left 900 and right 1000.
            int left = rectX < -900?-1000:rectX-100;
            int top  = rectY < -900?-1000:rectY-100;
            int right = rectX > 900?1000:rectX+100;
            int bottom  = rectY > 900?1000:rectY+100;
            Rect area1 = new Rect(left,top,right,bottom);
            // Weight 800 within the allowed 1..1000 range.
            areas.add(new Camera.Area(area1, 800));
            parameters.setMeteringAreas(areas);
        }
        List<String> list = parameters.getSupportedFocusModes();
        if(list != null && list.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }


    private boolean mIsTouchEnable=true;

    public void setIsTouchEnable(boolean b){
        this.mIsTouchEnable  = b;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Not consuming the event lets the view handle it normally, including the click that
        // triggers focus.
        if(!mIsTouchEnable) return false;
        boolean ret = false;
        int p = motionEvent.getPointerCount();
        // Masking with 0xFF drops the pointer index so POINTER_DOWN and POINTER_UP match whichever
        // finger changed.
        int action = motionEvent.getAction()&0XFF;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                multiPointer=false;
                pointX=motionEvent.getX();
                pointY=motionEvent.getY();
                break;
            // A new finger resets all zoom state, so the next multi-finger event starts a fresh
            // baseline.
            case MotionEvent.ACTION_POINTER_DOWN:
                multiPointer = true;
                perxy = 0;
                start = false;
                changelength=0;
                startchangelength = 0;
                if(zoomlistener!=null){
                    zoomlistener.zoomSizeChange(ZoomChangeStatus.Start,changelength);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                perxy = 0;
                changelength = 0;
                startchangelength = 0;
                start = false;
                if(zoomlistener!=null){
                    zoomlistener.zoomSizeChange(ZoomChangeStatus.End,changelength);
                }
                // Returns before measuring; with perxy at 0, the next event with two or more
                // fingers only re-baselines.
                return false;
            case MotionEvent.ACTION_UP:
                // Consuming the final up after a pinch keeps the view from firing onClick and
                // refocusing.
                ret = multiPointer;
                break;
        }
        // 变焦 两个及以上手指的时候才判断
        if (p >= 2) {
            int maxy = Integer.MIN_VALUE;
            int miny = Integer.MAX_VALUE;
            int maxx = Integer.MIN_VALUE;
            int minx = Integer.MAX_VALUE;
            for (int i = 0; i < p; i++) {
                int tempx = (int) motionEvent.getX(i);
                int tempy = (int) motionEvent.getY(i);
                if (miny > tempy) {
                    miny = tempy;
                }
                if (maxy < tempy) {
                    maxy = tempy;
                }
                if (minx > tempx) {
                    minx = tempx;
                }
                if (maxx < tempx) {
                    maxx = tempx;
                }
            }
            int y = maxy - miny;
            int x = maxx - minx;
            // Spread is the diagonal of the box around all fingers: fingers at (100,200) and
            // (400,600) give sides 300 and 400, so ux=500.
            int ux = (int) Math.sqrt(x * x + y * y);
            if (perxy > 0) {
                if(start){
                    changelength = changelength+(ux-perxy);
                    if(zoomlistener!=null){
                        zoomlistener.zoomSizeChange(ZoomChangeStatus.Zooming,changelength);
                    }
                }else{
                    // With mTouchSlot 24, changes of +10, +10, +10 reach 30 and set start; the
                    // crossing step itself is never reported, and a following +5 reports
                    // changelength 5.
                    startchangelength = startchangelength+(ux-perxy);
                    if(Math.abs(startchangelength)>mTouchSlot){
                        start = true;
                    }

                }
            }
            perxy = ux;
        }
        return ret;
    }
}
