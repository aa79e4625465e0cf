/*
 * Builds the home screen model for a view from the dynamic-home endpoint and a city weather
 * endpoint, and hands the results to that view. Home data comes either from a per-city disk cache,
 * from the network, or from both in sequence. Each raw JSON string is parsed into a HomePageBean
 * through parallel per-module lists, with a random pick among modules whose type starts with
 * "dazhou_home_douzaiban". The presenter keeps the view, its host activity and one
 * CompositeDisposable, which every home request adds to and unSubscribe clears. Results reach the
 * view on the Android main thread.
 */
package com.caldanor.busi_home.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.contract.HomePageContract;
import com.caldanor.busi_home.model.HomePageBean;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.model.NewWeatherBean;
import com.caldanor.busi_home.model.RecommendBean;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.el.ElModuleApi;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter for the home page; it holds no parsed state between calls, so every request builds a
 * fresh HomePageBean and hands it to the view.
 */
public class HomePagePresenter extends HomePageContract.HomepagePresenter {
    private static final String TAG="HomePagePresenter";
    /**
     * The view that receives every result; it is also cast to HomePageFragment in the constructor,
     * so it must be that fragment.
     */
    private final HomePageContract.HomepageView mView;
    /**
     * Collects the home-data subscriptions so unSubscribe can cancel them together; clear disposes
     * them but leaves the container usable for later requests.
     */
    private final CompositeDisposable disposable=new CompositeDisposable();
    /**
     * Host activity, used only as the context for the network-availability check in
     * getDynamicHomeData.
     */
    private final FragmentActivity activity;
    /**
     * Precondition: the view must be a HomePageFragment whose getFragmentActivity returns a
     * FragmentActivity, otherwise a ClassCastException is thrown here.
     */
    public HomePagePresenter(HomePageContract.HomepageView view){
        super();
        mView=view;
        HomePageFragment homePageFragment=(HomePageFragment) mView;
        activity = (FragmentActivity) homePageFragment.getFragmentActivity();
    }

    /**
     * Network half of the concat in getDynamicHomeData: posts an empty parameter map, retries once
     * on failure, and passes the raw response string on unchanged.
     */
    private Observable<String> getDynamicHomeFromNet() {
        ICityHttpOperation.ICityRequestBuilder iCityRequestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        return iCityRequestBuilder.url("https://api.cityportal.example:8443/operation/home.v.2.0/getDynamicHome.v.2.0")//getDynamicHome
                .post().params(new ArrayMap<String, String>()).isHaveHeader(true)//该接口需要headers
                .retryWhenFailed(true).maxRetryTimes(1)
                .execute()
                .map(s -> {
                    // The response is parsed here only to read its code; the full parse happens
                    // later in getDynamicHomeData.
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optString("code").equals("0000")){
                        // The cache key is the endpoint URL followed by the user's city code, so
                        // each city has its own entry; only responses with code "0000" are stored,
                        // and they are stored before the later parse, so a "0000" body that later
                        // fails to parse still replaces the cached copy.
                        DiskLruCacheHelper.asyncWriteStringToCache("https://api.cityportal.example:8443/operation/home.v.2.0/getDynamicHome.v.2.0"+ SpHelper.getInstance().getUserInfoBean().getCityCode(),s);
                    }
                    return s;
                });
    }

    /**
     * Builds the headers for the weather request, reading the access token, the push registration
     * id and the user's city at call time.
     */
    private static ArrayMap<String, String> getCommonHeaders() {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("access_token", ICityHttpOperation.getInstance().getAccessToken());
        headers.put("version", "5.5.2");
        headers.put("build", String.valueOf(409));
        headers.put("os", "android");
        headers.put("appflag", "dazhou");
        headers.put("pushToken", BaseApplication.getmSpHelper().readStringPreference("jPushRegisterId",""));
        // The city code sent is the first four characters plus "00", e.g. "123456" becomes
        // "123400"; an empty or null code falls back to a fixed value, and a non-empty code
        // shorter than four characters makes substring throw.
        String city = BaseApplication.getUserInfo().getCityCode();
        if (!TextUtils.isEmpty(city)) {
            headers.put("cityCode", city.substring(0, 4) + "00");
        } else {
            headers.put("cityCode", "511700");
        }
        return headers;
    }

    /**
     * Requests weather for a fixed station id and shows it only when the response code is "0000"
     * and the first data element parses into a NewWeatherBean.
     */
    public void getWeather() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("stationId", "54823");
        ICityHttpOperation.ICityRequestBuilder iCityRequestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        // The builder's own header flag is turned off and the map from getCommonHeaders is passed
        // explicitly instead.
        disposable.add(iCityRequestBuilder.isHaveHeader(false).headers(getCommonHeaders())
                .post().url("https://api.cityportal.example:8443/weather/homeWeather/getWeatherInfo")
                .params(params).executeForJson()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> {
                    if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                        // Only the first element of the data array is used, taken as a string and
                        // parsed by FastJsonUtils.
                        String weatherInfo = jsonObject.optJSONArray("data").optString(0);
                        NewWeatherBean bean = FastJsonUtils.getObject(weatherInfo, NewWeatherBean.class);
                        // A null bean means the parse failed, and the view is then left unchanged.
                        if (bean != null) {
                            mView.showWeather(bean);
                            LogProxy.e("getWeather", weatherInfo);
                        }
                    }
                }, throwable -> {
                    // Failures are only logged; the view keeps whatever weather it showed before.
                    LogProxy.i("getWeather",throwable.getMessage());
                }));
    }

    /**
     * Reads the cached response stored under the same URL-plus-city key that the network path
     * writes.
     */
    private Observable<String> getDynamicHomeFromLocal() {
        String cityCode = SpHelper.getInstance().getUserInfoBean().getCityCode();
        return DiskLruCacheHelper.getLocal("https://api.cityportal.example:8443/operation/home.v.2.0/getDynamicHome.v.2.0"+cityCode);
    }

    @Override
    public void getDynamicHomeData() {
        LogProxy.d(TAG,"getDynamicHomeData");
        Observable<String> observable;
        // Online, concat subscribes to the cache first and to the network only after the cache
        // source completes, so the view can receive showDynamicHome twice.
        if (NetStateUtil.isNetworkAvailable(activity)){
            observable = Observable.concat(getDynamicHomeFromLocal(), getDynamicHomeFromNet());
        }else{
            // Offline, the cache is used only if an entry exists for the current city.
            if (DiskLruCacheHelper.hasCache("https://api.cityportal.example:8443/operation/home.v.2.0/getDynamicHome.v.2.0" + SpHelper.getInstance().getUserInfoBean().getCityCode())){
                observable = getDynamicHomeFromLocal();
            }else{
                // Offline with no cache for this city: report failure at once without subscribing
                // to anything.
                mView.showDynamicHome(false, null);
                return;
            }
        }
        // This map runs once for every string emitted, so the cached and the network response are
        // parsed independently into separate beans.
        Disposable disposable = observable
                .map(s -> {
                    HomePageBean homePageBean = new HomePageBean();
                    JSONObject json = new JSONObject(s);
                    // The server time is read before the code check, and a missing "server" object
                    // makes this line throw, which reaches the error handler.
                    JSONObject serverJson = json.optJSONObject("server");
                    homePageBean.setServerTime(serverJson.optString("time"));
                    if (!TextUtils.equals("0000", json.optString("code"))) {
                        // A non-"0000" code is turned into an error so it reaches the error
                        // handler below instead of being shown.
                        throw new RuntimeException("");
                    }
                    JSONArray jsonArray = json.optJSONArray("data");
                    // If the first data element carries "isUpdate", parsing stops and a bean from
                    // the boolean constructor is returned in place of module data.
                    if (jsonArray.optJSONObject(0).has("isUpdate")){
                        return new HomePageBean(true);
                    }
                    // The advertising flag is read only from the first data element and defaults
                    // to 0.
                    homePageBean.advertising = jsonArray.optJSONObject(0).optInt("advertising", 0);

                    // First pass: collect every module type starting with "dazhou_home_douzaiban",
                    // in response order, so one can be chosen before the main loop runs.
                    List<String> moduleHasType=new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object=jsonArray.optJSONObject(i);
                        String type=object.optString("moduleType");
                        if (type.startsWith("dazhou_home_douzaiban")){
                            moduleHasType.add(type);
                        }
                    }
                    // A RecommendBean is attached only when at least one such module exists; e.g.
                    // with three matches nextInt(3) may return 1, making the second match the one
                    // shown as a normal module while the others go to the recommend list.
                    RecommendBean recommendBean=new RecommendBean();
                    int position=-1;
                    if (moduleHasType.size()>0){
                        recommendBean.setLowerList(new ArrayList<>());
                        Random random = new Random();
                        position = random.nextInt(moduleHasType.size());
                        recommendBean.position=position;
                        homePageBean.recommendBean=recommendBean;
                    }
                    // effectiveIndex counts the module slots actually created and is the key into
                    // modulesArray; it advances only when a new slot is added, so it can fall
                    // behind i.
                    int effectiveIndex = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String moduleType = jsonObject.optString("moduleType");
                        String moduleTitle = jsonObject.optString("moduleTitle");
                        // This branch is reachable only when position is not -1, which guarantees
                        // the recommend lower list has been created above.
                        if (position!=-1 && moduleType.startsWith("dazhou_home_douzaiban") && !moduleHasType.get(position).equals(moduleType)){
                            // recommend modules other than the randomly chosen one only go into the recommend list
                            RecommendBean.RecommendBeanDetail recommendBeanDetail = new RecommendBean.RecommendBeanDetail();
                            recommendBeanDetail.setModuleTitle(moduleTitle);
                            recommendBeanDetail.setModuleType(moduleType);
                            // A recommend module without a "value" array is dropped entirely and
                            // does not appear in the recommend list.
                            JSONArray array = jsonObject.optJSONArray("value");
                            if (array!=null) {
                                List<HomePageItemBean> homePageItemBeans = new ArrayList<>();
                                int length=array.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject object=array.optJSONObject(j);
                                    homePageItemBeans.add(new HomePageItemBean(object));
                                }
                                recommendBeanDetail.setValue(homePageItemBeans);
                                recommendBean.getLowerList().add(recommendBeanDetail);
                            }
                            // Skipping here keeps these modules out of bgColor and the parallel
                            // module lists.
                            continue;
                        }
                        String moduleSubtitle = jsonObject.optString("moduleSubtitle");
                        String moduleGotoUrl = jsonObject.optString("moduleGotoUrl");
                        // bgColor gets one entry for every element that reaches this point,
                        // including repeated classModule_type, tszq_ and bmfw_ elements that add
                        // no new slot, so its indices can run ahead of moduleType's.
                        if (jsonObject.has("bgColor")){
                            String bgColor = jsonObject.optString("bgColor");
                            homePageBean.bgColor.add(bgColor);
                        }else{
                            homePageBean.bgColor.add("");
                        }
                        String moduleTitleColor = jsonObject.optString("moduleTitleColor");
                        String moduleImgUrl = jsonObject.optString("moduleImgUrl");
                        // All types starting with "classModule_type" share one module slot,
                        // created by the first of them; e.g. types [a, classModule_type1,
                        // classModule_type2] give moduleType [a, classModule_type] and two entries
                        // in itemBeans.
                        if (moduleType.startsWith("classModule_type")) {
                            if (!homePageBean.moduleType.contains("classModule_type")) {
                                homePageBean.moduleType.add("classModule_type");
                                homePageBean.moduleTitle.add(moduleTitle);
                                homePageBean.moduleGotoUrl.add(moduleGotoUrl);
                                homePageBean.moduleSubtitle.add(moduleSubtitle);
                                homePageBean.moduleTitleColor.add(moduleTitleColor);
                                homePageBean.moduleImgUrl.add(moduleImgUrl);
                                ArrayList<HomePageItemBean> homePageItemBeanList = new ArrayList<>();
                                // The grouped slot gets an empty item list; its contents live in
                                // itemBeans instead of modulesArray.
                                homePageBean.modulesArray.put(effectiveIndex, homePageItemBeanList);
                                effectiveIndex++;
                            }
                            //构建ServiceBean
                            ServiceBean serviceBean=new ServiceBean();
                            // Every classModule_type element appends its own ServiceBean, in
                            // response order, whether or not it created the slot.
                            homePageBean.itemBeans.add(serviceBean);
                            serviceBean.setModuleMaintitle(jsonObject.optString("moduleMaintitle"));
                            serviceBean.setModuleSubtitle(jsonObject.optString("moduleSubtitle"));
                            serviceBean.setLowerList(new ArrayList<>());
                            // Each lowerList entry becomes a detail holding its own item list;
                            // entries without a "value" array keep an empty list.
                            JSONArray array = jsonObject.optJSONArray("lowerList");
                            if (array!=null) {
                                int length=array.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject object=array.optJSONObject(j);
                                    ServiceBean.ServiceBeanDetail serviceBeanDetail = new ServiceBean.ServiceBeanDetail();
                                    serviceBean.getLowerList().add(serviceBeanDetail);
                                    serviceBeanDetail.setModuleGotoUrl(object.optString("moduleGotoUrl"));
                                    serviceBeanDetail.setModuleTitle(object.optString("moduleTitle"));
                                    serviceBeanDetail.setModuleType(object.optString("moduleType"));
                                    List<HomePageItemBean> homePageItemBeans = new ArrayList<>();
                                    serviceBeanDetail.setValue(homePageItemBeans);
                                    JSONArray array2 = object.optJSONArray("value");
                                    if (array2!=null) {
                                        int length2=array2.length();
                                        for (int k = 0; k < length2; k++) {
                                            JSONObject object2=array2.optJSONObject(k);
                                            homePageItemBeans.add(new HomePageItemBean(object2));
                                        }
                                    }
                                }
                            }
                        }  else if (moduleType.startsWith("tszq_")) {
                            // Elements starting with "tszq_" also collapse into one slot, and
                            // their details are collected in tszqBean.
                            if (!homePageBean.moduleType.contains("tszq_")) {
                                homePageBean.moduleType.add("tszq_");
                                homePageBean.moduleTitle.add(moduleTitle);
                                homePageBean.moduleGotoUrl.add(moduleGotoUrl);
                                homePageBean.moduleSubtitle.add(moduleSubtitle);
                                homePageBean.moduleTitleColor.add(moduleTitleColor);
                                homePageBean.moduleImgUrl.add(moduleImgUrl);
                                ArrayList<HomePageItemBean> homePageItemBeanList = new ArrayList<>();
                                homePageBean.modulesArray.put(effectiveIndex, homePageItemBeanList);
                                // tszqBean is created only with the first tszq_ element, which is
                                // why later elements can add to its lower list below.
                                homePageBean.tszqBean=new ServiceBean();
                                homePageBean.tszqBean.setLowerList(new ArrayList<>());
                                effectiveIndex++;
                            }

                            // Each tszq_ element, the first one included, becomes one detail in
                            // tszqBean's lower list, keeping response order.
                            ServiceBean.ServiceBeanDetail serviceBeanDetail = new ServiceBean.ServiceBeanDetail();
                            homePageBean.tszqBean.getLowerList().add(serviceBeanDetail);
                            serviceBeanDetail.setModuleImgUrl(moduleImgUrl);
                            serviceBeanDetail.setModuleTitleColor(moduleTitleColor);
                            serviceBeanDetail.setModuleGotoUrl(moduleGotoUrl);
                            serviceBeanDetail.setModuleTitle(moduleTitle);
                            serviceBeanDetail.setModuleType(moduleType);
                            serviceBeanDetail.setModuleSubtitle(moduleSubtitle);
                            List<HomePageItemBean> homePageItemBeans = new ArrayList<>();
                            serviceBeanDetail.setValue(homePageItemBeans);
                            JSONArray array = jsonObject.optJSONArray("value");
                            if (array!=null) {
                                int length=array.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject object=array.optJSONObject(j);
                                    homePageItemBeans.add(new HomePageItemBean(object));
                                }
                            }
                        }else if (moduleType.startsWith("bmfw_")) {
                            // Elements starting with "bmfw_" collapse into one slot in the same
                            // way, with their details collected in serviceBean.
                            if (!homePageBean.moduleType.contains("bmfw_")) {
                                homePageBean.moduleType.add("bmfw_");
                                homePageBean.moduleTitle.add(moduleTitle);
                                homePageBean.moduleGotoUrl.add(moduleGotoUrl);
                                homePageBean.moduleSubtitle.add(moduleSubtitle);
                                homePageBean.moduleTitleColor.add(moduleTitleColor);
                                homePageBean.moduleImgUrl.add(moduleImgUrl);
                                ArrayList<HomePageItemBean> homePageItemBeanList = new ArrayList<>();
                                homePageBean.modulesArray.put(effectiveIndex, homePageItemBeanList);
                                homePageBean.serviceBean=new ServiceBean();
                                homePageBean.serviceBean.setLowerList(new ArrayList<>());
                                effectiveIndex++;
                            }

                            // Each bmfw_ element, the first one included, becomes one detail in
                            // serviceBean's lower list.
                            ServiceBean.ServiceBeanDetail serviceBeanDetail = new ServiceBean.ServiceBeanDetail();
                            homePageBean.serviceBean.getLowerList().add(serviceBeanDetail);
                            serviceBeanDetail.setModuleImgUrl(moduleImgUrl);
                            serviceBeanDetail.setModuleTitleColor(moduleTitleColor);
                            serviceBeanDetail.setModuleGotoUrl(moduleGotoUrl);
                            serviceBeanDetail.setModuleTitle(moduleTitle);
                            serviceBeanDetail.setModuleType(moduleType);
                            serviceBeanDetail.setModuleSubtitle(moduleSubtitle);
                            List<HomePageItemBean> homePageItemBeans = new ArrayList<>();
                            serviceBeanDetail.setValue(homePageItemBeans);
                            JSONArray array = jsonObject.optJSONArray("value");
                            if (array!=null) {
                                int length=array.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject object=array.optJSONObject(j);
                                    homePageItemBeans.add(new HomePageItemBean(object));
                                }
                            }
                        }else {
                            // Any other type, including the randomly chosen recommend module, gets
                            // its own slot; all six parallel lists grow together here so one index
                            // refers to the same module in each.
                            homePageBean.moduleType.add(moduleType);
                            homePageBean.moduleTitle.add(moduleTitle);
                            homePageBean.moduleGotoUrl.add(moduleGotoUrl);
                            homePageBean.moduleSubtitle.add(moduleSubtitle);
                            homePageBean.moduleTitleColor.add(moduleTitleColor);
                            homePageBean.moduleImgUrl.add(moduleImgUrl);
                            ArrayList<HomePageItemBean> homePageItemBeanList = new ArrayList<>();
                            // The slot's list is put in first and then filled through
                            // modulesArray, so the map holds the same list that later code reads.
                            homePageBean.modulesArray.put(effectiveIndex, homePageItemBeanList);
                            JSONArray array = jsonObject.optJSONArray("value");
                            if (array != null) {
                                for (int j = 0; j < array.length(); j++) {
                                    HomePageItemBean itemBean = new HomePageItemBean(array.optJSONObject(j));
                                    homePageBean.modulesArray.get(effectiveIndex).add(itemBean);
                                }
                            }
                            // The chosen recommend module is both shown as a normal module and
                            // placed in the recommend list, sharing the same item list object as
                            // its slot.
                            if (moduleType.startsWith("dazhou_home_douzaiban")){
                                RecommendBean.RecommendBeanDetail recommendBeanDetail = new RecommendBean.RecommendBeanDetail();
                                recommendBeanDetail.setModuleTitle(moduleTitle);
                                recommendBeanDetail.setModuleType(moduleType);
                                recommendBeanDetail.setValue(homePageBean.modulesArray.get(effectiveIndex));
                                recommendBean.getLowerList().add(recommendBeanDetail);
                            }
                            // The index advances after the recommend step because that step reads
                            // the slot at the current index.
                            effectiveIndex++;
                        }
                    }
                    // The returned bean carries one slot per distinct module; grouped types
                    // contribute a single slot however many elements they had.
                    return homePageBean;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    // Each successful parse is shown, so with the concat source the fresh network
                    // result replaces the cached one.
                    mView.showDynamicHome(true, ret);
                }, e -> {
                    e.printStackTrace();
                    LogProxy.e(TAG, "getDynamicHomeData: ", e);
                    // When a cache entry for this city exists the failure is not reported to the
                    // view, which keeps what it already shows; failure is shown only when nothing
                    // is cached.
                    if (DiskLruCacheHelper.hasCache("https://api.cityportal.example:8443/operation/home.v.2.0/getDynamicHome.v.2.0" + SpHelper.getInstance().getUserInfoBean().getCityCode())){
                        return;
                    }
                    mView.showDynamicHome(false, null);
                });
        // Added to the composite so unSubscribe can cancel the request and parse.
        this.disposable.add(disposable);
    }

    @Override
    public void getDynamicHomeOnlyNet() {
        ICityHttpOperation.ICityRequestBuilder iCityRequestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        // Same request as getDynamicHomeFromNet: empty parameter map, one retry on failure.
        Disposable disposable = iCityRequestBuilder.url("https://api.cityportal.example:8443/operation/home.v.2.0/getDynamicHome.v.2.0")//getDynamicHome
                .post().params(new ArrayMap<String, String>()).isHaveHeader(true)//该接口需要headers
                .retryWhenFailed(true).maxRetryTimes(1)
                .execute()
                .map(s -> {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optString("code").equals("0000")){
                        // The write here is synchronous, so the cache is updated before the parse
                        // below begins.
                        DiskLruCacheHelper.writeStringToCache("https://api.cityportal.example:8443/operation/home.v.2.0/getDynamicHome.v.2.0" + SpHelper.getInstance().getUserInfoBean().getCityCode(),s);
                    }
                    return s;
                })
                .map(s -> {
                    // The code and "isUpdate" checks behave as in getDynamicHomeData, with the
                    // same handling of a missing "server" object.
                    HomePageBean homePageBean = new HomePageBean();
                    JSONObject json = new JSONObject(s);
                    JSONObject serverJson = json.optJSONObject("server");
                    homePageBean.setServerTime(serverJson.optString("time"));
                    if (!TextUtils.equals("0000", json.optString("code"))) {
                        throw new RuntimeException("");
                    }
                    JSONArray jsonArray = json.optJSONArray("data");
                    if (jsonArray.optJSONObject(0).has("isUpdate")){
                        return new HomePageBean(true);
                    }
                    homePageBean.advertising = jsonArray.optJSONObject(0).optInt("advertising", 0);
                    List<String> moduleHasType=new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object=jsonArray.optJSONObject(i);
                        String type=object.optString("moduleType");
                        if (type.startsWith("dazhou_home_douzaiban")){
                            moduleHasType.add(type);
                        }
                    }
                    // A random recommend module is picked the same way, but no RecommendBean is
                    // built on this path.
                    int position=-1;
                    if (moduleHasType.size()>0){
                        Random random = new Random();
                        position = random.nextInt(moduleHasType.size());
                    }
                    // position of the module in the bean's module lists
                    int effectiveIndex = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String moduleType = jsonObject.optString("moduleType");
                        // Recommend modules other than the chosen one are skipped entirely here
                        // rather than collected, and they add no bgColor entry.
                        if (position!=-1 && moduleType.startsWith("dazhou_home_douzaiban")){
                            String str = moduleHasType.get(position);
                            if (!str.equals(moduleType)){
                                continue;
                            }
                        }
                        String moduleTitle = jsonObject.optString("moduleTitle");
                        String moduleSubtitle = jsonObject.optString("moduleSubtitle");
                        String moduleGotoUrl = jsonObject.optString("moduleGotoUrl");
                        if (jsonObject.has("bgColor")){
                            String bgColor = jsonObject.optString("bgColor");
                            homePageBean.bgColor.add(bgColor);
                        }else{
                            homePageBean.bgColor.add("");
                        }
                        String moduleTitleColor = jsonObject.optString("moduleTitleColor");
                        String moduleImgUrl = jsonObject.optString("moduleImgUrl");
                        // classModule_type elements are grouped into one slot with one ServiceBean
                        // per element, exactly as in getDynamicHomeData.
                        if (moduleType.startsWith("classModule_type")) {
                            if (!homePageBean.moduleType.contains("classModule_type")) {
                                homePageBean.moduleType.add("classModule_type");
                                homePageBean.moduleTitle.add(moduleTitle);
                                homePageBean.moduleGotoUrl.add(moduleGotoUrl);
                                homePageBean.moduleSubtitle.add(moduleSubtitle);
                                homePageBean.moduleTitleColor.add(moduleTitleColor);
                                homePageBean.moduleImgUrl.add(moduleImgUrl);
                                ArrayList<HomePageItemBean> homePageItemBeanList = new ArrayList<>();
                                homePageBean.modulesArray.put(effectiveIndex, homePageItemBeanList);
                                effectiveIndex++;
                            }
                            //构建ServiceBean
                            ServiceBean serviceBean=new ServiceBean();
                            homePageBean.itemBeans.add(serviceBean);
                            serviceBean.setModuleMaintitle(jsonObject.optString("moduleMaintitle"));
                            serviceBean.setModuleSubtitle(jsonObject.optString("moduleSubtitle"));
                            serviceBean.setLowerList(new ArrayList<>());

                            JSONArray array = jsonObject.optJSONArray("lowerList");
                            if (array!=null) {
                                int length=array.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject object=array.optJSONObject(j);
                                    ServiceBean.ServiceBeanDetail serviceBeanDetail = new ServiceBean.ServiceBeanDetail();
                                    serviceBean.getLowerList().add(serviceBeanDetail);
                                    serviceBeanDetail.setModuleGotoUrl(object.optString("moduleGotoUrl"));
                                    serviceBeanDetail.setModuleTitle(object.optString("moduleTitle"));
                                    serviceBeanDetail.setModuleType(object.optString("moduleType"));
                                    List<HomePageItemBean> homePageItemBeans = new ArrayList<>();
                                    serviceBeanDetail.setValue(homePageItemBeans);
                                    JSONArray array2 = object.optJSONArray("value");
                                    if (array2!=null) {
                                        int length2=array2.length();
                                        for (int k = 0; k < length2; k++) {
                                            JSONObject object2=array2.optJSONObject(k);
                                            homePageItemBeans.add(new HomePageItemBean(object2));
                                        }
                                    }
                                }
                            }
                        }else if (moduleType.startsWith("tszq_")) {
                            if (!homePageBean.moduleType.contains("tszq_")) {
                                homePageBean.moduleType.add("tszq_");
                                homePageBean.moduleTitle.add(moduleTitle);
                                homePageBean.moduleGotoUrl.add(moduleGotoUrl);
                                homePageBean.moduleSubtitle.add(moduleSubtitle);
                                homePageBean.moduleTitleColor.add(moduleTitleColor);
                                homePageBean.moduleImgUrl.add(moduleImgUrl);
                                ArrayList<HomePageItemBean> homePageItemBeanList = new ArrayList<>();
                                homePageBean.modulesArray.put(effectiveIndex, homePageItemBeanList);
                                homePageBean.tszqBean=new ServiceBean();
                                homePageBean.tszqBean.setLowerList(new ArrayList<>());
                                effectiveIndex++;
                            }
                            ServiceBean.ServiceBeanDetail serviceBeanDetail = new ServiceBean.ServiceBeanDetail();
                            homePageBean.tszqBean.getLowerList().add(serviceBeanDetail);
                            serviceBeanDetail.setModuleImgUrl(moduleImgUrl);
                            serviceBeanDetail.setModuleTitleColor(moduleTitleColor);
                            serviceBeanDetail.setModuleGotoUrl(moduleGotoUrl);
                            serviceBeanDetail.setModuleTitle(moduleTitle);
                            serviceBeanDetail.setModuleType(moduleType);
                            serviceBeanDetail.setModuleSubtitle(moduleSubtitle);
                            List<HomePageItemBean> homePageItemBeans = new ArrayList<>();
                            serviceBeanDetail.setValue(homePageItemBeans);
                            JSONArray array = jsonObject.optJSONArray("value");
                            if (array!=null) {
                                int length=array.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject object=array.optJSONObject(j);
                                    homePageItemBeans.add(new HomePageItemBean(object));
                                }
                            }
                        }else if (moduleType.startsWith("bmfw_")) {
                            if (!homePageBean.moduleType.contains("bmfw_")) {
                                homePageBean.moduleType.add("bmfw_");
                                homePageBean.moduleTitle.add(moduleTitle);
                                homePageBean.moduleGotoUrl.add(moduleGotoUrl);
                                homePageBean.moduleSubtitle.add(moduleSubtitle);
                                homePageBean.moduleTitleColor.add(moduleTitleColor);
                                homePageBean.moduleImgUrl.add(moduleImgUrl);
                                ArrayList<HomePageItemBean> homePageItemBeanList = new ArrayList<>();
                                homePageBean.modulesArray.put(effectiveIndex, homePageItemBeanList);
                                homePageBean.serviceBean=new ServiceBean();
                                homePageBean.serviceBean.setLowerList(new ArrayList<>());
                                effectiveIndex++;
                            }
                            ServiceBean.ServiceBeanDetail serviceBeanDetail = new ServiceBean.ServiceBeanDetail();
                            homePageBean.serviceBean.getLowerList().add(serviceBeanDetail);
                            serviceBeanDetail.setModuleImgUrl(moduleImgUrl);
                            serviceBeanDetail.setModuleTitleColor(moduleTitleColor);
                            serviceBeanDetail.setModuleGotoUrl(moduleGotoUrl);
                            serviceBeanDetail.setModuleTitle(moduleTitle);
                            serviceBeanDetail.setModuleType(moduleType);
                            serviceBeanDetail.setModuleSubtitle(moduleSubtitle);
                            List<HomePageItemBean> homePageItemBeans = new ArrayList<>();
                            serviceBeanDetail.setValue(homePageItemBeans);
                            JSONArray array = jsonObject.optJSONArray("value");
                            if (array!=null) {
                                int length=array.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject object=array.optJSONObject(j);
                                    homePageItemBeans.add(new HomePageItemBean(object));
                                }
                            }
                        }else {
                            // Generic module slot: the six parallel lists grow together, and the
                            // chosen recommend module lands here like any other module.
                            homePageBean.moduleType.add(moduleType);
                            homePageBean.moduleTitle.add(moduleTitle);
                            homePageBean.moduleGotoUrl.add(moduleGotoUrl);
                            homePageBean.moduleSubtitle.add(moduleSubtitle);
                            homePageBean.moduleTitleColor.add(moduleTitleColor);
                            homePageBean.moduleImgUrl.add(moduleImgUrl);
                            ArrayList<HomePageItemBean> homePageItemBeanList = new ArrayList<>();
                            homePageBean.modulesArray.put(effectiveIndex, homePageItemBeanList);
                            JSONArray array = jsonObject.optJSONArray("value");
                            if (array != null) {
                                for (int j = 0; j < array.length(); j++) {
                                    HomePageItemBean itemBean = new HomePageItemBean(array.optJSONObject(j));
                                    homePageBean.modulesArray.get(effectiveIndex).add(itemBean);
                                }
                            }
                            effectiveIndex++;
                        }
                    }
                    return homePageBean;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    mView.showDynamicHome(true, ret);
                }, e -> {
                    // As in getDynamicHomeData, a cached copy for this city suppresses the failure
                    // callback, so the view keeps its current content.
                    if (DiskLruCacheHelper.hasCache("https://api.cityportal.example:8443/operation/home.v.2.0/getDynamicHome.v.2.0" + SpHelper.getInstance().getUserInfoBean().getCityCode())) {
                        return;
                    }
                    mView.showDynamicHome(false, null);
                });
        // Tracked so unSubscribe can cancel this request too.
        this.disposable.add(disposable);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        disposable.clear();
    }

    @Override
    public Map<Class<? extends ElModuleApi>, ElModuleApi> getModuleApi() {
        return null;
    }
}
