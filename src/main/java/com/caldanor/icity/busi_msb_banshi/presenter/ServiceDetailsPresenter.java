/*
 * Loads the services of one type from the server and flattens them into a header-and-item row list
 * for the view. getData sends the type, turns each category into a header row followed by its item
 * rows, and delivers the rows on the main thread. A null result, an empty result or an error is
 * reported to the view as a failure.
 */
package com.caldanor.icity.busi_msb_banshi.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.busi_msb_banshi.contract.ServiceDetailsContract;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.kunminx.linkage.bean.ServiceGroupedItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceDetailsPresenter implements ServiceDetailsContract.ServiceDetailsPresenter {

    /**
     * Receives the rows. It is set once in the constructor.
     */
    private ServiceDetailsContract.ServiceDetailsView mView;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    public ServiceDetailsPresenter(ServiceDetailsContract.ServiceDetailsView view) {
        mView = view;
    }
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        mDisposables.clear();
    }

    @Override
    public void getData(String type) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("type", type);
        mDisposables.add(new ICityHttpOperation.ICityRequestBuilder()
                .url("https://service.example:8443/appcollection/govGuide/getAppSquareByType")
                .isHaveHeader(true)
                .post()
                .params(params)
                .execute().map(new Function<String, ArrayList<ServiceGroupedItem>>() {
            @Override
            public ArrayList<ServiceGroupedItem> apply(String s) throws Exception {
                JSONObject object = new JSONObject(s);
                // Any other code makes apply return null, which is reported as a failure. Parsing
                // exceptions reach the error consumer.
                if (TextUtils.equals(object.optString("code"), "0000")) {
                    ArrayList<ServiceBean.AppItemBean> list = FastJsonUtils.getArray(object.optString("data"), ServiceBean.AppItemBean.class);
                    ArrayList<ServiceGroupedItem> groupedItems = new ArrayList<>();
                    // Each category with a non-null list becomes one header row carrying its name
                    // and gotoUrl. Its items follow as non-header rows, each tagged with the
                    // header text as its group. For category A with two items and B with one, the
                    // rows are [A, a1, a2, B, b1, blank], six in all. A category with a null list
                    // adds no rows.
                    for (int i = 0; i < list.size(); i++) {
                        ServiceBean.AppItemBean appItemBean = list.get(i);
                        if (appItemBean.list != null) {
                            ServiceGroupedItem typeItem = new ServiceGroupedItem();
                            typeItem.header = appItemBean.name;
                            typeItem.gotoUrl = appItemBean.gotoUrl;
                            typeItem.isHeader = true;
                            groupedItems.add(typeItem);
                            for (ServiceBean.SquareItemBean squareItemBean : appItemBean.list) {
                                ServiceGroupedItem eventItem = new ServiceGroupedItem();
                                eventItem.isHeader = false;
                                ServiceGroupedItem.ItemInfo itemInfo = new ServiceGroupedItem.ItemInfo();
                                eventItem.info = itemInfo;
                                //其他参数赋值
                                itemInfo.setGroup(typeItem.header);
                                itemInfo.name = squareItemBean.eventName;
                                itemInfo.gotoUrl = squareItemBean.gotoUrl;
                                groupedItems.add(eventItem);
                            }
                        }
                        //最后一组后追加一个空条目
                        if (i == list.size() - 1 && !groupedItems.isEmpty()) {
                            ServiceGroupedItem emptyItem = new ServiceGroupedItem();
                            emptyItem.isHeader = false;
                            emptyItem.info = new ServiceGroupedItem.ItemInfo();
                            groupedItems.add(emptyItem);
                        }
                    }
                    return groupedItems;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<ServiceGroupedItem>>() {
            @Override
            public void accept(ArrayList<ServiceGroupedItem> serviceBeans) throws Exception {
                // An empty row list is reported the same way as null.
                if (serviceBeans == null || serviceBeans.size() == 0) {
                    mView.onGetData(false, null);
                } else {
                    mView.onGetData(true, serviceBeans);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Request and parsing errors both end here as a failure, after which the stack
                // trace is printed.
                mView.onGetData(false, null);
                throwable.printStackTrace();
            }
        }));
    }


}
