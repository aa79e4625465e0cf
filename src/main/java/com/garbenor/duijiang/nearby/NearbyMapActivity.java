/*
 * Shows a map centred on the device's location, searches repeatedly for nearby people, then lets
 * the user choose some of them and send them to a group talk. The first location fix in
 * onGetLocationFinished fires the immessage event, and its completion starts the location-list
 * request. Each location-list result in onEventRunEnd counts a search round, merges the people
 * into mNearbyPeopleList, reselects them by radius, redraws the markers and schedules the next
 * request. The requests come every 3 s during the search and every 30 s after stopSearch switches
 * the screen into selection mode. mNearbyPeopleList is the shared state read by the markers, the
 * list panel, the head counters and the edit request.
 */
package com.garbenor.duijiang.nearby;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.duijiang.nearby.ChoosePeopleView.OnVisibilityListener;
import com.garbenor.duijiang.nearby.ScopePickView.NameValue;
import com.garbenor.duijiang.nearby.ScopePickView.OnPickListener;
import com.garbenor.duijiang.uis.Activity_DuijiangDispatch;
import com.garbenor.duijiang_core.R;
import com.garbenor.map.MapUtils;
import com.garbenor.map.OnMarkerClickListener;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XCircle;
import com.garbenor.map.XCircleOptions;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XLocationManager.LocateParamBuilder;
import com.garbenor.map.XLocationManager.OnGetLocationListener;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for marker taps, knob drags, location results and scope picks. While
 * sInstance is held by a live instance, any later instance calls finish() in onCreate.
 */
public class NearbyMapActivity extends BaseActivity implements OnMarkerClickListener, OnTouchListener, OnGetLocationListener, OnPickListener {

    /**
     * Pause in milliseconds between location-list requests while the search phase is running.
     */
    private static final int SEARCH_TIME_INTERVAL = 3000;
    /**
     * Pause in milliseconds before mRefreshRunnable runs again once the search has finished.
     */
    private static final int REFRESH_TIME_INTERVAL = 30000;
    /**
     * Number of location-list responses counted during the search before stopSearch is forced.
     * With the 3 s spacing, the search ends on the third response.
     */
    private static final int MAX_SEARCH_TIMES = 3;
    /**
     * Set by the first instance in onCreate and cleared in onDestroy only by that same instance.
     */
    private static NearbyMapActivity sInstance;
    /**
     * Camera zoom used when recentring. onPicked maps the radius to a value from 12 to 16, and the
     * default of 15 matches the default 500 pick.
     */
    private int mMapZoom = 15;

    private XMap mMap;
    private RippleLoadingView mLoadingView;
    private ImageView mIvBack;
    private ImageView mIvRecord;
    private ChoosePeopleHeadView mHeadView;
    private MapBottomView mBottomView;
    private ScopePickView mPickView;
    private ChoosePeopleView mChooseView;
    /**
     * Screen Y of the knob and raw finger Y captured on ACTION_DOWN. ACTION_MOVE and ACTION_UP
     * measure the drag against these two values.
     */
    private int mKnobStartLocationY;
    private float mStartRawY;
    /**
     * Latest new location, null until the first fix. getNearbyListParams, updateLocationCircle and
     * refreshMapWithNewCamera all read it.
     */
    private XLocation mMyLocation;
    private XMarker mMyLocationMarker;
    private XCircle mMyLocationCircle;
    /**
     * Makes sure the immessage event is pushed only once, on the first new location.
     */
    private boolean isFirst = true;
    /**
     * One marker per entry of mNearbyPeopleList. updateMarker removes and rebuilds all of them
     * together.
     */
    private List<XMarker> mMarkerList;
    private List<NearbyPeople> mNearbyPeopleList;
    /**
     * Counts location-list responses received while mIsSearchFinish is false.
     */
    private int mSearchTims;
    /**
     * False during the search phase. Once it is true, polling uses the 30 s interval and each new
     * location also moves the scope circle.
     */
    private boolean mIsSearchFinish;
    /**
     * Posted after every response once the search has finished. Passing zoom 0 pans to the current
     * location without zooming and marks the request as a refresh.
     */
    private Runnable mRefreshRunnable;
    /**
     * True while mRefreshRunnable is posted and has not run yet, so only one refresh is pending.
     */
    private boolean mIsRefreshPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first instance registers itself; a second one is finished.
        if (sInstance == null) {
            sInstance = this;
        } else {
            finish();
        }

        mMarkerList = new ArrayList<>();
        mNearbyPeopleList = new ArrayList<>();

        initView();

        // The location and edit codes are added as managed listeners, so their completions come
        // back through onEventRunEnd. The location runner parses the response into NearbyPeople
        // objects.
        mEventManager.registerEventRunner("/api/intercom/nearby/immessage", new SimpleRunner(
                "/api/intercom/nearby/immessage"));
        mEventManager.registerEventRunner("/api/intercom/nearby/location",
                new SimpleGetListRunner("/api/intercom/nearby/location", NearbyPeople.class));
        addAndManageEventListener("/api/intercom/nearby/location");
        mEventManager.registerEventRunner("/api/intercom/nearby/edit", new SimpleRunner(
                "/api/intercom/nearby/edit"));
        addAndManageEventListener("/api/intercom/nearby/edit");

        mRefreshRunnable = new Runnable() {

            @Override
            public void run() {
                mIsRefreshPending = false;
                refreshMapWithNewCamera(0);
            }
        };
    }

    private void initView() {
        // Rotation, tilt, the compass and the zoom buttons are disabled, so the map stays flat and
        // can only be panned and pinched.
        mMap = new XMap(this, R.id.map);
        mMap.setOnMarkerClickListener(this);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);

        // Full-screen ripple overlay, hidden until the first location fix. Tapping its progress
        // ends the search early through stopSearch.
        LoadingProgressUiAttribute a = LoadingProgressUiAttribute.createDistributeAttribute();
        mLoadingView = new RippleLoadingView(this, a);
        addContentView(mLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLoadingView.setBackgroundColor(a.loadingViewBgColor);
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.setProgressOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stopSearch();
            }
        });

        // The record button is shown only during the search phase: the first fix shows it and
        // stopSearch hides it.
        mIvRecord = new ImageView(this);
        mIvRecord.setVisibility(View.GONE);
        mIvRecord.setImageResource(R.drawable.map_bt_record);

        mIvRecord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                QavsdkApplication.getAppContext().launchScheduleRecordActivity(NearbyMapActivity.this, null);
            }
        });
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp2.bottomMargin = Utils.dpToPx(10);
        lp2.leftMargin = Utils.dpToPx(10);
        addContentView(mIvRecord, lp2);

        // The back button also exists only during the search phase, because stopSearch hides it.
        mIvBack = new ImageView(this);
        mIvBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mIvBack.setPadding(Utils.dpToPx(5), 0, Utils.dpToPx(5), 0);
        mIvBack.setImageResource(R.drawable.bt_back_white2);
        mIvBack.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dpToPx(50));
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        addContentView(mIvBack, lp);

        // The initial title shows 500m to match setPickedValue("500"). Touches on its knob go to
        // onTouch, and its talk button submits the current selection.
        mHeadView = new ChoosePeopleHeadView(this);
        mHeadView.getTvTitle().setText(Utils.getString(R.string.nearby_nearby_scope, "500m"));
        mHeadView.setVisibility(View.GONE);
        mHeadView.setKnobOnTouchListener(this);
        mHeadView.getTvTalk().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startScheduleNearby();
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(50),
                Gravity.TOP);
        addContentView(mHeadView, layoutParams);

        // The bottom bar appears after the search. Its refresh button pans without zooming, which
        // keeps the user's choices for people already known.
        mBottomView = new MapBottomView(this);
        mBottomView.setVisibility(View.GONE);
        mBottomView.getRecordView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(NearbyMapActivity.this, ScheduleRecordActivity.class));
            }
        });
        mBottomView.getRefreshView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshMapWithNewCamera(0);
            }
        });
        addContentView(mBottomView, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(140), Gravity.BOTTOM));

        // Vertical picker on the right edge. Each value is a distance string that parseFloat turns
        // into the radius used both for the circle and for auto-selection.
        mPickView = new ScopePickView(this);
        mPickView.setOnPickListener(this);
        mPickView.setPickedValue("500");
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp1.rightMargin = Utils.dpToPx(5);
        addContentView(mPickView, lp1);
        // The choices are listed from the largest to the smallest radius.
        List<ScopePickView.NameValue> values = new ArrayList<ScopePickView.NameValue>();
        values.add(new ScopePickView.NameValue("5km", "5000"));
        values.add(new ScopePickView.NameValue("4km", "4000"));
        values.add(new ScopePickView.NameValue("3km", "3000"));
        values.add(new ScopePickView.NameValue("2km", "2000"));
        values.add(new ScopePickView.NameValue("1km", "1000"));
        values.add(new ScopePickView.NameValue("500m", "500"));
        values.add(new ScopePickView.NameValue("250m", "250"));
        values.add(new ScopePickView.NameValue("100m", "100"));

        mPickView.replaceAll(values);
        mPickView.setVisibility(View.GONE);

        // Full-screen list panel that is dragged by knobs. When it shows, the head bar fades out;
        // when it hides, the head bar fades in and the markers are rebuilt, so choices made in the
        // list appear on the map.
        mChooseView = new ChoosePeopleView(this);
        mChooseView.setKnobOnTouchListener(this);
        mChooseView.setVisibility(View.GONE);
        mChooseView.setOnVisibilityListener(new OnVisibilityListener() {

            @Override
            public void onVisibilityChanged(boolean show) {
                if (show) {
                    Utils.easyOut(mHeadView, 300);
                } else {
                    Utils.easyIn(mHeadView, 300);
                    updateMarker();
                }
            }
        });
        mChooseView.getTvConfirm().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startScheduleNearby();
            }
        });
        addContentView(mChooseView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A zoom above 0 recentres and zooms, as a scope pick does. A zoom of 0 only pans and sends
     * true as the second event parameter, which onEventRunEnd reads back as isRefresh. The request
     * is posted 300 ms later, so the visible region is read after the camera has started moving.
     */
    private void refreshMapWithNewCamera(int zoom) {
        final XCameraUpdate camera;
        if (zoom > 0) {
            camera = XCameraUpdateFactory.newLatLngZoom(MapUtils.toLatLng(mMyLocation), zoom);
        } else {
            camera = XCameraUpdateFactory.changeLatLng(MapUtils.toLatLng(mMyLocation));
        }
        final boolean isRefresh = zoom == 0;
        mMap.animateCamera(camera);
        postDelayed(new Runnable() {

            @Override
            public void run() {
                pushEvent("/api/intercom/nearby/location", getNearbyListParams(), isRefresh);
            }
        }, 300);
    }

    /**
     * Joins the selected uids with commas, e.g. three people give "a,b,c". An empty selection only
     * shows a toast and sends no request.
     */
    private void startScheduleNearby() {
        List<NearbyPeople> list = getSelectedNearbyPeople();
        if (list.size() > 0) {
            StringBuilder sBuilder = new StringBuilder();
            for (NearbyPeople people : list) {
                if (sBuilder.length() > 0) {
                    sBuilder.append(",");
                }
                sBuilder.append(people.uid);
            }
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("uids", sBuilder.toString());
            pushEvent("/api/intercom/nearby/edit", hashMap);
        } else {
            ToastManager.getInstance().show(R.string.nearby_toast_select_people);
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        // The immessage completion starts the first location-list request. It carries no refresh
        // flag, and the null check below treats that as false.
        if (event.isEventCode("/api/intercom/nearby/immessage")) {
            pushEventNoProgress("/api/intercom/nearby/location",
                    getNearbyListParams());
        } else if (event.isEventCode("/api/intercom/nearby/location")) {
            Boolean isRefresh = (Boolean) event.getParamAtIndex(1);
            if (isRefresh == null) {
                isRefresh = false;
            }
            // During the search every response counts, whether it succeeded or not. The third one
            // calls stopSearch, which sets mIsSearchFinish before the scheduling step below.
            if (!mIsSearchFinish) {
                mSearchTims++;
                if (mSearchTims >= MAX_SEARCH_TIMES) {
                    stopSearch();
                }
            }

            // Old entries are indexed by uid. A returned person who matches one is marked
            // isOldPeople and keeps its isSelected state, and then the whole list is replaced. If
            // two old entries share a uid, the later one wins.
            if (event.isSuccess()) {
                List<NearbyPeople> list = event.findReturnParam(List.class);
                if (list != null && !list.isEmpty()) {
                    HashMap<String, NearbyPeople> nearbyPeopleHashMap = new HashMap<String, NearbyPeople>();
                    for (NearbyPeople people : mNearbyPeopleList) {
                        nearbyPeopleHashMap.put(people.uid, people);
                    }
                    for (NearbyPeople people : list) {
                        NearbyPeople great = nearbyPeopleHashMap.get(people.uid);
                        if (great != null) {
                            people.isOldPeople = true;
                            people.isSelected = great.isSelected;
                        }
                    }
                    mNearbyPeopleList.clear();
                    mNearbyPeopleList.addAll(list);
                } else {
                    // An empty result clears the list and shows a toast only while the activity is
                    // resumed; otherwise the previous list is kept.
                    if (isResume()) {
                        mNearbyPeopleList.clear();
                        ToastManager.getInstance().show(R.string.nearby_no_people);
                    }
                }
                // If the picked value fails to parse, the scope is 0. Since no distance is below
                // 0, nobody gets auto-selected in that case.
                float scope = Utils.parseFloat(mPickView.getPickedValue(), 0);
                updateSelectedNearbyPeople(scope, isRefresh);
            }
            // Rescheduling happens even after a failed request. Because stopSearch may have just
            // run above, the third search response already switches polling to the 30 s refresh.
            if (mIsSearchFinish) {
                if (!mIsRefreshPending) {
                    mIsRefreshPending = true;
                    postDelayed(mRefreshRunnable, REFRESH_TIME_INTERVAL);
                }
            } else {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pushEventNoProgress("/api/intercom/nearby/location",
                                getNearbyListParams());
                    }
                }, SEARCH_TIME_INTERVAL);
            }
        } else if (event.isEventCode("/api/intercom/nearby/edit")) {
            // The edit response can name users who were rejected, which is shown as a toast.
            // users_info is a JSON array string of uid and uname pairs; when it is not empty, the
            // dispatch screen opens with the returned id, name and members.
            if (event.isSuccess()) {
                HashMap<String, String> params = event.findParam(HashMap.class);
                if (params != null && params.containsKey("uids")) {
                    JSONObject jsonObject = event.findReturnParam(JSONObject.class);
                    String reject_uname = jsonObject.optString("reject_uname");
                    if (jsonObject.optBoolean("have_reject_user") && reject_uname.length() > 0) {
                        ToastManager.getInstance().show(reject_uname + Utils.getString(R.string.nearby_scheduled_by_admin));
                    }
                    try {
                        JSONArray array = new JSONArray(jsonObject.optString("users_info"));
                        if (array.length() > 0) {
                            List<NameObject> list = new ArrayList<NameObject>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                list.add(new NameObject(object.optString("uid"), object.optString("uname")));
                            }
                            Activity_DuijiangDispatch.launchActivity(this, jsonObject.optString("id"),
                                    jsonObject.optString("name"), list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Switches from search mode to selection mode. It draws the scope circle and reselects with
     * isRefresh false, so every person who can_drag and lies inside the radius becomes selected
     * and everyone else is cleared.
     */
    private void stopSearch() {
        mIsSearchFinish = true;
        mIvRecord.setVisibility(View.GONE);
        mLoadingView.stopAnimate();
        mLoadingView.setVisibility(View.GONE);
        mIvBack.setVisibility(View.GONE);
        mHeadView.setVisibility(View.VISIBLE);
        mBottomView.setVisibility(View.VISIBLE);
        mPickView.setVisibility(View.VISIBLE);
        float scope = Utils.parseFloat(mPickView.getPickedValue(), 0);
        updateLocationCircle(scope);
        updateSelectedNearbyPeople(scope, false);
    }

    /**
     * Rebuilds every marker from mNearbyPeopleList. Each marker carries its NearbyPeople so that
     * onMarkerClick can toggle it, and the list panel and both counters are refreshed from the
     * same list.
     */
    private void updateMarker() {
        for (XMarker marker : mMarkerList) {
            marker.remove();
        }
        mMarkerList.clear();
        for (NearbyPeople model : mNearbyPeopleList) {
            XLatLng xLatLng = new XLatLng(Utils.parseDouble(model.lat), Utils.parseDouble(model.lng));
            XMarker marker = mMap.addMarker(new XMarkerOptions()
                    .position(xLatLng)
                    .icon(createMarkerIcon(model)));
            marker.setObject(model);
            mMarkerList.add(marker);
        }
        mChooseView.replaceAll(mNearbyPeopleList);
        mHeadView.getTvInfo().setText(Utils.getString(R.string.nearby_select_num, getSelectedNearbyPeople().size() + ""));
        mHeadView.getTvTalk()
                .setText(Utils.getString(R.string.nearby_talk) + "(" + getSelectedNearbyPeople().size() + ")");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Keeps a progress dialog up until onGetLocationFinished dismisses it. The location wait
        // times out after 120 s, and the listener is cancelled in onDestroy.
        showXProgressDialog(getString(R.string.locating));
        XLocationManager.requestGetLocation(this, new LocateParamBuilder().setAutoClear(false).setTimeOut(120 * 1000)
                .setNeedDesc(true));
    }

    @Override
    protected void onDestroy() {
        // The check stops a finished duplicate instance from clearing the reference held by the
        // live one.
        if (equals(sInstance)) {
            sInstance = null;
        }
        XLocationManager.cancelLocationListener(this);
        super.onDestroy();
    }

    @Override
    public void onGetLocationFinished(XLocation location, boolean isNewLocation) {
        // The first new fix starts the ripple search. Every new fix moves the my-location marker
        // and animates the camera to mMapZoom, while the circle only follows once the search has
        // finished. A failed fix shows a toast and changes nothing else.
        dismissXProgressDialog();
        if (isNewLocation) {
            if (mMyLocation == null) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.startAnimate();
                mIvRecord.setVisibility(View.VISIBLE);
            }

            mMyLocation = location;

            if (isFirst) {
                isFirst = false;
                pushEventNoProgress("/api/intercom/nearby/immessage");
            }

            addMyLocationMarker();
            if (mIsSearchFinish) {
                updateLocationCircle(Utils.parseFloat(mPickView.getPickedValue(), 0));
            }
            mMap.animateCamera(XCameraUpdateFactory.newLatLngZoom(MapUtils.toLatLng(mMyLocation),
                    mMapZoom));
        } else {
            mToastManager.show(R.string.toast_locate_fail);
        }
    }

    private HashMap<String, String> getNearbyListParams() {
        // Turns the visible bounds into left-top and right-bottom corners with min and max. For
        // example, southwest (30.1, 120.1) and northeast (30.2, 120.2) give a left top of lng
        // 120.1, lat 30.2 and a right bottom of lng 120.2, lat 30.1. It requires mMyLocation to be
        // non-null.
        XLatLngBounds visibleRegion = mMap.getProjection().getVisibleRegion().getBounds();
        XLatLng southwest = visibleRegion.getSouthwest();
        XLatLng northeast = visibleRegion.getNortheast();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("left_top_lng", String.valueOf(Math.min(southwest.longitude, northeast.longitude)));
        params.put("left_top_lat", String.valueOf(Math.max(southwest.latitude, northeast.latitude)));
        params.put("right_bottom_lng", String.valueOf(Math.max(southwest.longitude, northeast.longitude)));
        params.put("right_bottom_lat", String.valueOf(Math.min(southwest.latitude, northeast.latitude)));
        params.put("cur_user_lng_position", String.valueOf(mMyLocation.getLongitude()));
        params.put("cur_user_lat_position", String.valueOf(mMyLocation.getLatitude()));
        return params;
    }

    public void addMyLocationMarker() {
        if (mMap != null && mMyLocation != null) {
            addMyLocationMarker(mMyLocation);
        }
    }

    public void addMyLocationMarker(XLocation xLocation) {
        // The first call creates a marker anchored at its centre; later calls only move it.
        if (mMyLocationMarker == null) {
            mMyLocationMarker = mMap.addMarker(new XMarkerOptions()
                    .position(MapUtils.toLatLng(xLocation))
                    .anchor(0.5f, 0.5f)
                    .icon(XBitmapDescriptorFactory.fromResource(R.drawable.map_ic_mylocation)));
        } else {
            mMyLocationMarker.setPosition(MapUtils.toLatLng(xLocation));
        }
    }

    public void updateLocationCircle(float radius) {
        // The circle is created once and afterwards recentred and resized. The radius is the
        // picked scope value.
        if (mMyLocationCircle == null) {
            mMyLocationCircle = mMap.addCircle(new XCircleOptions()
                    .center(MapUtils.toLatLng(mMyLocation))
                    .radius(radius)
                    .fillColor(Color.argb(76, 115, 194, 255))
                    .strokeColor(Color.rgb(32, 138, 220))
                    .strokeWidth(2));
        } else {
            mMyLocationCircle.setCenter(MapUtils.toLatLng(mMyLocation));
            mMyLocationCircle.setRadius(radius);
        }
    }

    @Override
    public void onPicked(NameValue nameValue) {
        // Maps the radius to a zoom level, e.g. 5000 gives 12, 2000 gives 13, 500 gives 15 and 250
        // gives 16. It then recentres with that non-zero zoom, so the request is not a refresh and
        // every selection is recomputed for the new radius.
        float value = Utils.parseFloat(nameValue.value, 0);
        if (value >= 3000) {
            mMapZoom = 12;
        } else if (value >= 2000) {
            mMapZoom = 13;
        } else if (value >= 1000) {
            mMapZoom = 14;
        } else if (value >= 500) {
            mMapZoom = 15;
        } else {
            mMapZoom = 16;
        }
        updateLocationCircle(value);
        refreshMapWithNewCamera(mMapZoom);
        mHeadView.getTvTitle().setText(Utils.getString(R.string.nearby_nearby_scope, nameValue.name));
    }

    /**
     * With isRefresh true, people already known are skipped, so their manual toggles survive; new
     * people are still selected by distance. A person whose can_drag is false is never selected.
     */
    private void updateSelectedNearbyPeople(float scope, boolean isRefresh) {
        for (NearbyPeople model : mNearbyPeopleList) {
            if (isRefresh && model.isOldPeople) {
                continue;
            }
            XLatLng xLatLng = new XLatLng(Utils.parseDouble(model.lat), Utils.parseDouble(model.lng));
            float distance = MapUtils.calculateLocationDistance(MapUtils.toLatLng(mMyLocation), xLatLng);
            if (model.can_drag && distance < scope) {
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }
        }
        updateMarker();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Dragging the head knob pulls the panel down. bottomMargin is the screen height minus the
        // knob's Y, minus 50dp, minus the drag, so the panel's bottom edge follows the finger. On
        // release, a drag of more than a quarter of the screen (more than 480 px on a 1920 px
        // screen) shows the panel; a shorter drag hides it.
        if (v.equals(mHeadView.getKnobView())) {
            if (action == MotionEvent.ACTION_DOWN) {
                mChooseView.setVisibility(View.VISIBLE);
                Utils.easyIn(mChooseView, 300);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                mKnobStartLocationY = location[1];
                mStartRawY = event.getRawY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                FrameLayout.LayoutParams layoutParams = (LayoutParams) mChooseView.getLayoutParams();
                layoutParams.bottomMargin = XApplication.getScreenHeight() - mKnobStartLocationY - Utils.dpToPx(50)
                        - (int) (event.getRawY() - mStartRawY);
                mChooseView.setLayoutParams(layoutParams);
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                int distance = (int) (event.getRawY() - mStartRawY);
                if (Math.abs(distance) > XApplication.getScreenHeight() / 4) {
                    mChooseView.show(true);
                } else {
                    mChooseView.hide(true);
                }
            }
            return true;
        } else if (v.equals(mChooseView.getKnobView())) {
            if (action == MotionEvent.ACTION_DOWN) {
                mStartRawY = event.getRawY();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                mKnobStartLocationY = location[1];
            } else if (action == MotionEvent.ACTION_MOVE) {
                LayoutParams layoutParams = (LayoutParams) mChooseView.getLayoutParams();
                layoutParams.bottomMargin = XApplication.getScreenHeight() - mKnobStartLocationY - Utils.dpToPx(50)
                        - (int) (event.getRawY() - mStartRawY);
                mChooseView.setLayoutParams(layoutParams);
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                int distance = (int) (event.getRawY() - mStartRawY);
                if (Math.abs(distance) > XApplication.getScreenHeight() / 4) {
                    mChooseView.hide(true);
                } else {
                    mChooseView.show(true);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onInitAttribute(BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);

        // Uses this layout as the activity content, and the map view R.id.map is looked up inside
        // it.
        baseAttribute.mActivityLayoutId = R.layout.activity_nearby_map;
    }

    @Override
    public boolean onMarkerClick(XMarker marker) {
        // Only people who can_drag are toggled on tap. Just the tapped marker's icon is redrawn,
        // along with the list and the counters; otherwise the server's can_drag_msg is shown. The
        // tap is always consumed.
        Object object = marker.getObject();
        if (object instanceof NearbyPeople) {
            NearbyPeople model = (NearbyPeople) marker.getObject();
            if (model.can_drag) {
                model.isSelected = !model.isSelected;
                marker.setIcon(createMarkerIcon(model));
                mChooseView.notifyDataSetChanged();
                mHeadView.getTvInfo()
                        .setText(Utils.getString(R.string.nearby_select_num, getSelectedNearbyPeople().size() + ""));

                mHeadView.getTvTalk()
                        .setText(Utils.getString(R.string.nearby_talk) + "(" + getSelectedNearbyPeople().size() + ")");
            } else {
                ToastManager.getInstance().show(model.can_drag_msg);
            }
        }
        return true;
    }

    private List<NearbyPeople> getSelectedNearbyPeople() {
        // Built fresh from mNearbyPeopleList on every call, so the counters and the edit request
        // always reflect the current flags.
        List<NearbyPeople> list = new ArrayList<NearbyPeople>();
        for (NearbyPeople people : mNearbyPeopleList) {
            if (people.isSelected) {
                list.add(people);
            }
        }
        return list;
    }

    /**
     * 创建标记图标
     */
    private XBitmapDescriptor createMarkerIcon(NearbyPeople model) {
        // Draws a single-line name label as the icon. People with is_draged_other get the occupy
        // backgrounds with orange text, and the rest get the leisure backgrounds with blue text; a
        // selected person gets the _s background with white text.
        TextView tvName = new TextView(this);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvName.setSingleLine(true);
        tvName.setIncludeFontPadding(false);
        if (model.is_draged_other) {
            tvName.setBackgroundResource(model.isSelected ? R.drawable.map_bt_occupy_s
                    : R.drawable.map_bt_occupy_n);
            tvName.setTextColor(Utils.getColor(model.isSelected ? R.color.white : R.color.orange_ED4827));
        } else {
            tvName.setBackgroundResource(model.isSelected ? R.drawable.map_bt_leisure_s
                    : R.drawable.map_bt_leisure_n);
            tvName.setTextColor(Utils.getColor(model.isSelected ? R.color.white : R.color.blue_28AAED));
        }
        tvName.setText(model.name);
        tvName.setGravity(Gravity.CENTER_HORIZONTAL);
        return XBitmapDescriptorFactory.fromView(tvName);
    }

    /**
     * Filled from the location-list response. lat and lng are strings, which are parsed with
     * Utils.parseDouble before distance or marker use.
     */
    public static class NearbyPeople {

        public String distance;
        public String uid;
        public String name;
        public String dept_name;
        public String lng;
        public String lat;

        public boolean can_drag;
        public String can_drag_msg;
        public String boss_uid;
        public boolean is_draged_other;

        /**
         * Client-side flags: isSelected drives the icons and the edit request, and isOldPeople
         * marks people seen in the previous response.
         */
        public boolean isSelected;
        public boolean isOldPeople;
    }

}
