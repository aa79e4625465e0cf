/*
 * Detail card whose body is a ListView of items for one marker. During attach it puts a ListView
 * into the card's content layout, filled from onCreateAdapter. show fills the title and the
 * adapter, then positions the card 100 ms later through the base class's setPosition.
 * onCreateAdapter, onItemClick and onMarkerClicked are hooks for subclasses.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;

import java.util.Collection;
import java.util.List;

public class MapViewMarkerDetailPluginListItem<E> extends MapViewMarkerDetailPlugin
implements AdapterView.OnItemClickListener{

    SetBaseAdapter<E> 			adaper;

    ListView list;

    private int columnNum;
    private int itemheight;
    @Override
    protected void onAttachActivity(BaseActivity activity) {
        super.onAttachActivity(activity);
        // Counts how many 61 dp columns fit in the screen width minus 85 dp, using integer
        // division. For a 360 dp wide screen that is (360 - 85) / 61 = 4.
        columnNum = (WQApplication.getScreenWidth() -
                SystemUtils.dipToPixel(mActivity, 85))/SystemUtils.dipToPixel(mActivity, 61);
        View item = LayoutInflater.from(activity).inflate(R.layout.locus_realtimereview_ampview_userinfo, null);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                ,View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Height of one user-info row, measured with no size limits, plus 6 dp of spacing.
        itemheight = item.getMeasuredHeight()+SystemUtils.dipToPixel(mActivity, 6);
    }

    public MapViewMarkerDetailPluginListItem(XMap m) {
        super(m);
    }

    public MapViewMarkerDetailPluginListItem(){
        super();
    }

    /**
     * Runs inside super.onAttachActivity, before columnNum and itemheight are set. onCreateAdapter
     * is therefore called during attach, and a subclass must return a non-null adapter from it.
     */
    @Override
    protected void onAddSubViewInLinearLayout(LinearLayout ll) {
        super.onAddSubViewInLinearLayout(ll);
        list = new ListView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin=SystemUtils.dipToPixel(mActivity, 7);
        lp.rightMargin=SystemUtils.dipToPixel(mActivity, 7);
        list.setDividerHeight(0);
        list.setDivider(null);
        list.setSelector(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        list.setCacheColorHint(Color.argb(0, 0, 0, 0));

        list.setAdapter(adaper=onCreateAdapter());
        list.setOnItemClickListener(this);

        ll.addView(list, lp);
    }

    @Override
    public void hideMarkerDetailPlugin() {
        super.hideMarkerDetailPlugin();
    }

    public void show(final XMarker marker,CharSequence title,final Collection<E> colloc,
                     final XLatLng latlng) {
        // INVISIBLE, unlike GONE, still lets the card be laid out with the new content. After the
        // delay, getHeight gives a real height for the vertical placement.
        bg.setVisibility(View.INVISIBLE);
        this.title.setText(title);
        adaper.replaceAll(colloc);

        bg.postDelayed(new Runnable() {

            @Override
            public void run() {
                bg.setVisibility(View.VISIBLE);
                List<XBitmapDescriptor> icons = marker.getIcons();
                Point detailsize = new Point(0, 0);
                // The marker's first icon gives the size the card must clear. With no icons the
                // card is made visible but never positioned or animated.
                if(icons.size()>0){
                    detailsize.x = icons.get(0).getWidth();
                    detailsize.y = icons.get(0).getHeight();
                    setPosition(latlng, detailsize);
                }
            }
        },100);
    }

    public void hide(){
        hideMarkerDetailPlugin();
    }

    public SetBaseAdapter<E> onCreateAdapter(){
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public boolean onMarkerClicked(XMarker marker) {

        return false;
    }
}
