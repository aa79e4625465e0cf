/*
 * Presenter for editing a service square. It loads region groups from the server, builds a "我的订阅"
 * group from the app IDs stored for the current customer, lets the view add items to that group or
 * remove them, and saves the result. mCollectApps is the state these steps share: getCollectedApps
 * creates it and inserts it at the front of the bean's lowerList, addToCollection and
 * removeFromCollection change its list, and collectApp writes its IDs to preferences and the
 * database. getCollectedApps must therefore run before the other three, which dereference
 * mCollectApps. Results return to the view through callbacks on the main thread.
 */
package com.caldanor.icity.busi_msb_banshi.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.busi_msb_banshi.contract.ServiceCollectContract;
import com.caldanor.icity.busi_msb_banshi.db.CollectDbOperate;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc : 编辑广场
 */
public class ServiceCollectPresenter implements ServiceCollectContract.Presenter {


    /**
     * Receives every result. It is set once in the constructor and never cleared, because
     * subscribe and unSubscribe do nothing.
     */
    private ServiceCollectContract.View mView;
    /**
     * Subscription group built by getCollectedApps. The same object is placed in the square's
     * lowerList, so edits to its list also show in that list.
     */
    private ServiceBean.AppItemBean mCollectApps;

    /**
     * Returns the live group, not a copy. It stays null until getCollectedApps has run with a
     * non-null bean.
     */
    public ServiceBean.AppItemBean getCollectApps() {
        return mCollectApps;
    }

    public ServiceCollectPresenter(ServiceCollectContract.View view) {
        mView = view;
    }


    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }



    /**
     * Posts the logged-in user's city code, with fixed interfaceType and level values, to the
     * square app list endpoint, then regroups the returned services by region prefix.
     */
    @Override
    public void getBusinessData() {
        ArrayMap<String, String> params = new ArrayMap<>();
        String cityCode = BaseApplication.getUserInfo().getCityCode();
        params.put("cityCode", cityCode);
        params.put("interfaceType", "0");
        params.put("level", "3");
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://service.example:8443/icityapp/app.v.2.0/getSquareServerAppLst")
                .isHaveHeader(true)
                .post()
                .params(params)
                .execute().map(new Function<String, ArrayList<ServiceGroupBean>>() {
            @Override
            public ArrayList<ServiceGroupBean> apply(String s) throws Exception {
                JSONObject object = new JSONObject(s);
                // Any other code makes apply return null, which the success consumer reports as a
                // failure. JSON and parsing exceptions go to the error consumer instead.
                if (TextUtils.equals(object.optString("code"), "0000")) {
                    ArrayList<ServiceBean> list = FastJsonUtils.getArray(object.optString("data"), ServiceBean.class);
                    //区域分组排序map
                    LinkedHashMap<String, Integer> outGroupMap = new LinkedHashMap<>();
                    ArrayList<ServiceGroupBean> groupBeans = new ArrayList<>();
                    //进行区域分组
                    for (ServiceBean serviceBean : list) {
                        // Each name is split at "_". The first part is the region key, and the
                        // second becomes the service's new name. For names "A_x", "B_y", "A_z",
                        // outGroupMap ends as {A=0, B=1} and groupBeans as [A:[x, z], B:[y]], so
                        // regions keep first-seen order.
                        String[] nameStr = serviceBean.name.split("_");
                        if (outGroupMap.containsKey(nameStr[0])) {
                            //已经存在分组
                            ServiceGroupBean serviceGroupBean = groupBeans.get(outGroupMap.get(nameStr[0]));
                            //区域名去掉前缀
                            serviceBean.name = nameStr[nameStr.length > 1 ? 1 : 0];
                            serviceGroupBean.lowerList.add(serviceBean);
                        } else {
                            //不存在分组
                            outGroupMap.put(nameStr[0], outGroupMap.size());
                            // The value stored for a new region is the map size before the put.
                            // That value equals the new group's index in groupBeans, and the
                            // lookup in the other branch relies on it.
                            ServiceGroupBean serviceGroupBean = new ServiceGroupBean();
                            serviceGroupBean.name = nameStr[0];
                            serviceGroupBean.lowerList = new ArrayList<>();
                            //区域名去掉前缀
                            serviceBean.name = nameStr[nameStr.length > 1 ? 1 : 0];
                            serviceGroupBean.lowerList.add(serviceBean);
                            groupBeans.add(serviceGroupBean);
                        }
                    }
                    return groupBeans;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<ServiceGroupBean>>() {
            @Override
            public void accept(ArrayList<ServiceGroupBean> serviceBeans) throws Exception {
                // An empty list is reported as a failure, the same as a null result.
                if (serviceBeans == null || serviceBeans.size() == 0) {
                    mView.onGetBusinessData(false, null);
                } else {
                    mView.onGetBusinessData(true, serviceBeans);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.onGetBusinessData(false, null);
                throwable.printStackTrace();
            }
        });
    }

    //获取已经收藏的应用
    @Override
    public void getCollectedApps(final ServiceBean squareBean) {
        // Runs on the io scheduler and edits the passed bean in place before emitting it to the
        // main thread.
        Observable.create(new ObservableOnSubscribe<ServiceBean>() {
            @Override
            public void subscribe(ObservableEmitter<ServiceBean> emitter) throws Exception {
                if (squareBean != null) {
                    int custId = SpHelper.getInstance().getUserInfoBean().getCustId();
                    // IDs are stored as one comma-joined string under a key that ends in the
                    // customer ID, the same key that collectApp writes.
                    String collectedAppIds = SpHelper.getInstance().readStringPreference("collectAppIds" + custId, "");
                    if (!TextUtils.isEmpty(collectedAppIds)) {
                        List<ServiceBean.AppItemBean> squares = squareBean.lowerList;
                        ServiceBean.AppItemBean collectApp = new ServiceBean.AppItemBean();
                        List<ServiceBean.SquareItemBean> list = new ArrayList<>();
                        collectApp.list = list;
                        collectApp.name = "我的订阅";
                        mCollectApps = collectApp;
                        // With several IDs the outer loop runs over the IDs, so items in the group
                        // follow the stored ID order. A single ID is compared with each item's id
                        // directly. A matching item gets isCollection "1" and is added. An ID that
                        // matches items in several categories adds each of them.
                        if (collectedAppIds.contains(",")) {
                            List<String> collectedIds = Arrays.asList(collectedAppIds.split(","));
                            if (squares != null && !squares.isEmpty()) {
                                for (String collectId : collectedIds) {
                                    for (ServiceBean.AppItemBean square : squares) {
                                        if (square.list == null || square.list.isEmpty()) {
                                            continue;
                                        }
                                        for (ServiceBean.SquareItemBean squareBean : square.list) {
                                            if (TextUtils.equals(collectId, squareBean.id + "")) {
                                                squareBean.isCollection = "1";
                                                list.add(squareBean);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (squares != null && !squares.isEmpty()) {
                                for (ServiceBean.AppItemBean square : squares) {
                                    if (square.list == null || square.list.isEmpty()) {
                                        continue;
                                    }
                                    for (ServiceBean.SquareItemBean squareBean : square.list) {
                                        if (TextUtils.equals(collectedAppIds, squareBean.id + "")) {
                                            squareBean.isCollection = "1";
                                            list.add(squareBean);
                                        }
                                    }
                                }
                            }
                        }
                        // The group is inserted at index 0, ahead of the server's categories, only
                        // when lowerList already has entries. Otherwise it is reachable only
                        // through mCollectApps.
                        if (squares != null && !squares.isEmpty() && collectApp.list != null) {
                            squares.add(0, collectApp);
                        }
                    } else {
                        // With no stored IDs the group is still created, empty, so that adding and
                        // removing items has a list to work on.
                        List<ServiceBean.AppItemBean> squares = squareBean.lowerList;
                        ServiceBean.AppItemBean collectApp = new ServiceBean.AppItemBean();
                        List<ServiceBean.SquareItemBean> list = new ArrayList<>();
                        collectApp.list = list;
                        collectApp.name = "我的订阅";
                        mCollectApps = collectApp;
                        if (squares != null && !squares.isEmpty() && collectApp.list != null) {
                            squares.add(0, collectApp);
                        }
                    }
                }
                emitter.onNext(squareBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServiceBean>() {
                    @Override
                    public void accept(ServiceBean childApp) throws Exception {
                        // A non-null bean is reported as success with an empty message. A null
                        // bean is reported as failure.
                        if (childApp != null) {
                            mView.onCollectedApps(true, childApp, "");
                        } else {
                            mView.onCollectedApps(false, null, "");
                        }
                    }
                }, e -> {
                    mView.onCollectedApps(false, null, "");

                });
    }

    /**
     * Joins the distinct IDs in list order with commas and stores them under the customer's key
     * for getCollectedApps to read. For example, ids 5, 7, 5 give "5,7". It then passes the list
     * to the database helper and tells the view it succeeded. Unlike the other methods, this one
     * runs on the calling thread.
     */
    @Override
    //将收藏应用的结果保存到本地
    public void collectApp() {
        StringBuilder collectedAppIds = new StringBuilder();
        List<Integer> ids = new ArrayList<>();
        if (mCollectApps != null && mCollectApps.list != null) {

            for (int i = 0; i < mCollectApps.list.size(); i++) {
                int id = mCollectApps.list.get(i).id;
                if (!ids.contains(id)) {
                    ids.add(id);
                    if (i > 0) {
                        collectedAppIds.append(",");
                    }
                    collectedAppIds.append(id);
                }
            }
        }

        int custId = SpHelper.getInstance().getUserInfoBean().getCustId();
        SpHelper.getInstance().writeToPreferences("collectAppIds" + custId, collectedAppIds.toString());
        CollectDbOperate.getInstance().insertData(custId + "", mCollectApps.list);
        mView.showCollectApp(true, "编辑成功");
    }

    /**
     * Clears the flag and removes the item from the group's list by equals. The success consumer
     * is empty, so the view is not asked to refresh.
     */
    @Override
    public void removeFromCollection(final ServiceBean.SquareItemBean squareItem) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                squareItem.isCollection = "0";
                mCollectApps.list.remove(squareItem);
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                }, e -> {

                });
    }

    /**
     * Flags the item and appends it with no duplicate check here; collectApp drops repeated IDs
     * when saving. The view is then asked on the main thread to refresh the square list.
     */
    @Override
    public void addToCollection(final ServiceBean.SquareItemBean squareItem) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                squareItem.isCollection = "1";
                mCollectApps.list.add(squareItem);
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        mView.refreshSquareList();
                    }
                }, e -> {

                });
    }
}
