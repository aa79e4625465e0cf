/*
 * Shows a detail card anchored above a map marker, inside a cover view supplied by the activity.
 * setPosition places the card from the marker's screen point and the marker icon's size, fits the
 * arrow, and pans the map when the card or marker would fall off screen. It stores XOffset and
 * YOffset so that onMapCameraChange and translationPosition can keep the card pinned to the marker
 * as the map moves. The card hides on a map click, a zoom change, the close button, or the start
 * of a loading animation; hiding can also hide every MapViewWithMarkerFencePlugin.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.map.CancelableCallback;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMap;
import com.garbenor.map.XProjection;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;

import java.util.Iterator;

public abstract class MapViewMarkerDetailPlugin extends ActivityPlugin<BaseActivity> implements
        LookSubordinatePlugin.LookSubordinateViewAnimateListener, XMapActivity.OnMarkerClickPlugin, View.OnClickListener,
        XMapActivity.OnMapClickPlugin , XMapActivity.OnMapCameraChangePlugin{

    private   XMap   mMap;
    protected View   mBackgroundView 			= null;
    protected View   markerDetailView;
    /**
     * The layout must contain R.id.contentll, R.id.ivDetailClose, R.id.title and R.id.ivArrow,
     * because onAttachActivity looks all four up.
     */
    private   int    markerViewDetailLayoutID 	= R.layout.locus_realtimeview_inworkmarkerdetail;
    /**
     * This value, in dp, is read in onAttachActivity to get the card width and maxedgpadding. It
     * is read again in setPosition for the scale pivot, so set it before attaching.
     */
    private   int    markerViewDetailLayoutMarginEdgeDp = 37;
    private   int    backgroundid = R.drawable.track_map_tips_green;
    protected FrameLayout bg;
    protected TextView 					title;
    ImageView ivArrow;

    final int minedgpadding = SystemUtils.dipToPixel(mActivity, 3);
    private int mLocusDetailXOffset;
    private int mLocusDetailYOffset;
    /**
     * Distance from either screen edge, in px, within which the card is shifted sideways instead
     * of centred. It equals the edge margin minus 4 dp.
     */
    int maxedgpadding;
    final int arrowpadding = SystemUtils.dipToPixel(mActivity, 7);
    final int arrowwidth = SystemUtils.dipToPixel(mActivity, 5);
    private int detailViewwidth;
    /**
     * The marker position the card is pinned to. It is null while the card is hidden.
     */
    private XLatLng markerorignal;
    protected float oldzoom;
    /**
     * Difference between the marker's screen point and the card's translation, fixed in
     * setPosition. Later, subtracting it from a new screen point puts the card back in the same
     * place relative to the marker.
     */
    private int XOffset,YOffset;
    private MapViewMarkerDetailViewMarginTopCalculate 	topMarginCaculate;
    private boolean mIsFenceChanged               = true;     //地图点击是否改变电子围栏

    /**
     * False while moveMap's camera animation runs, so that camera ticks during the pan do not
     * reposition the card.
     */
    private boolean moveMapEnd = true;

    public MapViewMarkerDetailPlugin() {
        super();
    }

    public MapViewMarkerDetailPlugin(XMap m) {
        super();
        mMap = m;
    }

    public MapViewMarkerDetailPlugin setMarkerViewDetailLayoutID(int markerViewDetailLayoutID){
        this.markerViewDetailLayoutID = markerViewDetailLayoutID;
        return this;
    }

    /**
     * The argument is used as dp, not px, in every place it is read.
     */
    public MapViewMarkerDetailPlugin setMarkerViewDetailLayoutMarginEdgeDp(int px){
        markerViewDetailLayoutMarginEdgeDp = px;
        return this;
    }

    public MapViewMarkerDetailPlugin setIsFenceChanged(boolean isFenceChanged){
        mIsFenceChanged = isFenceChanged;
        return this;
    }

    @Override
    protected void onAttachActivity(BaseActivity activity) {
        super.onAttachActivity(activity);

        if(activity instanceof XMapActivity){
            mMap = ((XMapActivity)activity).getMap();
        }

        markerDetailView = LayoutInflater.from(activity).inflate(markerViewDetailLayoutID, null);
        onAddSubViewInLinearLayout((LinearLayout) markerDetailView.findViewById(R.id.contentll));

        bg= activity.addCoverView();
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bg.addView(markerDetailView, fl);

        markerDetailView.findViewById(R.id.ivDetailClose).setOnClickListener(this);

        title = markerDetailView.findViewById(R.id.title);
        ivArrow = markerDetailView.findViewById(R.id.ivArrow);
        // Card width is the screen width minus the dp margin on both sides. setArrow clamps the
        // arrow within this width.
        detailViewwidth = WQApplication.getScreenWidth()-SystemUtils.dipToPixel(mActivity, markerViewDetailLayoutMarginEdgeDp*2);
        maxedgpadding = SystemUtils.dipToPixel(mActivity, markerViewDetailLayoutMarginEdgeDp-4);
        bg.setVisibility(View.GONE);
    }

    public void setMarginTopCalculate(
            MapViewMarkerDetailViewMarginTopCalculate topCalculate){
        topMarginCaculate         = topCalculate;
    }

    @Override
    public void onMapClick(XLatLng latlng) {
        hideMarkerDetailPlugin();
    }

    /**
     * While the card shows, each camera tick moves it to follow the marker. Any zoom change hides
     * it instead, because the stored offsets only hold at the zoom they were computed for. oldzoom
     * is updated even while the card is hidden, so a fresh card is compared against the current
     * zoom.
     */
    @Override
    public void onMapCameraChange(XCameraPosition position) {
        if(bg.getVisibility() == View.VISIBLE)
        {
            if(markerorignal!=null && moveMapEnd)
            {
                Point point = mMap.getProjection().toScreenLocation(markerorignal);
                ViewHelper.setTranslationX(markerDetailView, point.x-XOffset);
                ViewHelper.setTranslationY(markerDetailView, point.y-YOffset);
            }

            if(oldzoom != position.getZoom())
                hideMarkerDetailPlugin();
        }
        oldzoom = position.getZoom();
    }

    /**
     * Re-anchors a visible card to a new position, for example when the marker moves, using the
     * stored offsets. It does nothing when the card is hidden.
     */
    public void translationPosition(XLatLng position){
        if(bg==null||bg.getVisibility()!=View.VISIBLE)
            return;
        markerorignal = position;
        Point point = mMap.getProjection().toScreenLocation(markerorignal);
        ViewHelper.setTranslationX(markerDetailView, point.x-XOffset);
        ViewHelper.setTranslationY(markerDetailView, point.y-YOffset);
    }

    public MapViewMarkerDetailPlugin setBackground(int bgid){
        backgroundid = bgid;
        if(mBackgroundView!=null)
            mBackgroundView.setBackgroundResource(bgid);
        return this;
    }
    protected int getBackground(){
        return backgroundid;
    }

    /**
     * Called from onAttachActivity with the card's content layout. Subclasses extend it to add
     * views, and it records the layout so setBackground can restyle it later.
     */
    protected void onAddSubViewInLinearLayout(LinearLayout ll){
        this.mBackgroundView = ll;
        if(backgroundid!=0)
            ll.setBackgroundResource(backgroundid);
    }

    /**
     * The order matters: setArrow reads the X offset written by calculateLocusDetailOffset. The
     * stored XOffset includes the pan amount loffset. For example, with point.x = 500, an X offset
     * of 70 and loffset = -35, the map pans so the marker ends at 465. 465 - (500 - 70 - 35) = 70,
     * so the card keeps its place after the pan.
     */
    protected void setPosition(XLatLng latlng,Point size){
        Point point = getProjection().toScreenLocation(latlng);
        int loffset = calculateLocusDetailOffset(point, size);
        int toff = calculateLocusDetailOffsetY(point, size);
        int arrowtoff = setArrow(point);

        ViewHelper.setX(markerDetailView, this.mLocusDetailXOffset);
        ViewHelper.setY(markerDetailView, this.mLocusDetailYOffset);
        markerorignal = latlng;
        XOffset = point.x-this.mLocusDetailXOffset+loffset;
        YOffset = point.y-this.mLocusDetailYOffset+toff;

        if(loffset!=0 || toff!=0)
            moveMap(loffset, toff);
        // Pivot is at the arrow's left padding plus the edge margin, and near the card's bottom,
        // so the 300 ms scale-in grows out of the arrow tip.
        ViewHelper.setPivotX(markerDetailView, arrowtoff+SystemUtils.dipToPixel(mActivity, markerViewDetailLayoutMarginEdgeDp));
        ViewHelper.setPivotY(markerDetailView, markerDetailView.getHeight()-SystemUtils.dipToPixel(mActivity, 5));
        ObjectAnimator.ofFloat(markerDetailView, "scaleX",0,1).setDuration(300).start();
        ObjectAnimator.ofFloat(markerDetailView, "scaleY",0,1).setDuration(300).start();

    }
    /**
     * Returns how far the map must pan horizontally, and sets the card's sideways shift. For
     * example, with screen width 1080, maxedgpadding 100 and minedgpadding 9: at x = 1050 the
     * shift is 1050 - 1080 + 100 = 70, and there is no pan. At x = 1100 the shift of 120 is
     * clamped to 91, and the pan is 1080 - 1100 - 15 = -35. The pan brings the marker 15 px inside
     * the edge.
     */
    protected int calculateLocusDetailOffset(Point point,Point size) {
        int totalWidth = WQApplication.getScreenWidth();
        int offset = 0;
        if (point.x < maxedgpadding || point.x > totalWidth - maxedgpadding) {// 超出左右边框
            if (point.x > totalWidth - maxedgpadding) {
                mLocusDetailXOffset = point.x - WQApplication.getScreenWidth()
                        + maxedgpadding;
            } else {
                mLocusDetailXOffset = -maxedgpadding + point.x;
            }
            if (mLocusDetailXOffset > 0
                    && mLocusDetailXOffset > maxedgpadding - minedgpadding) {
                mLocusDetailXOffset = maxedgpadding - minedgpadding;
            } else if (mLocusDetailXOffset < 0
                    && mLocusDetailXOffset < minedgpadding - maxedgpadding) {
                mLocusDetailXOffset = minedgpadding - maxedgpadding;
            }
            if (point.x > WQApplication.getScreenWidth()) {
                offset = -point.x + WQApplication.getScreenWidth() - 15;
            } else if (point.x < 0) {
                offset = -point.x + 15;
            }
        } else {
            mLocusDetailXOffset = 0;
        }
        return offset;
    }
    /**
     * Places the card's top edge above the marker icon: the marker y, minus the card height, minus
     * the icon height. If that is above the minimum top (minedgpadding plus any search-tip
     * margin), the top is clamped to that minimum plus 5, and the returned value is how far the
     * map must pan down. For example, y = 200, card height 250, icon height 50 and a minimum of 9
     * give a top of -100, a pan of 114 and a top of 14.
     */
    protected int calculateLocusDetailOffsetY(Point point,Point size) {
        int offset = 0;
        int h = this.markerDetailView.getHeight();
        // markerDetailView.getHeight() is 0 until the card has been laid out, so callers must show
        // it in a laid-out state before positioning.
        mLocusDetailYOffset = point.y - h - size.y+getFixOffsetY();
        if (mLocusDetailYOffset < minedgpadding+getParentActivitySearchTipHight()) {
            offset = minedgpadding + getParentActivitySearchTipHight()
                    - mLocusDetailYOffset + 5;
            mLocusDetailYOffset = minedgpadding + getParentActivitySearchTipHight() + 5;
        }

        return offset;
    }
    protected int getParentActivitySearchTipHight() {
        if (topMarginCaculate != null) {
            return topMarginCaculate.calculateMargintop();
        } else {
            return 0;
        }
    }
    /**
     * Returns the arrow's left padding inside the card. A centred card follows the marker's x,
     * clamped to stay arrowpadding away from both ends. A shifted card pins the arrow to the end
     * it was shifted toward.
     */
    protected int setArrow(Point point){
        int pos = 0;
        if (mLocusDetailXOffset == 0) {// x居中
            pos = point.x-maxedgpadding-arrowwidth;
            if(pos>detailViewwidth-arrowwidth-arrowpadding){
                pos = detailViewwidth-arrowwidth-arrowpadding;
            }else if(pos<arrowpadding){
                pos = arrowpadding;
            }
        } else if (mLocusDetailXOffset > 0) {// 向右偏移
            pos = detailViewwidth-arrowwidth-arrowpadding;
        } else {// 向左偏移
            pos = arrowpadding;
        }
        ivArrow.setPadding(pos, 0, 0, 0);
        return pos;
    }

    /**
     * Moves the camera target's screen point by minus the offsets, so map content, including the
     * marker, moves by plus the offsets. moveMapEnd is reset on both finish and cancel, so an
     * interrupted pan cannot leave the card frozen.
     */
    protected void moveMap(int offsetx,int offsety){
        XLatLng center = mMap.getCameraPosition().getTarget();
        Point detailx = getProjection().toScreenLocation(center);
        detailx.offset(-offsetx, -offsety);
        moveMapEnd = false;
        mMap.animateCamera(XCameraUpdateFactory.changeLatLng(
                getProjection().fromScreenLocation(detailx))
                ,120,new CancelableCallback() {

                    @Override
                    public void onFinish() {
                        moveMapEnd = true;
                    }

                    @Override
                    public void onCancel() {
                        moveMapEnd = true;
                    }
                });
    }
    protected XProjection getProjection(){
        return mMap.getProjection();
    }

    /**
     * Clearing markerorignal stops later camera ticks from moving the hidden card. Fence plugins
     * are hidden only when mIsFenceChanged is set.
     */
    public void hideMarkerDetailPlugin(){
        if(bg==null||bg.getVisibility()!=View.VISIBLE)
            return;
        markerorignal=null;
        bg.setVisibility(View.GONE);
        if(mIsFenceChanged){
            Iterator<MapViewWithMarkerFencePlugin> it
                    = mActivity.getPlugins(MapViewWithMarkerFencePlugin.class).iterator();
            while(it.hasNext()){
                MapViewWithMarkerFencePlugin mapViewWithMarkerFencePlugin = it.next();
                mapViewWithMarkerFencePlugin.hideMarkerFencePlugin();
            }
        }
    }

    /**
     * bg exists only after onAttachActivity, so this must not be called before the plugin is
     * attached.
     */
    public boolean MarkerDetailVisible(){
        return bg.getVisibility()==View.VISIBLE;
    }
    @Override
    public void onClick(View v) {
        if(bg==v||v.getId()==R.id.ivDetailClose)
            hideMarkerDetailPlugin();
    }

    public interface MapViewMarkerDetailViewMarginTopCalculate {
        public int calculateMargintop();
    }

    /**
     * A loading overlay starting closes any open card, because the markers it pointed at are about
     * to be refreshed.
     */
    @Override
    public void startLoadingProgressAnimate() {
        hideMarkerDetailPlugin();
    }

    @Override
    public void stopLoadingProgressAnimate() {

    }

    /**
     * A subclass hook, added to the card's computed top, for layouts whose arrow or padding needs
     * a vertical correction.
     */
    protected int getFixOffsetY(){
        return 0;
    }
}
