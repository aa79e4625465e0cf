/*
 * Shows a translucent loading overlay over an XMapActivity while subordinate locations are being
 * fetched. onAttachActivity stacks a RippleLoadingView, a MappingMarkerView and an end button, and
 * adds them as content. LookSubordinatePlugin then drives the overlay through its listener
 * callbacks: start, progress, each located subordinate, and stop. Camera moves are passed on to
 * the marker view so its markers follow the map. Starting and stopping the overlay also toggles
 * the map's own controls through every MapVisibleChangePlugin.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.R;
import com.garbenor.map.XCameraPosition;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;

import java.util.Iterator;

/**
 * Plugs into four callback interfaces so that one object both receives the loading lifecycle from
 * LookSubordinatePlugin and receives the map camera events it needs for the marker view.
 */
public class LookSubordinateProgressActivityPlugin extends ActivityPlugin<XMapActivity> implements View.OnClickListener
        , XMapActivity.OnMapCameraChangeFinishPlugin, XMapActivity.OnMapCameraChangePlugin
        , LookSubordinatePlugin.LookSubordinateLocationListener
        , LookSubordinatePlugin.LookSubordinateViewAnimateListener, LookSubordinatePlugin.LookSubordinateProgressChangeListener{

    RippleLoadingView loadingview;
    Button endLocation;
    MappingMarkerView markerview;

    /**
     * Decides which located subordinates get a marker. When it is null, locatedSubordinate adds
     * nothing.
     */
    private BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> subordinatefilter;
    private StopButtonClickListener listener;
    private LoadingProgressUiAttribute attribute;

    public LookSubordinateProgressActivityPlugin(LoadingProgressUiAttribute attribute,BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> subordinatefilter){
        this.attribute = attribute;
        this.subordinatefilter = subordinatefilter;
    }

    @Override
    protected void onAttachActivity(XMapActivity activity) {
        super.onAttachActivity(activity);

        // The overlay is a frame holding the marker view at full size, with the end button drawn
        // above it at the bottom centre. The attribute supplies its background colour and is also
        // handed whole to RippleLoadingView.
        loadingview = new RippleLoadingView(mActivity, attribute);
        loadingview.setBackgroundColor(attribute.loadingViewBgColor);
        // The marker view is built on the activity's map, so it can convert subordinate positions
        // to screen points.
        markerview = new MappingMarkerView(mActivity, activity.getMap());

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        loadingview.addView(markerview, fl);
        endLocation = new Button(mActivity);
        endLocation.setBackgroundResource(R.drawable.selector_btn_round_h90);
        endLocation.setText(R.string.locus_realtimereview_endlocation);
        endLocation.setTextColor(mActivity.getResources().getColorStateList(R.color.selector_btn_gray_white));
        fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.BOTTOM | Gravity.CENTER;
        fl.bottomMargin = SystemUtils.dipToPixel(mActivity, 19);
        loadingview.addView(endLocation, fl);

        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT);
        // Added at match_parent on top of the activity content, so while it is visible it covers
        // the whole map.
        activity.addContentView(loadingview, fl);

        endLocation.setOnClickListener(this);
    }

    public void setSubordinatefilter(BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> subordinatefilter) {
        this.subordinatefilter = subordinatefilter;
    }

    public LookSubordinateProgressActivityPlugin setStopButtonClickListener(StopButtonClickListener listener){
        this.listener = listener;
        return this;
    }

    /**
     * loadingview is created only in onAttachActivity, so this method and
     * setMappingMarkerViewCreater must not be called before the plugin is attached.
     */
    public void setProgress(int progress){
        loadingview.setProgress(progress);
    }

    public LookSubordinateProgressActivityPlugin setMappingMarkerViewCreater(MappingMarkerView.MappingMarkerViewCreater creater){
        markerview.setMappingMarkerViewCreater(creater);
        return this;
    }

    /**
     * Progress is reset to 0 first, so a new run never shows the value left from the last one. Map
     * controls are hidden for as long as the overlay is up.
     */
    public void startAnimate() {
        setProgress(0);
        loadingview.setVisibility(View.VISIBLE);
        loadingview.startAnimate();
        markerview.start();
        setMapControlVisible(View.INVISIBLE);
    }

    /**
     * Reverses startAnimate step by step: the overlay is gone, the ripple and marker animation
     * stop, and the map controls are shown again.
     */
    public void stopAnimate() {
        loadingview.setVisibility(View.GONE);
        loadingview.stopAnimate();
        markerview.stop();
        setMapControlVisible(View.VISIBLE);
    }

    /**
     * Sends a boolean to every MapVisibleChangePlugin registered on the activity: only
     * View.VISIBLE maps to true, so both INVISIBLE and GONE mean hide.
     */
    protected void setMapControlVisible(int visibility){
        Iterator<XMapActivity.MapVisibleChangePlugin> iterator = mActivity.getPlugins(XMapActivity.MapVisibleChangePlugin.class).iterator();
        while (iterator.hasNext()){
            XMapActivity.MapVisibleChangePlugin plugin = iterator.next();
            plugin.onMapVisibleChange(visibility==View.VISIBLE);
        }
    }

    @Override
    public void onMapCameraChange(XCameraPosition position) {
        markerview.onMapCameraChange(position);
    }

    @Override
    public void onMapCameraChangeFinish(XCameraPosition position) {
        markerview.onMapCameraChangeFinish(position);
    }

    @Override
    public void locatedSubordinate(LookSubordinatePlugin.SubordinateLocation subordinate) {
        if(subordinatefilter!=null && subordinatefilter.accept(subordinate))
            markerview.add(subordinate);
    }

    @Override
    public void onClick(View v) {
        // The button only reports the request to the listener. It does not stop the animation
        // itself; that happens when stopLoadingProgressAnimate arrives.
        if(v == endLocation){
            if(listener!=null)
                listener.onStopLookSubordinate();
        }
    }

    public interface StopButtonClickListener{
        public void onStopLookSubordinate();
    }

    @Override
    public void startLoadingProgressAnimate() {
        startAnimate();
    }

    @Override
    public void stopLoadingProgressAnimate() {
        stopAnimate();
    }

    @Override
    public void progressChange(int progress) {
        setProgress(progress);
    }



    /**
     * Bundles the overlay's colours and radar drawable ids. The two factory methods give the same
     * translucent background and differ only in the main colour and in which set of radar images
     * is used.
     */
    public static class LoadingProgressUiAttribute{
        int loadingViewBgColor;
        int radar_bg;
        int radar_pointer;
        int radar_btn;
        int mainColor;

        public static LoadingProgressUiAttribute createRealtimeAttribute(){
            LoadingProgressUiAttribute lua = new LoadingProgressUiAttribute();
            lua.loadingViewBgColor = Color.argb(0xCD, 255, 255, 255);
            lua.mainColor = Color.rgb(0x2b, 0xc2, 0xfd);
            lua.radar_bg = R.drawable.radar_bg1;
            lua.radar_pointer = R.drawable.radar_pointer1;
            lua.radar_btn = R.drawable.radar_btn1;
            return lua;
        }

        public static LoadingProgressUiAttribute createDistributeAttribute(){
            LoadingProgressUiAttribute lua = new LoadingProgressUiAttribute();
            lua.loadingViewBgColor = Color.argb(0xCD, 255, 255, 255);
            lua.mainColor = Color.rgb(0x8b, 0xd8, 0x8d);
            lua.radar_bg = R.drawable.radar_bg;
            lua.radar_pointer = R.drawable.radar_pointer;
            lua.radar_btn = R.drawable.radar_btn;
            return lua;
        }
    }
}
