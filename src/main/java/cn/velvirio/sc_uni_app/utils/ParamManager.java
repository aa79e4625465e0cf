/*
 * Rescales a view tree's pixel sizes and text sizes so a layout built for one screen density shows
 * as it would at a 480-dpi reference. The constructor reads the device densityDpi into myDpi.
 * buildParam or buildParamJudge then walks the root and, through buildViewGroup, every descendant
 * depth-first. buildView rewrites each positive width, height and text size through scaleLenFunc.
 * The change is made in place on the existing LayoutParams and TextView, so running it twice on
 * the same tree scales the sizes twice.
 */
package cn.velvirio.sc_uni_app.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 屏幕宽度适配处理类
 */
@SuppressWarnings({"SuspiciousNameCombination","all"})
public class ParamManager{

    private float myDpi;
    private DisplayMetrics dm;
    private View conView;
    // Reference density that scaleLenFunc maps onto; it is static and public, so changing it
    // affects every instance.
    public static float StandardDpi = 480;
    public float getMyDpi(){
        return myDpi;
    }
    public void setMyDpi(float myDpi){
        this.myDpi = myDpi;
    }
    public ParamManager(Context context){
        dm = context.getApplicationContext()
                .getResources().getDisplayMetrics();
        myDpi = dm.densityDpi;
    }
    public void  buildParamJudge(View view){
        // Scales only on screens denser than StandardDpi, where the factor is below one and sizes
        // shrink; at 480 or below the tree is left unchanged.
        if(myDpi > 480){
            this.buildView(view);
            if(view instanceof ViewGroup){
                this.buildViewGroup((ViewGroup) view);
            }
        }
    }

    public void  buildParam(View view){
        this.buildView(view);
        if(view instanceof ViewGroup){
            this.buildViewGroup((ViewGroup) view);
        }
    }

    /**
     * 递归遍历可用视图组件
     * @param viewGroup 递归遍历视图组件
     */
    private void buildViewGroup(ViewGroup viewGroup){
        int childNum = viewGroup.getChildCount();
        for(int i = 0;i < childNum;i++){
            View view = viewGroup.getChildAt(i);
            buildView(view);
            if(view instanceof ViewGroup){
                buildViewGroup((ViewGroup) view);
            }
        }
    }

    /**
     * 调整相应属性视图大小
     * @param view 递归遍历视图组件
     */
    private void buildView(View view){
        ViewParent parent = view.getParent();
        if(parent instanceof LinearLayout||
                parent instanceof RelativeLayout||
                parent instanceof FrameLayout) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int layoutWidth = lp.width;
            int layoutHeight = lp.height;
            // Only positive sizes are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and zero
            // keep their meaning.
            if (layoutWidth > 0) {
                layoutWidth = (int) scaleLenFunc(layoutWidth);
                lp.width = layoutWidth;
            }
            if (layoutHeight > 0) {
                layoutHeight = (int) scaleLenFunc(layoutHeight);
                lp.height = layoutHeight;
            }
            // Setting the params again requests a new layout pass, so the changed sizes take
            // effect.
            view.setLayoutParams(lp);
        }else if(parent instanceof ViewGroup){
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int layoutWidth = lp.width;
            int layoutHeight = lp.height;
            if (layoutWidth > 0) {
                layoutWidth = (int) scaleLenFunc(layoutWidth);
                lp.width = layoutWidth;
            }
            if (layoutHeight > 0) {
                layoutHeight = (int) scaleLenFunc(layoutHeight);
                lp.height = layoutHeight;
            }
            view.setLayoutParams(lp);
        }
        if(view instanceof TextView){
            buildTextSize((TextView) view);
        }
    }

    /**
     * 调整TextView的字体大小
     * @param textView 需要调整字体大小的文本
     */
    private void buildTextSize(TextView textView){
        // getTextSize returns pixels, so the scaled value is set back in pixel units to avoid a
        // second density conversion.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scaleLenFunc(textView.getTextSize()));
    }

    /**
     * 比例缩放
     */
    private float scaleLenFunc(float len){
        // For example, on a 640-dpi screen 100 px becomes 100/640*480 = 75 px; on a 320-dpi screen
        // it becomes 150 px.
        return (len/myDpi)*StandardDpi;
    }
}
