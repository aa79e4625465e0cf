/*
 * Fetches the service square for the logged-in user's city and groups its services by region for
 * the view. getBusinessData posts the request, regroups the parsed services by the prefix of each
 * name, and reports success with the groups or failure on the main thread. unSubscribe disposes
 * the pending request so its callback no longer reaches the view.
 */
package com.caldanor.icity.busi_msb_banshi.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.busi_msb_banshi.contract.ServiceContract;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ServicePresenterImpl implements ServiceContract.ServicePresenter {

    /**
     * Receives the grouped result. It is set once in the constructor.
     */
    private ServiceContract.ServiceView mServiceView;

    private Disposable mDisposable;

    public ServicePresenterImpl(ServiceContract.ServiceView serviceView) {
        mServiceView = serviceView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }


    @Override
    public void getBusinessData() {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The city code comes from the logged-in user, while interfaceType and level are fixed
        // values.
        String cityCode = BaseApplication.getUserInfo().getCityCode();
        params.put("cityCode", cityCode);
        params.put("interfaceType", "0");
        params.put("level", "3");
        mDisposable = new ICityHttpOperation.ICityRequestBuilder()
                .url("https://service.example:8443/icityapp/app.v.2.0/getSquareServerAppLst")
                .isHaveHeader(true)
                .post()
                .params(params)
                .execute().map(new Function<String, ArrayList<ServiceGroupBean>>() {
            @Override
            public ArrayList<ServiceGroupBean> apply(String s) throws Exception {
                JSONObject object = new JSONObject(s);
                // Only this code yields groups. Any other code returns null, which becomes a
                // failure callback.
                if (TextUtils.equals(object.optString("code"), "0000")) {
                    ArrayList<ServiceBean> list = FastJsonUtils.getArray(object.optString("data"), ServiceBean.class);
                    //区域分组排序map
                    LinkedHashMap<String, Integer> outGroupMap = new LinkedHashMap<>();
                    ArrayList<ServiceGroupBean> groupBeans = new ArrayList<>();
                    //进行区域分组
                    for (ServiceBean serviceBean : list) {
                        // Splitting "A_x", "B_y", "A_z" at "_" gives outGroupMap {A=0, B=1} and
                        // groups [A:[x, z], B:[y]]. The part after "_" replaces the service name,
                        // and regions keep first-seen order.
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
                            // The index stored for this region is the map size before the put,
                            // which equals the new group's position in groupBeans.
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
                // An empty group list is reported as a failure, the same as null.
                if (serviceBeans == null || serviceBeans.size() == 0) {
                    mServiceView.onGetBusinessData(false, null);
                } else {
                    mServiceView.onGetBusinessData(true, serviceBeans);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Network errors and parsing errors both produce a failure callback, followed by
                // the printed stack trace.
                mServiceView.onGetBusinessData(false, null);
                throwable.printStackTrace();
            }
        });
    }


}
