/*
 * Shows nearby places as a four-column icon grid and a list of points of interest found by two
 * chained AMap keyword searches around the user's position. getLocationInfo checks permission,
 * takes a fix, stores it in the shared user info and calls onLocatedFinished, which resets the
 * list and starts the first search. onPoiSearched appends each reply to mPois and starts the
 * second keyword search once. Only after that second reply does it hand the combined list to
 * GuessLikeAdapter. Without permission, the H5 permission reminder screen is opened for a result,
 * and onActivityResult either retries location or shows the no-permission panel.
 */
package com.caldanor.icity.map.busi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.bean.UserLocationBean;
import com.caldanor.icity.base.location.LocationManger;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.map.R;

import java.util.ArrayList;

public class CircumFragment extends BaseFragment implements PoiSearch.OnPoiSearchListener {
    private static final String TAG = "CircumFragment";
    private CommonToolbar mCommonToolbar;
    private RecyclerView mRvCircumIcon, mRvGuessLike;
    private PoiSearch mPoiSearch;
    /**
     * Latest query sent; onPoiSearched drops any reply whose query is not equal to it, so replies
     * to a superseded search are ignored.
     */
    private PoiSearch.Query mQuery;// Poi查询条件类

    private GuessLikeAdapter mGuessLikeAdapter;
    /**
     * Collects the results of both searches; after setData the adapter holds this same list
     * object, so clearing it in onLocatedFinished also empties the adapter's data.
     */
    private ArrayList<PoiItem> mPois = new ArrayList<>();

    /**
     * True while the first of the two chained searches is pending. onPoiSearched uses it to choose
     * between starting the second search and publishing the list, and doSearchQuery uses it to
     * decide whether to show the progress dialog.
     */
    private boolean isSearchFirst = true;
    public static final int GET_LOCATION_CODE = 101;
    private UserLocationBean userLocationBean;
    private LinearLayout mNoPermission;

    final private int LOCATION_SUCCESS = 1;
    final private int LOCATION_FAILED = 0;
    final private int LOCATION_DENIED = 2;

    public static CircumFragment newInstance() {
        return new CircumFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountlyUtil.getInstance().recordView(getViewName());
    }

    @Override
    public String getTitle() {
        return ResourcesUtil.getString(BaseApplication.getInstance(), R.string.map_circum_tital);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_fragment_circum, container, false);
        initView(view);
        // Forced refresh: the search runs even if the position has not changed, with a progress
        // dialog.
        getLocationInfo(true);
        return view;
    }

    private void initView(View view) {
        mCommonToolbar = view.findViewById(R.id.tital_layout);
        mCommonToolbar.mBackRl.setVisibility(View.VISIBLE);
        // Finishes the host only when it is a CircumActivity; in any other host the back button
        // does nothing.
        mCommonToolbar.mBackRl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity instanceof CircumActivity) {
                    activity.finish();
                }
            }
        });
        mCommonToolbar.mTitleTv.setText(R.string.map_circum_tital);

        mRvCircumIcon = view.findViewById(R.id.circum_icon_recyclerview);
        mRvCircumIcon.setHasFixedSize(true);
        mRvCircumIcon.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        CircumIconAdapter circumIconAdapter = new CircumIconAdapter(getActivity());
        mRvCircumIcon.setAdapter(circumIconAdapter);

        mRvGuessLike = view.findViewById(R.id.circum_guesslike_recyclerview);
        mRvGuessLike.setHasFixedSize(true);
        mRvGuessLike.setLayoutManager(new LinearLayoutManager(getActivity()));
        // true selects guess-like mode: addresses are shown and taps open CircumServiceActivity
        // rather than calling a listener.
        mGuessLikeAdapter = new GuessLikeAdapter(getActivity(), true);
        mRvGuessLike.setAdapter(mGuessLikeAdapter);

        mNoPermission = view.findViewById(R.id.no_location);
        view.findViewById(R.id.btn_get_permission).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // LogisticsCenter.completion resolves the route to a concrete destination class so
                // it can be started with startActivityForResult; the outcome arrives in
                // onActivityResult.
                Postcard click_item = ARouter.getInstance().build("/h5/H5PermissionRemindActivity")
                        .withString("title", "").withString("desc", "");
                LogisticsCenter.completion(click_item);
                Intent intent = new Intent(getActivity(), click_item.getDestination());
                intent.putExtras(click_item.getExtras());
                startActivityForResult(intent, 1122);
            }
        });
    }

    /**
     * 开始进行poi搜索
     */
    private void doSearchQuery(String keyword, boolean isShowProgress) throws AMapException {
        // Only the first search of a chain may show progress; the follow-up search from
        // onPoiSearched passes false, so no second dialog opens.
        if (isShowProgress && isSearchFirst) {
            showProgressDialog();//搜索第一个时才加载等待
        }
        mQuery = new PoiSearch.Query(keyword, "", "");//第一个参数表示查询关键字，第二个参数表示查询类型，第三个参数表示城市区号
        // Only the first page of 5 items is fetched, so the two searches together yield at most 10
        // entries.
        mQuery.setPageSize(5);
        mQuery.setPageNum(0);
        // The search SDK refuses to work until the privacy consent (given at the app's start) is recorded with it.
        ServiceSettings.updatePrivacyShow(getActivity(), true, true);
        ServiceSettings.updatePrivacyAgree(getActivity(), true);
        mPoiSearch = new PoiSearch(getActivity(), mQuery);
        mPoiSearch.setOnPoiSearchListener(this);
        double curLatitude = BaseApplication.getUserInfo().getRealLatitude();
        double curLongitude = BaseApplication.getUserInfo().getRealLongitude();
        // Both coordinates at zero count as no known position, and a fixed fallback coordinate is
        // searched instead.
        if (curLatitude == 0 && curLongitude == 0) {
            curLatitude = 39.908722;
            curLongitude = 116.397499;
        }
        LatLonPoint lp = new LatLonPoint(curLatitude, curLongitude);
        // Limits results to a 3000 m radius around the chosen point.
        mPoiSearch.setBound(new PoiSearch.SearchBound(lp, 3000, true));
        mPoiSearch.searchPOIAsyn();// 异步搜索
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only rCode 1000 is treated as a reply; any other code just closes the progress dialog
        // and leaves the list as it was.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(mQuery)) {// 是否是同一条
                    ArrayList<PoiItem> tempPois = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    // Appends rather than replaces, so the list holds the first search's items
                    // followed by the second's.
                    mPois.addAll(tempPois);
                    // Example: the first reply adds up to 5 items and starts the
                    // map_peripheral_name3 search; its reply adds up to 5 more, hides the dialog
                    // and publishes all of them.
                    if (isSearchFirst) {
                        try {
                            doSearchQuery(this.getResources().getString(R.string.map_peripheral_name3), false);
                        } catch (AMapException e) {
                            e.printStackTrace();
                        }
                        // Flipped after the follow-up search is sent, so that search's reply takes
                        // the else branch.
                        isSearchFirst = false;
                    } else {
                        hideProgressDialog();
                        mGuessLikeAdapter.setData(mPois);
                    }
                }
            } else {
                // A null result or null query shows the no-result toast and closes the dialog.
                IcityToast.getInstance().showToastShort(getActivity(), getString(R.string.map_no_result));
                hideProgressDialog();
            }
        } else {
            hideProgressDialog();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the duration event; onStop and hiding the fragment end it, and showing it again
        // restarts it.
        CountlyUtil.getInstance().startEvent("Countly_AroundDuration");
    }

    @Override
    public void onStop() {
        super.onStop();
        CountlyUtil.getInstance().endEvent("Countly_AroundDuration", new ArrayMap<>());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Unforced refresh when shown again: the search reruns only if the new fix differs
            // from the stored position.
            getLocationInfo(false);
            CountlyUtil.getInstance().startEvent("Countly_AroundDuration");
        } else {
            CountlyUtil.getInstance().endEvent("Countly_AroundDuration", new ArrayMap<>());
        }
    }

    @Override
    public String getViewName() {
        return TAG;
    }

    public void getLocationInfo(final boolean isShowProgress) {
        // checkPermission returns the permissions still missing; an empty array lets the location
        // request go ahead.
        if (PermissionUtils.checkPermission(getActivity(), PermissionUtils.GET_PHONE_LOCATION).length == 0) {
            LocationManger.getInstance().getLocation(getActivity())
                    .subscribe(aMapLocation -> {
                        userLocationBean = new UserLocationBean(aMapLocation);
                        UserInfoBean userInfo = BaseApplication.getUserInfo();
                        double curLatitude = userInfo.getLatitude();
                        double curLongitude = userInfo.getLongitude();
                        // Unless forced, compares the fresh fix with the stored latitude and
                        // longitude; if the position is unchanged, nothing is saved and no search
                        // runs.
                        if (isShowProgress || (userLocationBean.latitude != curLatitude || userLocationBean.longitude != curLongitude)) {
                            // Saves the fix as the real location in the shared user info and
                            // persists it; doSearchQuery reads it back through getRealLatitude and
                            // getRealLongitude.
                            userInfo.setRealLocationBean(userLocationBean);
                            SpHelper.getInstance().refreshUserInfo(userInfo);
                            onLocatedFinished(true, LOCATION_SUCCESS, isShowProgress);
                        }
                    }, throwable -> {
                        // A failed fix still runs the search, using the previously stored real
                        // position or the fallback coordinate.
                        onLocatedFinished(false, LOCATION_FAILED, isShowProgress);
                    });
        } else {
            // Without permission, opens the permission reminder screen; its result comes back to
            // onActivityResult.
            Postcard click_item = ARouter.getInstance().build("/h5/H5PermissionRemindActivity")
                    .withString("title", "").withString("desc", "");
            LogisticsCenter.completion(click_item);
            Intent intent = new Intent(getActivity(), click_item.getDestination());
            intent.putExtras(click_item.getExtras());
            startActivityForResult(intent, 1122);
        }
    }

    private void onLocatedFinished(boolean isSuccess, int code, boolean isShowProgress) {
        // Every relocation restarts the two-search chain: the list is emptied and the first-search
        // flag is set again.
        mPois.clear();
        isSearchFirst = true;
        // Scrolls back to the first row, because the list is about to be rebuilt.
        mRvGuessLike.scrollToPosition(0);//每次重新定位后搜索时滚动到列表第一项
        try {
            // Starts the chain with the map_peripheral_name2 keyword; onPoiSearched follows up
            // with map_peripheral_name3.
            doSearchQuery(this.getResources().getString(R.string.map_peripheral_name2), isShowProgress);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, hides the no-permission panel and retries
        // location with a forced search; any other result shows the panel.
        if (resultCode == Activity.RESULT_OK) {
            if (mNoPermission != null) {
                mNoPermission.setVisibility(View.GONE);
            }
            getLocationInfo(true);
        } else {
            if (mNoPermission != null) {
                mNoPermission.setVisibility(View.VISIBLE);
            }
            getActivity();
        }

    }
}
