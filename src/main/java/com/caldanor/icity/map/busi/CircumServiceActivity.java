/*
 * Shows a map of places matching a keyword within 3000 of the user's position and plans a drive,
 * bus or walk route from the user to a chosen place. onCreate binds the map and route searcher
 * first, then centres on the user, then reads the intent, which either starts a keyword search or
 * goes straight to a passed-in place and a drive route. Search and route results come back through
 * the AMap listener callbacks, which redraw the map. The shared fields mCurrentPoi, mPoiItems and
 * the latest route results connect the list, the detail panel, the next/previous bus buttons and
 * the route-detail screens.
 */
package com.caldanor.icity.map.busi;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.map.BusRouteDetailActivity;
import com.caldanor.icity.map.DriveRouteDetailActivity;
import com.caldanor.icity.map.R;
import com.caldanor.icity.map.WalkRouteDetailActivity;
import com.caldanor.icity.map.overlay.BusRouteOverlay;
import com.caldanor.icity.map.overlay.DrivingRouteOverlay;
import com.caldanor.icity.map.overlay.MyPoiOverlay;
import com.caldanor.icity.map.overlay.WalkRouteOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 周边服务页面
 */
@Route(path = "/map/RouteActivity")

public class CircumServiceActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, RouteSearch.OnRouteSearchListener, PoiSearch.OnPoiSearchListener {


    /**
     * Tag string; the only log call in this class passes its own literal instead.
     */
    private static final String TAG = "CircumServiceActivity";

    /**
     * Null until initAmap runs, and every map call in this class depends on it, so initAmap has to
     * run before anything that draws or moves the camera.
     */
    private AMap mAMap;
    private MapView mMapView;
    private LinearLayout mLlPoiDetail, mLlGoBackList;
    private ImageView mIvCircumLocation, mIvCircumRefreshXin, mIvCircumLocationList, mIvCircumRefreshList;
    private TextView mTvPoiName, mTvPoiAddress, mTvPoiPhone, mShowDetail;
    private EditText mEtSearchText;
    private LinearLayout mLlCircumCar, mLlCircumBus, mLlCircumWalk, mLlForDetail, mLlForList;

    private RouteSearch mRouteSearch;
    private PoiItem mCurrentPoi;//当前周边详情展示的poi
    private BusRouteResult mBusRouteResult;//路线记录
    private DriveRouteResult mDriveRouteResult;//路线记录
    private BusPath mBusPath;
    private DrivePath mDrivePath;
    private WalkPath mWalkPath;

    /**
     * Start point for every route and centre of every keyword search, fixed once in
     * setLocationData; it is never null after onCreate.
     */
    private LatLonPoint mLocationLatLonPoint;
    /**
     * Keyword from the intent; the search box is reset to it when the typed text is rejected.
     */
    private String mKeyWord;
    private boolean mIsRecommend;//是否是推荐

    /**
     * Route kinds understood by searchRouteResult; this numbering is separate from mDetailType's.
     */
    private final int ROUTE_TYPE_BUS = 1;
    private final int ROUTE_TYPE_DRIVE = 2;
    private final int ROUTE_TYPE_WALK = 3;
    private int mDetailType = 0;//0:car,1:bus,2:walk

    private PoiSearch.Query mQuery;// Poi查询条件类
    private PoiSearch mPoiSearch;// POI搜索
    private ArrayList<PoiItem> mPoiItems;// poi数据
    private MyPoiOverlay mPoiOverlay;// poi图层

    private LinearLayout mLlCircumNextAndPrevious, mLlCircumBottom;
    private TextView mTvCircumPrevious, mTvCircumNext;
    /**
     * Index into mBusRouteResult's paths that the previous/next buttons move; the bus callback
     * itself always draws path 0.
     */
    private int mDefaultPosition = 0;
    private RecyclerView mRvCircumBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map view must be bound before setLocationData and initIntent, since both use mAMap
        // or mRouteSearch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity_circum_service);
        try {
            // If AMapException is thrown here, the error is only printed and onCreate goes on.
            initAmap(savedInstanceState);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        setLocationData();//用户位置信息
        //传过来的参数,初始化数据
        initIntent();
        //初始化view
        initView();
        // In recommend mode the detail panel opens without a back-to-list button; otherwise the
        // list is shown with the location marker.
        showDetailOrList(mIsRecommend, false);

    }

    /**
     * Binds the toolbar, search box, detail panel, transport buttons and list views, and registers
     * this activity as their click listener.
     */
    private void initView() {
        CommonToolbar titalLayout = findViewById(R.id.tital_layout);
        titalLayout.mTitleTv.setText(R.string.map_circum_tital);
        titalLayout.mBackRl.setOnClickListener(this);
        mShowDetail = titalLayout.mCompleteTv;
        mShowDetail.setText(R.string.map_consult_answer);
        mShowDetail.setOnClickListener(this);
        mShowDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_26px));
        // onResume enables it again and a finished route search also enables it, while a click on
        // it disables it until the next resume.
        mShowDetail.setClickable(false);//在线咨询,初始不可点击

        mEtSearchText = findViewById(R.id.input_edittext);
        mEtSearchText.setText(mKeyWord);
        // Only the IME search action is handled, and false is returned so the editor's default
        // handling still runs.
        mEtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = mEtSearchText.getText().toString().trim();
                    // Text for which isValidate returns false is searched; anything else shows a
                    // toast and the box goes back to mKeyWord.
                    if (!StringUtil.isValidate(searchText)) {
                        // Any typed search leaves recommend mode for good, so later results fill
                        // the list and markers open details.
                        mIsRecommend = false;
                        // The map is cleared before the new query so old routes and POI markers do
                        // not stay on screen.
                        mAMap.clear();
                        try {
                            doSearchQuery(searchText);
                        } catch (AMapException e) {
                            e.printStackTrace();
                        }
                        // The list panel is shown at once, before the asynchronous result arrives.
                        showDetailOrList(false, true);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(mEtSearchText.getWindowToken(), 0);
                    } else {
                        IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_peripheral_search_empty));
                        mEtSearchText.setText(mKeyWord);
                    }
                }
                return false;
            }
        });

        mLlPoiDetail = findViewById(R.id.poi_detail);
        mTvPoiName = findViewById(R.id.poi_name);
        mTvPoiAddress = findViewById(R.id.poi_address);
        mTvPoiPhone = findViewById(R.id.tv_poi_phone);

        mLlCircumCar = findViewById(R.id.ll_peripheral_car);
        mLlCircumBus = findViewById(R.id.ll_peripheral_bus);
        mLlCircumWalk = findViewById(R.id.ll_peripheral_walk);
        mLlCircumCar.setOnClickListener(this);
        mLlCircumBus.setOnClickListener(this);
        mLlCircumWalk.setOnClickListener(this);

        mLlGoBackList=findViewById(R.id.ll_peripheral_back);
        mLlGoBackList.setOnClickListener(this);

        //底部推荐详情title和列表
        mLlCircumBottom=findViewById(R.id.ll_peripheral_bottom);
        //初始化列表
        mRvCircumBottom = findViewById(R.id.rv_circum_bottom);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter content
        // changes.
        mRvCircumBottom.setHasFixedSize(true);
        LinearLayoutManager wenzhangLayoutManager = new LinearLayoutManager(this);
        mRvCircumBottom.setLayoutManager(wenzhangLayoutManager);

        mLlForDetail = findViewById(R.id.ll_peripheral_bottom_for_detail);
        // The list layout starts visible; showDetailOrList in onCreate sets the final state.
        mLlForDetail.setVisibility(View.GONE);
        mLlForList = findViewById(R.id.ll_peripheral_bottom_for_list);
        mLlForList.setVisibility(View.VISIBLE);

        mIvCircumLocation = findViewById(R.id.iv_peripheral_location);
        mIvCircumRefreshXin = findViewById(R.id.iv_peripheral_shuaxin);
        mIvCircumLocation.setOnClickListener(this);
        mIvCircumRefreshXin.setOnClickListener(this);

        mIvCircumLocationList = findViewById(R.id.iv_peripheral_location_list);
        mIvCircumRefreshList = findViewById(R.id.iv_peripheral_shuaxin_list);
        mIvCircumLocationList.setOnClickListener(this);
        mIvCircumRefreshList.setOnClickListener(this);

        //上下切换分布
        mLlCircumNextAndPrevious = findViewById(R.id.ll_peripheral_next_previous);
        mTvCircumPrevious = findViewById(R.id.tv_peripheral_previous);
        mTvCircumNext = findViewById(R.id.tv_peripheral_next);
        mTvCircumPrevious.setOnClickListener(this);
        mTvCircumNext.setOnClickListener(this);
    }

    /**
     * 初始化高德地图
     *
     */
    private void initAmap(Bundle savedInstanceState) throws AMapException {
        // MapView must receive onCreate with the saved state before getMap is used; the lifecycle
        // methods below pass on the rest.
        mMapView = findViewById(R.id.circum_service_amap);
        mMapView.onCreate(savedInstanceState);
        // The guard keeps listeners from being set twice if this is called again with mAMap
        // already set.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setOnMapClickListener(this);
            // 设置点击marker事件监听器
            mAMap.setOnMarkerClickListener(this);
            // 设置点击infoWindow事件监听器
            mAMap.setOnInfoWindowClickListener(this);
            // 设置自定义InfoWindow样式
            mAMap.setInfoWindowAdapter(this);
        }
        // A single RouteSearch serves all three route kinds; this activity gets every result
        // through its listener methods.
        // The search SDK refuses to work until the privacy consent (given at the app's start) is recorded with it.
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);

    }

    /**
     * 获取当前的位置, 进行中心定位.
     *
     */
    private void setLocationData() {
        // A position of exactly (0, 0) is taken as no fix.
        double realLat = BaseApplication.getUserInfo().getRealLatitude();
        double realLng = BaseApplication.getUserInfo().getRealLongitude();
        //位置无效时使用默认值
        if (realLat == 0.0 && realLng == 0.0) {
            // Fixed fallback centre used when no real position is available.
            realLat = 39.908722;
            realLng = 116.397499;
        }

        // Stored before the marker and camera move so searches and routes share this same start
        // point.
        mLocationLatLonPoint = new LatLonPoint(realLat, realLng);
        showLocationMarker(realLat, realLng);

        // Zoom 14 is the first view; later search and route results replace it with their own
        // zoomToSpan.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(realLat, realLng), 14));
    }

    /**
     * Adds the centred user marker; callers re-add it after each map clear, since clear removes
     * it.
     */
    private void showLocationMarker(double realLat, double realLng) {
        mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.poi_marker_pressed)))
                .position(new LatLng(realLat, realLng)));
    }

    /**
     * 获取父页面传过来的intent值,关键字等
     */
    private void initIntent() {
        // Reads keyWord and isRecommend; in recommend mode a poiItem parcelable is also read and
        // its route is planned right away.
        Intent intent = getIntent();
        mKeyWord = intent.getStringExtra("keyWord");
        //是否直接查看详情
        mIsRecommend = intent.getBooleanExtra("isRecommend", false);
        if (intent.hasExtra("lat")) {
            // Opened as /map/RouteActivity: plan the route to the point given by lat and lng; the
            // panel shows its distance from the user and the area reverse geocoding finds there.
            mIsRecommend = true;
            LatLonPoint point = new LatLonPoint(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
            PoiItem place = new PoiItem("", point, "", "");
            place.setDistance((int) AMapUtils.calculateLineDistance(new LatLng(mLocationLatLonPoint.getLatitude(),
                    mLocationLatLonPoint.getLongitude()), new LatLng(point.getLatitude(), point.getLongitude())));
            place.setProvinceName("");
            place.setCityName("");
            place.setAdName("");
            intent.putExtra("poiItem", place);
            showAreaOf(place);
        }
        if (mIsRecommend) {
            //从推荐直接进入详情,计算交通方式
            mCurrentPoi = intent.getParcelableExtra("poiItem");
            // Drive route with strategy 3, the same default used whenever a place is opened.
            searchRouteResult(mCurrentPoi.getLatLonPoint(), ROUTE_TYPE_DRIVE, 3);
        } else {
            // Without recommend mode the passed keyword is searched, and its result fills the
            // list.
            try {
                doSearchQuery(mKeyWord);
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }
    }


    /** Fills the place's province, city and district from reverse geocoding, off the main thread, and shows them. */
    private void showAreaOf(PoiItem place) {
        new Thread(() -> {
            try {
                RegeocodeAddress area = new GeocodeSearch(this).getFromLocation(
                        new RegeocodeQuery(place.getLatLonPoint(), 1000, GeocodeSearch.AMAP));
                runOnUiThread(() -> {
                    place.setProvinceName(TextUtils.isEmpty(area.getProvince()) ? "" : area.getProvince());
                    place.setCityName(TextUtils.isEmpty(area.getCity()) ? "" : area.getCity());
                    place.setAdName(TextUtils.isEmpty(area.getDistrict()) ? "" : area.getDistrict());
                    if (place == mCurrentPoi && mLlPoiDetail.getVisibility() == View.VISIBLE) {
                        showBottomDetail(place);
                    }
                });
            } catch (AMapException e) {
                LogProxy.w("CircumServiceActivity", "no area for the point: " + e.getMessage());
            }
        }).start();
    }

    /**
     * 开始进行周边poi搜索
     *
     */
    private void doSearchQuery(String keyWord) throws AMapException {
        // Each call builds a new query and PoiSearch object, so only the latest mQuery is matched
        // in onPoiSearched.
        showProgressDialog();
        mQuery = new PoiSearch.Query(keyWord, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // Only page 0 with up to 30 items is ever asked for; there is no paging.
        mQuery.setPageNum(0);// 设置查询页码
        mQuery.setPageSize(30);
        mPoiSearch = new PoiSearch(this, mQuery);
        mPoiSearch.setOnPoiSearchListener(this);
        //设置查询的点的范围
        LatLonPoint latLonPoint = new LatLonPoint(mLocationLatLonPoint.getLatitude(), mLocationLatLonPoint.getLongitude());
        // The bound is centred on a copy of the user point, so results are nearby places and not
        // citywide ones.
        mPoiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 3000, true));//设置周边搜索的中心点以及半径

        mPoiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The dialog is hidden on every callback, even a stale one that is ignored later.
        hideProgressDialog();
        // Only code 1000 is handled as a result; any other code shows the no-result toast.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // A result whose query is not the current mQuery, such as one from an earlier
                // search still in flight, is dropped without a toast.
                if (result.getQuery().equals(mQuery)) {// 是否是同一条
                    mPoiItems = result.getPois();// 取得第一页的poiitem数据
                    List<SuggestionCity> suggestionCities = result
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    // Non-empty items fill the list; otherwise suggested cities are shown if any
                    // exist, and if not, a no-result toast.
                    if (mPoiItems != null && mPoiItems.size() > 0) {
                        // A new adapter is made for each result set, so list clicks always index
                        // the mPoiItems of this result.
                        GuessLikeAdapter guessLikeAdapter = new GuessLikeAdapter(this, false);
                        mRvCircumBottom.setAdapter(guessLikeAdapter);
                        guessLikeAdapter.setData(mPoiItems);

                        // A list tap opens that place's detail with a back button and plans a
                        // drive route.
                        guessLikeAdapter.setOnItemClickListener(new GuessLikeAdapter.OnItemClickListener() {
                            @Override
                            public void onclick(int position) {
                                // position is the adapter index, which matches mPoiItems because
                                // the same list was passed to setData.
                                mCurrentPoi = mPoiItems.get(position);
                                showDetailOrList(true, true);
                                searchRouteResult(mCurrentPoi.getLatLonPoint(), ROUTE_TYPE_DRIVE, 3);
                            }
                        });

                        // Removes the old overlay's markers before mPoiOverlay is replaced.
                        if (mPoiOverlay != null) {
                            mPoiOverlay.removeFromMap();
                        }
                        // In recommend mode the first item is opened as the detail and no POI
                        // markers are drawn.
                        if (mIsRecommend) {
                            //直接定位到第一个并计算路径
                            mCurrentPoi = mPoiItems.get(0);
                            searchRouteResult(mCurrentPoi.getLatLonPoint(), ROUTE_TYPE_DRIVE, 3);
                            showDetailOrList(true, false);
                        } else {
                            /**
                             * 判断页面处于那种状态
                             */
                            if (mLlCircumBottom.getVisibility() != View.VISIBLE) {
                                // A hidden bottom list means the detail panel is up, so the map
                                // (route included) is cleared and the list comes back.
                                mAMap.clear();
                                showDetailOrList(false, true);
                            }

                            /**
                             * 在地图上增加poi覆盖物
                             */
                            mPoiOverlay = new MyPoiOverlay(this, mAMap, mPoiItems);
                            mPoiOverlay.addToMap();
                            showLocationMarker(mLocationLatLonPoint.getLatitude(), mLocationLatLonPoint.getLongitude());
                            mPoiOverlay.zoomToSpan();
                        }

                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        // Suggested cities are shown only when no places came back.
                        showSuggestCity(suggestionCities);
                    } else {
                        IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_no_result));
                    }
                }
            } else {
                // Also reached when the result or its query is null.
                IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_no_result));
            }
        } else {
            IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_no_result));
        }
    }


    /**
     * Single-item searches are never started here, so this callback has nothing to do.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        //无单条搜索结果
    }


    /**
     * @param show false 显示列表 true 显示详情
     */
    private void showDetailOrList(boolean show, boolean goBackList) {

        // The bus previous/next bar is hidden on every switch; only choosing bus shows it again.
        mLlCircumNextAndPrevious.setVisibility(View.GONE);//默认推荐
        // show true fills the detail panel from mCurrentPoi, so mCurrentPoi must be set first;
        // goBackList controls only the back-to-list button.
        if (show) {

            //切换为在线咨询
            mShowDetail.setVisibility(View.VISIBLE);
            mLlPoiDetail.setVisibility(View.VISIBLE);

            // Hiding mLlCircumBottom is also the flag onPoiSearched reads to tell the detail view
            // is open.
            mLlCircumBottom.setVisibility(View.GONE);
            showBottomDetail(mCurrentPoi);
            mDetailType = 0;
            mLlForDetail.setVisibility(View.VISIBLE);
            mLlForList.setVisibility(View.GONE);
            if (goBackList) {
                mLlGoBackList.setVisibility(View.VISIBLE);
            } else {
                mLlGoBackList.setVisibility(View.GONE);
            }

        } else {
            //在线咨询不可点击
            mShowDetail.setVisibility(View.INVISIBLE);
            // The list branch leaves mCurrentPoi and any drawn route as they are, and only re-adds
            // the user marker.
            mLlPoiDetail.setVisibility(View.GONE);

            mLlCircumBottom.setVisibility(View.VISIBLE);
            mLlForDetail.setVisibility(View.GONE);
            mLlForList.setVisibility(View.VISIBLE);
            //展示自己地位图标
            showLocationMarker(mLocationLatLonPoint.getLatitude(), mLocationLatLonPoint.getLongitude());
        }
    }


    /**
     * 展示底部的详情
     *
     * @param currentPoi
     */
    private void showBottomDetail(PoiItem currentPoi) {
        // Fills name, formatted address and phone from the place, then marks car as selected to
        // match the drive route planned with it.
        mTvPoiName.setText(currentPoi.getTitle());
        // Arguments in order: distance, province, city, district and snippet; they must match the
        // placeholders in map_peripheral_hint.
        String addressStr = String.format(getString(R.string.map_peripheral_hint), currentPoi.getDistance(),
                currentPoi.getProvinceName(), currentPoi.getCityName(), currentPoi.getAdName(), currentPoi.getSnippet());
        mTvPoiAddress.setText(addressStr);
        // A phone value for which isValidate returns true is shown as "无" instead of the number.
        mTvPoiPhone.setText(StringUtil.isValidate(currentPoi.getTel()) ? "无" : currentPoi.getTel());
        // Car gets the selected background and the others the selector, the same pattern onClick
        // uses.
        mLlCircumCar.setBackgroundResource(R.color.color_EEEEEE);
        mLlCircumBus.setBackgroundResource(R.drawable.map_selector_peripheral_bg);
        mLlCircumWalk.setBackgroundResource(R.drawable.map_selector_peripheral_bg);
    }


    /**
     * 开始路线查询 invoke calculateDriveRouteAsyn() or
     * calculateBusRouteAsyn() or calculateWalkRouteAsyn()
     */
    private void searchRouteResult(LatLonPoint endPoint, int routeType, int strategy) {
        // Every route runs from mLocationLatLonPoint to endPoint; only the three ROUTE_TYPE values
        // start a search.
        showProgressDialog();
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mLocationLatLonPoint, endPoint);
        // Bus routes also need the user's real city code, while drive and walk need only the two
        // points and a strategy.
        if (routeType == ROUTE_TYPE_BUS) {
            // 公交路径规划
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo,
                    strategy, BaseApplication.getUserInfo()
                    .getRealCityCode(), 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
            mRouteSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
        } else if (routeType == ROUTE_TYPE_DRIVE) {
            // 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, strategy, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        } else if (routeType == ROUTE_TYPE_WALK) {
            // 步行路径规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, strategy);// 第一个参数表示路径规划的起点和终点，第二个参数表示步行模式
            mRouteSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }

    /**
     * Each route callback clears the whole map first, so POI markers and the user marker go away
     * while a route is shown.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
        hideProgressDialog();
        mAMap.clear();
        // A failing code only hides the dialog; no toast is shown for it.
        if (rCode == 1000) {
            if (busRouteResult != null && busRouteResult.getPaths() != null) {
                if (busRouteResult.getPaths().size() > 0) {
                    // Enables the route-detail button now that there is a path to pass on.
                    mShowDetail.setClickable(true);
                    mBusRouteResult = busRouteResult;
                    mDefaultPosition = 0;
                    // The first path is stored and drawn; the next/previous buttons walk through
                    // the rest.
                    BusPath busPath = mBusRouteResult.getPaths().get(0);
                    mBusPath = busPath;
                    drawingBusRoute(busPath);
                } else {
                    IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_no_result));
                    mBusRouteResult = null;
                    mBusPath = null;
                    mLlCircumNextAndPrevious.setVisibility(View.GONE);
                }
            } else {
                IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_no_result));
            }
        }
    }

    /**
     * Uses the start and target of mBusRouteResult, so that field must be set before this is
     * called.
     */
    private void drawingBusRoute(BusPath busPath) {
        BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, mAMap,
                busPath, mBusRouteResult.getStartPos(),
                mBusRouteResult.getTargetPos());
        busRouteOverlay.setNodeIconVisibility(true);//是否显示途经点
        // The overlay is new, so removeFromMap has nothing to remove; old drawings were already
        // cleared with the map.
        busRouteOverlay.removeFromMap();
        busRouteOverlay.addToMap();
        busRouteOverlay.zoomToSpan();
    }

    /**
     * Keeps the result and first path so the detail button can pass them to
     * DriveRouteDetailActivity.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        hideProgressDialog();
        mAMap.clear();
        if (rCode == 1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    mShowDetail.setClickable(true);
                    mDriveRouteResult = driveRouteResult;
                    DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    mDrivePath = drivePath;
                    // The last argument, for pass-through points, is null, matching the null
                    // waypoints in the query.
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            this, mAMap, drivePath, mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                } else {
                    IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_no_result));
                }
            } else {
                IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_no_result));
            }
        }
    }

    /**
     * The walk result itself is not kept; only the first path goes to WalkRouteDetailActivity.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
        hideProgressDialog();
        mAMap.clear();
        if (rCode == 1000) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                if (walkRouteResult.getPaths().size() > 0) {
                    mShowDetail.setClickable(true);

                    // Only the first of the returned paths is drawn and kept.
                    WalkPath walkPath = walkRouteResult.getPaths()
                            .get(0);
                    mWalkPath = walkPath;
                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                            this, mAMap, walkPath,
                            walkRouteResult.getStartPos(),
                            walkRouteResult.getTargetPos());
                    walkRouteOverlay.setNodeIconVisibility(true);
                    walkRouteOverlay.removeFromMap();
                    walkRouteOverlay.addToMap();
                    walkRouteOverlay.zoomToSpan();
                } else {
                    IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_no_result));
                }
            } else {
                IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_no_result));
            }
        }
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View view) {
        // Dispatches by view id; the transport buttons set mDetailType, which later picks the
        // detail screen.
        int id = view.getId();
        if (id == R.id.iv_common_back) {
            finish();
        } else if (id == R.id.ll_peripheral_car) {
            // Drive uses strategy 3, while bus and walk below use strategy 0.
            mDetailType = 0;
            mLlCircumCar.setBackgroundResource(R.color.color_EEEEEE);
            mLlCircumBus.setBackgroundResource(R.drawable.map_selector_peripheral_bg);
            mLlCircumWalk.setBackgroundResource(R.drawable.map_selector_peripheral_bg);
            // The bus path bar is shown only in bus mode.
            mLlCircumNextAndPrevious.setVisibility(View.GONE);
            searchRouteResult(mCurrentPoi.getLatLonPoint(), ROUTE_TYPE_DRIVE, 3);
        } else if (id == R.id.ll_peripheral_bus) {
            mDetailType = 1;
            mLlCircumCar.setBackgroundResource(R.drawable.map_selector_peripheral_bg);
            mLlCircumBus.setBackgroundResource(R.color.color_EEEEEE);
            mLlCircumWalk.setBackgroundResource(R.drawable.map_selector_peripheral_bg);
            mLlCircumNextAndPrevious.setVisibility(View.VISIBLE);
            searchRouteResult(mCurrentPoi.getLatLonPoint(), ROUTE_TYPE_BUS, 0);
        } else if (id == R.id.ll_peripheral_walk) {
            mDetailType = 2;
            mLlCircumCar.setBackgroundResource(R.drawable.map_selector_peripheral_bg);
            mLlCircumBus.setBackgroundResource(R.drawable.map_selector_peripheral_bg);
            mLlCircumWalk.setBackgroundResource(R.color.color_EEEEEE);
            mLlCircumNextAndPrevious.setVisibility(View.GONE);
            searchRouteResult(mCurrentPoi.getLatLonPoint(), ROUTE_TYPE_WALK, 0);
        } else if (id == R.id.tv_peripheral_previous) {
            // Moves back one path only when the index is between 1 and size−1; at 0 a toast is
            // shown instead.
            if (mBusRouteResult != null && mDefaultPosition > 0 &&
                    mDefaultPosition < mBusRouteResult.getPaths().size()) {
                mAMap.clear();
                mDefaultPosition--;
                BusPath busPath = mBusRouteResult.getPaths().get(mDefaultPosition);
                mBusPath = busPath;
                drawingBusRoute(busPath);
            } else {
                IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_peripheral_footer));
            }
        } else if (id == R.id.tv_peripheral_next) {
            // Moves forward while the index is below size−1. With 3 paths: 0→1→2, and then a
            // toast.
            if (mBusRouteResult != null) {
                // The map is cleared before each redraw, so only one bus path is on screen at a
                // time.
                if (mDefaultPosition < mBusRouteResult.getPaths().size() - 1) {
                    mAMap.clear();
                    mDefaultPosition++;
                    BusPath busPath = mBusRouteResult.getPaths().get(mDefaultPosition);
                    mBusPath = busPath;
                    drawingBusRoute(busPath);
                } else {
                    IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_peripheral_footer));
                }
            } else {
                IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_peripheral_footer));
            }
        } else if (id == R.id.iv_peripheral_location ||
                id == R.id.iv_peripheral_location_list) {
            // Animates to the user point at zoom 18, with the other two camera angles 0 and 30.
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mLocationLatLonPoint.getLatitude(),
                    mLocationLatLonPoint.getLongitude()), 18, 0, 30)));
        } else if (id == R.id.iv_peripheral_shuaxin ||
                id == R.id.iv_peripheral_shuaxin_list) {
            try {
                // Searches the box's current text again, without the check the IME search action
                // applies.
                doSearchQuery(mEtSearchText.getText().toString().trim());
            } catch (AMapException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.ll_peripheral_back) {
            // Back to the list, then rebuilds the POI markers that the route callbacks had
            // cleared.
            showDetailOrList(false, true);
            resetMapMarker();
        } else if (id == R.id.comment_header_righttitle) {
            // Disabled until onResume so a double tap cannot open the detail screen twice.
            mShowDetail.setClickable(false);
            Intent intent = new Intent();
            // mDetailType (0 drive, 1 bus, 2 walk) picks which stored route and path are sent to
            // the matching detail activity.
            switch (mDetailType) {
                case 0:
                    intent.setClass(this, DriveRouteDetailActivity.class);
                    LogProxy.i("DriveRouteActivit!!", "init: " + (mDrivePath == null));
                    intent.putExtra("drive_path", mDrivePath);
                    intent.putExtra("drive_result", mDriveRouteResult);
                    startActivity(intent);
                    break;
                case 1:
                    // Bus needs a stored result; drive and walk pass their fields even if no route
                    // was found.
                    if (mBusRouteResult != null) {
                        intent.setClass(this, BusRouteDetailActivity.class);
                        intent.putExtra("bus_path", mBusPath);
                        intent.putExtra("bus_result", mBusRouteResult);
                        startActivity(intent);
                    } else {
                        IcityToast.getInstance().showToastShort(CircumServiceActivity.this, getString(R.string.map_no_result));
                    }
                    break;
                case 2:
                    intent.setClass(this, WalkRouteDetailActivity.class);
                    intent.putExtra("walk_path", mWalkPath);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 恢复地图标记
     */
    private void resetMapMarker() {
        // Rebuilds the overlay from the last search's mPoiItems, adds the user marker again and
        // fits the camera to the places.
        mAMap.clear();
        mPoiOverlay = new MyPoiOverlay(this, mAMap, mPoiItems);
        mPoiOverlay.addToMap();
        showLocationMarker(mLocationLatLonPoint.getLatitude(), mLocationLatLonPoint.getLongitude());
        mPoiOverlay.zoomToSpan();
    }


    /**
     * Builds one text with each city's name, city code and adcode, and shows it as a single short
     * toast.
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        String infomation = "推荐城市\n";
        // Strings are joined with +=, one line per suggested city.
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        IcityToast.getInstance().showToastShort(CircumServiceActivity.this, infomation);

    }

    /**
     * A marker with an attached object is taken as a PoiItem and opened as a detail with a drive
     * route; the user marker has none, so it is ignored.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        //将点击的点取消点击状态
        marker.setClickable(false);
        if (mIsRecommend) {
            //当前是关键字推荐进入
        } else {
            // In recommend mode marker taps do nothing beyond making the marker unclickable.
            if (marker.getObject() != null) {
                mCurrentPoi = (PoiItem) marker.getObject();
                showDetailOrList(true, true);
                searchRouteResult(mCurrentPoi.getLatLonPoint(), ROUTE_TYPE_DRIVE, 3);
            }

        }

        // Returning false leaves the map's default marker handling in place.
        return false;
    }

    /**
     * Returning null from both adapter methods leaves the default info window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the saved state to the MapView, which the map needs to restore itself.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enables the detail button again when coming back from a route-detail screen.
        mMapView.onResume();
        if (mShowDetail != null) {
            mShowDetail.setClickable(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView must be paused and resumed along with the activity.
        mMapView.onPause();
    }

    @Override
    public String getTitleName() {
        // Title string supplied to BaseActivity; it is different from the toolbar text set in
        // initView.
        return getString(R.string.map_circumservice_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the map view after the activity's own teardown.
        mMapView.onDestroy();
    }


}
