/*
 * Loads the elder-care home page layout and the weather for the view that created it, and hands
 * each result back to that view on the main thread. getElderlyData posts a page code, parses the
 * reply inside the map step into an ElderlyHomePageBean of parallel per-module lists, and then
 * calls onGetElderlyData. On failure it stays silent when a disk cache entry exists for the page
 * URL, and otherwise reports false with null. getWeather sends headers built by getCommonHeaders
 * and calls showWeather only when the weather reply is fully valid. The view reference is the only
 * shared state, and subscribe and unSubscribe do nothing.
 */
package com.caldanor.icity.older.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;
import com.caldanor.icity.older.bean.ElderlyHomePageBean;
import com.caldanor.icity.older.bean.HomePageItemBean;
import com.caldanor.icity.older.bean.WeatherBean;
import com.caldanor.icity.older.contract.ElderCareContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElderCarePresentImpl implements ElderCareContract.Presenter {

    /**
     * Receiver of both callbacks, set once in the constructor.
     */
    ElderCareContract.View view;

    public ElderCarePresentImpl(ElderCareContract.View view){
        this.view = view;
    }

    @Override
    public void getElderlyData() {
        // The page code selects which dynamic page the server returns.
        ArrayMap<String, String> paramns = new ArrayMap<>();
        paramns.put("pageCode", "H_oldperson");
        // Parsing runs in map before observeOn, so it happens off the main thread, and any
        // exception thrown there, including the one for a bad code, reaches the error consumer.
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://www.service.example:8443/operation/dynamicPage/getPageList")
                .params(paramns)
                .post()
                .execute()
                .map(new Function<String, ElderlyHomePageBean>() {
                    @Override
                    public ElderlyHomePageBean apply(String s) throws Exception {
                        LogProxy.d("getDynamicHomeLocal", "执行了：getDynamicHome 成功"+s);
                        ElderlyHomePageBean bean = new ElderlyHomePageBean();
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject server = jsonObject.optJSONObject("server");
                        // The server time is read before the code check, but the bean carrying it
                        // is only returned on success.
                        bean.setServerTime(server.optString("time"));
                        // Only the code "0000" counts as success; any other code throws so that
                        // the failure path handles it.
                        if(TextUtils.equals("0000", jsonObject.optString("code"))){
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            JSONObject moduleItem = jsonArray.optJSONObject(0);
                            // An isUpdate key on the first module short-circuits the parse: the
                            // returned bean is built with true and carries no module lists and no
                            // server time.
                            if(moduleItem.has("isUpdate")){
                                return new ElderlyHomePageBean(true);
                            }
                            // The advertising value comes only from the first module and defaults
                            // to 0 when it is absent.
                            bean.advertising = jsonArray.optJSONObject(0).optInt("advertising",0);
                            //获取栏目数据
                            for(int i = 0 ; i < jsonArray.length(); i++){
                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                String moduleType = jsonObject1.optString("moduleType");
                                String moduleTitle = jsonObject1.optString("moduleTitle");
                                String moduleName = jsonObject1.optString("moduleName");
                                String subTitle = jsonObject1.optString("moduleSubtitle");
                                String gotoUrl = jsonObject1.optString("moduleGotoUrl");
                                String imgUrl = jsonObject1.optString("moduleImgUrl");
                                // All six lists grow by exactly one entry per module, so index i
                                // in each of them describes the same module; the view reads
                                // moduleType and moduleGotoUrl by that shared index.
                                bean.moduleType.add(moduleType);//顶部，天气，常用服务等
                                bean.moduleTitle.add(moduleTitle);//如：常用服务
                                bean.moduleName.add(moduleName);
                                bean.moduleGotoUrl.add(gotoUrl);
                                bean.moduleSubtitle.add(subTitle);
                                bean.moduleImgUrl.add(imgUrl);
                                // Items are grouped by module position, so a reply with three
                                // modules yields the keys 0, 1 and 2, each with its own list.
                                bean.modulesArray.put(i,new ArrayList<HomePageItemBean>());//创建栏目条目集合，以栏目排序为key
                                JSONArray groupArray = jsonObject1.optJSONArray("value");
                                int length = groupArray.length();
                                for(int j = 0 ; j < length ; j++){
                                    JSONObject itemJson = groupArray.optJSONObject(j);
                                    // Items keep the order of the module's value array.
                                    HomePageItemBean itemBean = new HomePageItemBean(itemJson);
                                    bean.modulesArray.get(i).add(itemBean);
                                }
                            }
                            return bean;
                        }else {
                            // The message is empty; the error consumer never reads it.
                            throw new RuntimeException("");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ElderlyHomePageBean>() {
                    @Override
                    public void accept(ElderlyHomePageBean bean) throws Exception {
                        view.onGetElderlyData(true,bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        // When a cache entry exists for the page URL, the error is swallowed and
                        // the view gets no callback at all.
                        if(DiskLruCacheHelper.hasCache("https://www.service.example:8443/operation/dynamicPage/getPageList")){
                            return;
                        }
                        // Failure always pairs false with null, and onGetElderlyData returns on
                        // false before it touches the data.
                        view.onGetElderlyData(false, null);
                    }
                });

    }

    /**
     * No subscription work is done for this presenter.
     */
    @Override
    public void subscribe() {

    }

    /**
     * Nothing is released here.
     */
    @Override
    public void unSubscribe() {

    }

    /**
     * 通过公共头信息
     *
     * @return headers Map
     */
    private static ArrayMap<String, String> getCommonHeaders() {
        // The headers are rebuilt on every call, so the access token and push registration id are
        // read fresh each time.
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("access_token", ICityHttpOperation.getInstance().getAccessToken());
        headers.put("version", "5.5.2");
        headers.put("build", String.valueOf(409));
        headers.put("os", "android");
        headers.put("appflag", "dazhou");
        headers.put("pushToken", BaseApplication.getmSpHelper().readStringPreference("jPushRegisterId", ""));
        // A non-empty city code keeps its first four characters followed by "00", so "510104"
        // becomes "510100"; a non-empty code shorter than four characters would make substring
        // throw.
        String cityCode = BaseApplication.getUserInfo().getCityCode();
        if (!TextUtils.isEmpty(cityCode)) {
            headers.put("cityCode", cityCode.substring(0, 4) + "00");
        } else {
            // Without a user city code, a fixed default is sent instead.
            headers.put("cityCode", "511700");
        }
        return headers;
    }

    public void getWeather() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("stationId", "54823");
        // executeForJson hands the subscriber a JSONObject directly, so no map step is needed
        // here.
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(false)
                .headers(getCommonHeaders())
                .post()
                .url("https://www.service.example:8443/weather/homeWeather/getWeatherInfo")
                .params(params)
                .executeForJson()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> {
                    // Only the first element of data is converted into a WeatherBean.
                    if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        WeatherBean weatherBean = FastJsonUtils.getObject(jsonArray.optString(0), WeatherBean.class);
                        // When either error flag is non-zero, the view is not updated and keeps
                        // whatever weather it showed before.
                        if (weatherBean.getWeather_errFlag() == 0 && weatherBean.getPm_errFlag() == 0) {
                            view.showWeather(weatherBean);
                        }
                    }
                }, throwable -> {
                    // Weather failures are only logged, and the view is never told about them.
                    LogProxy.i("ElderCarePresentImpl", throwable.getMessage());
                });
    }
}
