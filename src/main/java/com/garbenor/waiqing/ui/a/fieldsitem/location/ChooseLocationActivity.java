/*
 * Lets the user pick a point on a map. The marker always sits at the camera centre, and when a
 * camera move finishes, that point is reverse-geocoded into a single PoiItem that is shown and
 * selected in the address list. Keywords go through input tips into a second list. Picking a tip
 * either moves the camera to the tip's point or runs a POI search that fills the address list and
 * selects its first hit. Three boolean flags decide whether a camera move triggers geocoding,
 * replaces the list, or follows the user's own location. On confirm, the selected item becomes an
 * Intent result with a "location" string and a DataContext holding its coordinates, after any
 * ResultDataPlugin has had a chance to adjust it.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMapManager;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.XRegeocodeAddress;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.SearchLocationTipAdapter;
import com.garbenor.waiqing.ui.ViewParentProvider;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewZoomControlsPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChooseLocationActivity extends XMapActivity implements XLocationManager.OnGetAddressListener,AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * onSetResultData runs before the "location" extra is read back into the result DataContext,
	 * so a plugin that overwrites "location" changes the returned text. onLocationComplete runs
	 * after each geocode result has been put in the list and selected, and receives that same
	 * PoiItem object.
	 */
	public static interface ResultDataPlugin extends ActivityBasePlugin{
		
		public void onSetResultData(ChooseLocationActivity activity,Intent data,PoiItem poiItem);
		
		public void onLocationComplete(ChooseLocationActivity activity,XRegeocodeAddress address,PoiItem poiItem);
	}

    /**
     * Shows a single placeholder row while empty, and resizes its ListView to fit one, two or
     * three rows of 65dp each.
     */
    public static class AddressAdapter extends SetBaseAdapter<PoiItem>{

    	private Context mContext;
    	private ListView mListView;
    	
    	public AddressAdapter(Context context,ListView listView){
    		mContext = context;
    		mListView = listView;
    		
    		// The list starts at zero height and stays collapsed until the first
    		// notifyDataSetChanged gives it a real height.
    		android.view.ViewGroup.LayoutParams lp = listView.getLayoutParams();
    		lp.height = 0;
    		mListView.setLayoutParams(lp);
    	}
    	
    	@Override
    	public int getViewTypeCount(){
    		return 2;
    	}
    	
    	@Override
    	public int getCount() {
    		// Reporting one row while empty lets getView draw the placeholder. getItemViewType
    		// checks mListObject directly, so view type 0 appears only in that case.
    		if(super.getCount() == 0){
    			return 1;
    		}
    		return super.getCount();
    	}
    	
    	@Override
    	public int getItemViewType(int position) {
    		if(mListObject.size() == 0){
    			return 0;
    		}
    		return 1;
    	}
    	
    	@Override
    	public void notifyDataSetChanged() {
    		super.notifyDataSetChanged();
    		
    		int count = getCount();
    		ViewGroup.LayoutParams lp = mListView.getLayoutParams();
    		// Height is capped at three rows, and further rows scroll. For example, 5 POIs give
    		// 195dp, while an empty list counts as 1 row because of the placeholder and gives
    		// 65dp.
    		if(count >= 3){
    			lp.height = SystemUtils.dipToPixel(mContext, 65 * 3);
    		}else if(count == 2){
    			lp.height = SystemUtils.dipToPixel(mContext, 65 * 2);
    		}else{
    			lp.height = SystemUtils.dipToPixel(mContext, 65);
    		}
    		mListView.setLayoutParams(lp);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if(getItemViewType(position) == 0){
    			if(convertView == null){
    				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_chooselocation_adapter_poi_empty);
    			}
    		}else{
	    		ViewHolder vh = null;
	    		if(convertView == null){
	    			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_chooselocation_adapter_poi);
	    			vh = new ViewHolder();
	    			FinalActivity.initInjectedView(vh, convertView);
	    			convertView.setTag(vh);
	    		}else{
	    			vh = (ViewHolder) convertView.getTag();
	    		}
	    		PoiItem poiItem = (PoiItem) getItem(position);
	    		
	    		// Only the selected item shows its select view. INVISIBLE keeps the view's space,
	    		// so rows line up whether or not they are selected.
	    		if(isSelected(poiItem)){
	    			vh.mViewSelect.setVisibility(View.VISIBLE);
	    		}else{
	    			vh.mViewSelect.setVisibility(View.INVISIBLE);
	    		}
	    		vh.mTextViewName.setText(poiItem.getTitle());
	    		
	    		// City and district are prefixed only when both are present. The same rule builds
	    		// the "location" extra in onTitleRightButtonClicked.
	    		if (!TextUtils.isEmpty(poiItem.getCityName()) && !TextUtils.isEmpty(poiItem.getAdName())) {
					vh.mTextViewAddress.setText(poiItem.getCityName()+poiItem.getAdName() + poiItem.getSnippet());
				} else {
					vh.mTextViewAddress.setText(poiItem.getSnippet());
				}
    		}
    		return convertView;
    	}
    }
    
    /**
     * Adds a placeholder row to the tip adapter, with a view type one beyond the wrapped adapter's
     * own types. getCount adds a row only when the wrapped adapter is empty, so the placeholder
     * only ever sits at position 0 of an empty list.
     */
    private static class SearchAdapterWrapper extends AdapterWrapper{
    	
    	public SearchAdapterWrapper(ListAdapter adapter){
    		super(adapter);
    	}
    	
    	@Override
    	public int getCount() {
    		if (super.getCount() == 0) {
				return 1;
			}
    		return super.getCount();
    	}
    	
    	@Override
    	public int getViewTypeCount() {
    		return super.getViewTypeCount() + 1;
    	}
    	
    	@Override
    	public int getItemViewType(int position) {
    		// With 0 tips, position 0 equals the wrapped count and gets the extra type. With tips
    		// present, no position reaches the wrapped count, so every row goes to the wrapped
    		// adapter.
    		if(position == super.getCount()){
    			return super.getViewTypeCount();
    		}
    		return super.getItemViewType(position);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if(position == super.getCount()){
    			if(convertView == null){
    				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_chooselocation_adapter_poi_empty);
    			}
    			return convertView;
    		}
    		return super.getView(position, convertView, parent);
    	}
    }
    
    private static class ViewHolder{
        
        @ViewInject(idString = "tvName")
        TextView mTextViewName;
        @ViewInject(idString = "tvAddress")
        TextView mTextViewAddress;
        @ViewInject(idString = "ivSelect")
        View mViewSelect;
    }
    
    /**
     * When false, the next successful geocode result does not touch the list, which keeps a POI
     * chosen from search. The flag is reset to true after that result.
     */
    private boolean mIsUpdateAdapter = true;
    /**
     * When false, the next finished camera move skips the address request once, and the flag is
     * then reset.
     */
    private boolean mIsGetAddressAfterCameraChange = true;
    /**
     * Location updates move the camera only while this is true. onCameraChange keeps it true only
     * while the camera target equals the user's location, so panning away stops the camera from
     * following.
     */
    private boolean mUpdateCameraWithMyLocation;
    private AddressAdapter mAddressAdapter;
    private SearchLocationTipAdapter mSearchAdapter;
    @ViewInject(idString = "lv")
    ListView mListView;
    @ViewInject(idString = "etSearch")
    EditText mEditText;
    @ViewInject(idString = "btnSearch")
    TextView mButtonSearch;
    @ViewInject(idString = "lvSearch")
    ListView mListViewSearch;
    
	private XMarker mMarker;
	/**
	 * The incoming starting coordinate. oldMapLatLng is that point in map coordinates.
	 */
	private SerializableLatLng oldSerializableLatLng;
	private XLatLng oldMapLatLng;
	/**
	 * Becomes true once the camera target differs from the starting point; confirm returns a
	 * result only when it is true.
	 */
	private boolean mIsChanged = false;
	
	
    private void setIsChanged(boolean changed){
        mIsChanged = changed;
    }
    
    public boolean isChanged(){
    	return mIsChanged;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setIsLocate(true);
    	super.onCreate(savedInstanceState);
    	DataContext dc = WUtils.getInputFindResult(this);
    	// A missing dc, an object of another type, or a null object ends up in the catch or leaves
    	// oldSerializableLatLng null, which means there is no starting point.
    	try {
    		oldSerializableLatLng = (SerializableLatLng) dc.object;
			if (XMapManager.getInstance().isMapConvertor()) {
				oldMapLatLng = XMapManager.convert2Map(new XLatLng(
						oldSerializableLatLng.lat, oldSerializableLatLng.lng));
			} else if (oldSerializableLatLng != null) {
				oldMapLatLng = new XLatLng(oldSerializableLatLng.lat, oldSerializableLatLng.lng);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		addTextButtonInTitleRight(R.string.ok);
		FinalActivity.initInjectedView(this);
		
		mAddressAdapter = new AddressAdapter(this, mListView);
        mListView.setAdapter(mAddressAdapter);
        mListView.setOnItemClickListener(this);
        mButtonSearch.setOnClickListener(this);
        mSearchAdapter = new SearchLocationTipAdapter();
        mListViewSearch.setAdapter(new SearchAdapterWrapper(mSearchAdapter));
        mListViewSearch.setOnItemClickListener(this);
        
        // With no starting coordinate, a passed-in showString is used as the search keyword. With
        // one, the camera moves there at zoom 12 and following my location is turned off, so
        // location updates do not pull the camera away.
        if(dc != null && oldSerializableLatLng == null) {
        	 if (!TextUtils.isEmpty(dc.showString)) {
        		 mEditText.setText(dc.showString);
        		 startSearch(String.valueOf(dc.showString));
			}
        }
        if(dc != null && oldSerializableLatLng != null){
        	mUpdateCameraWithMyLocation = false;
        	moveCamera(new XLatLng(oldSerializableLatLng.lat, oldSerializableLatLng.lng), 12, true);
        }else{
        	mUpdateCameraWithMyLocation = true;
        }
        
        
        setLocateMyViewId(R.id.btnLocate);
        
        registerPlugin(new MapViewZoomControlsPlugin().setViewParentProvider(new ViewParentProvider(){

			@Override
			public void onAddView(View view) {
				FrameLayout frameLayout = findViewById(R.id.mapController);
				frameLayout.addView(view);
			}
        }));
        
        registerEditTextForClickOutSideHideIMM(mEditText);
        // Keeps the keyboard hidden on entry and stops the window from resizing when it opens, so
        // the map and lists keep their layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }
    
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
    	super.onInitAttribute(ba);
        // ChooseLocationFillHandler may pass a title. Without one, the tagging string is used.
        ba.mTitleText = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(ba.mTitleText)){
        	ba.mTitleTextStringId = R.string.tagging;
        }
        ba.mActivityLayoutId = R.layout.fields_activity_chooselocation;
    }

@Override
    protected void setUpMapIfNeeded() {
    	super.setUpMapIfNeeded();
    	getMap().getUiSettings().setRotateGesturesEnabled(false);
        getMap().getUiSettings().setTiltGesturesEnabled(false);
    }
    
    @Override
    public void onCameraChange(XCameraPosition cameraPosition) {
    	// Runs on every camera move. It compares the target with the starting point to set the
    	// changed flag, moves the marker to the centre (creating it on the first call), and
    	// recomputes whether the camera should follow my location.
    	XLatLng nowMapLatLng = cameraPosition.getTarget();
        if(oldMapLatLng != null){
    		setIsChanged(!oldMapLatLng .requals(nowMapLatLng));
    	}else{
    		setIsChanged(true);
    	}
    	
    	if(mMarker == null){
    		ImageView imageView = new ImageView(this);
    		imageView.setImageResource(R.drawable.track_client_red);
    		mMarker = getMap().addMarker(new XMarkerOptions().position(nowMapLatLng).icon(XBitmapDescriptorFactory.fromView(imageView)),false);
    	}
    	mMarker.setPosition(nowMapLatLng,false);
    	
        XLocation location = getMyLocation();
    	if(location != null){
    		// The fix is converted to map coordinates when the convertor is active, so it is
    		// compared in the same system as the camera target.
    		mUpdateCameraWithMyLocation = nowMapLatLng.equals(XMapManager.getInstance().isMapConvertor()?XMapManager.convert2Map(MapUtils.toLatLng(location)):MapUtils.toLatLng(location));
    	}
    }
    
    @Override
    protected void onMoveCameraToMyLocation(XLatLng latLng) {
    	if(mUpdateCameraWithMyLocation){
    		super.onMoveCameraToMyLocation(latLng);
    	}
    }
    
    @Override
    public void onCameraChangeFinish(XCameraPosition cameraPosition) {
        if(mIsGetAddressAfterCameraChange){
        	// The marker holds the last camera target. It is converted back to position
        	// coordinates before the reverse-geocode request.
        	XLatLng latLng = mMarker.getPosition();
        	if(XMapManager.getInstance().isMapConvertor()){
        		latLng = XMapManager.convert2Position(latLng);
        	}
            XLocationManager.getInstance().requestGetAddressCancelPreListener(latLng.latitude, latLng.longitude, this);
        }else{
            mIsGetAddressAfterCameraChange = true;
        }
    }

    @Override
    public void onGetAddressFinished(final XRegeocodeAddress address,boolean success) {
        if(success){
        	if(mIsUpdateAdapter){
                // Builds one PoiItem with an empty id from the requested coordinates, the city and
                // the formatted address. It replaces the whole list and becomes the selection, so
                // confirm returns it, and plugins then receive this same object and may edit it.
                PoiItem pi = new PoiItem("",new LatLonPoint(address.getRequestLat(), address.getRequestLng()),address.getCity(),address.getFormatAddress());
                mAddressAdapter.clear();
                mAddressAdapter.addItemWithoutAnim(pi);
                mAddressAdapter.setSelectItem(pi);
                for(ResultDataPlugin plugin : getPlugins(ResultDataPlugin.class)){
                	plugin.onLocationComplete(this, address, pi);
                }
            }
            // Reset on every success, so a skip set by selectItem covers only one result. A failed
            // lookup leaves the flag as it was.
            mIsUpdateAdapter = true;
        }
    }
    
    @Override
    protected void onTitleRightButtonClicked(View v) {
    	super.onTitleRightButtonClicked(v);
    	// With no selection nothing happens. If the camera never left the starting point, the
    	// screen closes through onBackPressed without setting a result.
    	PoiItem poiItem = mAddressAdapter.getSelectItem();
    	if(poiItem != null){
    		
		if(isChanged()){
			Intent data = new Intent();
			String location;
			if(!TextUtils.isEmpty(poiItem.getCityName()) && !TextUtils.isEmpty(poiItem.getAdName())){
				location = poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();
			}else{
				location = poiItem.getSnippet();
			}
			data.putExtra("location", location);
			for(ResultDataPlugin plugin : getPlugins(ResultDataPlugin.class)){
	        	plugin.onSetResultData(this, data, poiItem);
	        }
			// The DataContext id is the final "location" extra after plugins ran, showString
			// repeats it, and object holds the selected item's coordinates.
			DataContext result = new DataContext(data.getStringExtra("location"));
			result.showString = result.id;
			result.object = new SerializableLatLng(poiItem.getLatLonPoint()
					.getLatitude(), poiItem.getLatLonPoint().getLongitude());
			data.putExtra("result", result);
			setResult(RESULT_OK, data);
			finish();
		}else{
			 onBackPressed();
		}	
    	}
    }

	@Override
	public boolean isAddMyLocationMarker() {
		return true;
	}

	@Override
	public boolean isContinueLocate() {
		return true;
	}
	
	@Override
	public void locateMy() {
		// The locate button turns all three flags back on, so the camera follows my location and
		// the new spot is geocoded into the list.
		mUpdateCameraWithMyLocation = true;
	    mIsGetAddressAfterCameraChange = true;
	    mIsUpdateAdapter = true;
		super.locateMy();
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonSearch) {
			String key = SystemUtils.getTrimText(mEditText);
            if(!TextUtils.isEmpty(key)){
                startSearch(key);
            }
            
			return;
		}
		super.onClick(v);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener, and the item's type decides the action. A PoiItem from
		// the address list is selected. A Tip from the search list clears the text, hides the
		// search list and is resolved by startSearchPoi.
		Object item = parent.getItemAtPosition(position);
		if(item != null){
			if(item instanceof PoiItem){
				selectItem((PoiItem) item);
	    	}else if(item instanceof Tip){
	    		mEditText.setText("");
	    		mListViewSearch.setVisibility(View.GONE);
	    		startSearchPoi((Tip)item);
	    	}
		}
	}
	
	public void selectItem(PoiItem item){
		// Clicking the item that is already selected does nothing. Otherwise the two flags make
		// the coming camera move skip geocoding, so the POI list stays in place, and the current
		// zoom is kept.
		if(!mAddressAdapter.isSelected(item)){
			mAddressAdapter.setSelectItem(item);
			mIsUpdateAdapter = false;
	    	mIsGetAddressAfterCameraChange = false;   	
	    	moveCamera(XMapManager.convert2Map(new XLatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude())), this.getMap().getCameraPosition().getZoom());
		}
	}
	
	
	  protected void startSearch(String keyword) {
		// The tip list is shown at once with an empty adapter, so its placeholder row is visible
		// until tips arrive. A null tip list keeps it empty.
		mListViewSearch.setVisibility(View.VISIBLE);
        mSearchAdapter.clear();
        showXProgressDialog();
        try {
        Inputtips inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {
			
			@Override
			public void onGetInputtips(List<Tip> list, int rCode) {
				dismissXProgressDialog();
	            if (list != null) {
	            	mSearchAdapter.replaceAll(list);
	            }               
			}
		});
        	inputTips.requestInputtips(keyword,"");
		} catch (Exception e) {
			dismissXProgressDialog();
			e.printStackTrace();
		}            
	}	
	  
	  protected void startSearchPoi(Tip tip) {
		  // A tip with a point only moves the camera, and normal geocoding then fills the list. A
		  // tip without a point runs a keyword POI search in the tip's district, asking for every
		  // result in one page.
		  LatLonPoint latLonPoint = tip.getPoint();
		  if(latLonPoint != null){
			  moveCamera(new XLatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), getMap().getCameraPosition().getZoom(), true);
		  }else{
			  mAddressAdapter.clear();
		        showXProgressDialog();
		        final PoiSearch.Query query = new PoiSearch.Query(tip.getName(),"",tip.getDistrict());// 第一个参数表示查询关键字，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		        query.setPageSize(Integer.MAX_VALUE);// 设置每页最多返回多少条poiitem
				query.setPageNum(0);// 设置查询页码
				// The served search SDK's constructor may refuse (AMapException) until privacy consent is given.
				try {
				PoiSearch poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

					/**
					 * POI信息查询回调方法
					 */
					@Override
					public void onPoiSearched(PoiResult result, int rCode) {
						dismissXProgressDialog();
						// The list is replaced only by a non-empty response to this same query
						// with code 1000. Its first POI is then selected, which moves the camera
						// without another geocode.
						if (rCode == 1000) {
							if (result != null
									&& result.getQuery() != null) {// 搜索poi的结果
								if (result.getQuery().equals(query)) {// 是否是同一条
									List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
									if (poiItems != null && poiItems.size() > 0) {
										mAddressAdapter.replaceAll(poiItems);
										if(mAddressAdapter.getCount() > 0){
											selectItem((PoiItem) mAddressAdapter.getItem(0));
										}
									}
								}
							}
						}
					}

					/**
					 * POI详情查询回调方法
					 */
					@Override
					public void onPoiItemSearched(PoiItem poiItem, int rCode) {
					}
				});
				poiSearch.searchPOIAsyn();// 异步poi查询
				} catch (Exception e) {
					dismissXProgressDialog();
					e.printStackTrace();
				}
		  }              
	}


}
