/*
 * Fetches the recommended-app list for the screen and reports it to the view. getPublicAppByModule
 * posts a fixed city code and module name with a header, then parses the JSON reply into IcityBean
 * objects and passes them to view.onAppPublicByModule. unSubscribe drops the view reference and
 * clears and discards the disposable container, so the view callback must not run after it.
 */
package com.caldanor.comp_user_center.safecenter.govdirect.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.safecenter.govdirect.contract.GovDirectContract;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.model.IcityBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GovDirectPresenter implements GovDirectContract.Presenter {

    private static final String TAG = "MainPresenter";
    private GovDirectContract.View view;
    /**
     * Created with the presenter; unSubscribe clears it and sets it to null.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public GovDirectPresenter(GovDirectContract.View view) {
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        view = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }

    }

    @Override
    public void getPublicAppByModule(){
        // Both values are fixed and sent as the POST parameters of every request.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("cityCode", "511700");
        map.put("module", "app_recommend");

        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        // A failed request is retried at most once before the error reaches throwableConsumer.
        builder.url("https://www.cityapp.example:8443/icityapp/app.v.2.0/getPublicAppByModule")
                .post()
                .params(map)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1);

        Consumer<String> consumer = new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                JSONObject object = new JSONObject(result);
                String code = object.optString("code");
                ArrayList<IcityBean> list=new ArrayList<>();
                // Only the code "0000" counts as a hit; for any other code the view still receives
                // true, with an empty list.
                if (TextUtils.equals("0000", code)) {
                    JSONArray array = object.optJSONArray("data");

                    // A missing or non-array data field also leaves the list empty.
                    if (array!=null){
                        for (int i=0;i<array.length();i++){
                            JSONObject item = array.getJSONObject(i);
                            // Fields are read with opt methods, so a missing key becomes an empty
                            // string or 0 instead of an exception; getJSONObject still throws if
                            // an element is not an object.
                            IcityBean appMode = new IcityBean();
                            appMode.type = item.optString("type");
                            appMode.code = item.optString("code");
                            appMode.id = item.optInt("id");
                            appMode.name = item.optString("name");
                            appMode.imgUrl = item.optString("imgUrl");
                            appMode.gotoUrl = item.optString("gotoUrl");
                            appMode.shareUrl = item.optString("shareUrl");
                            appMode.setDescription(item.optString("description"));
                            appMode.setLevel(item.optInt("level"));
                            appMode.isShowTopTitle = item.optString("isShowTopTitle");
                            appMode.levelJson = item.optString("levelJson");
                            appMode.security = item.optString("security");
                            appMode.appType = item.optString("appType");
                            appMode.isSupportShortcut = item.optString("isSupportShortcut");
                            appMode.isShare = item.optString("isShare");
                            list.add(appMode);
                        }
                    }

                }
                // The flag is true whenever the reply parses as JSON; a parse failure throws out
                // of accept before this line.
                view.onAppPublicByModule(true, list);
            }
        };
        Consumer<Throwable> throwableConsumer= new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (view != null) {
                    view.onAppPublicByModule(false, new ArrayList<IcityBean>());
                }
            }
        };
        // Parsed replies go to consumer and errors to throwableConsumer.
        builder.execute().subscribe(consumer, throwableConsumer);
    }
}
