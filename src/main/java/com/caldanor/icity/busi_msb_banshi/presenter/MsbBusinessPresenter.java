/*
 * Loads the business-hall modules for the current city and hands them to the view. The
 * repository's request is observed on the main thread. A response whose code is "0000" is parsed
 * into module beans, and any other code reports failure. A network error reports failure only when
 * no cached copy exists for the city. All subscriptions go into one CompositeDisposable.
 */
package com.caldanor.icity.busi_msb_banshi.presenter;

import android.text.TextUtils;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.busi_msb_banshi.contract.MsbBusinessContract;
import com.caldanor.icity.busi_msb_banshi.model.MsbBusinessModuleBean;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 敏速办业务大厅presenter类
 */
public class MsbBusinessPresenter implements MsbBusinessContract.MsbBusinessPresenter {

    private MsbBusinessContract.MsbBusinessView view;

    private CompositeDisposable compositeDisposable;

    private MsbBusinessRepository repository;

    public MsbBusinessPresenter(MsbBusinessContract.MsbBusinessView view){
        this.view = view;
        repository = new MsbBusinessRepository();
        compositeDisposable = new CompositeDisposable();
    }
    @Override
    public void getBusinessData(){
        Observable<String> observable = repository.getBusinessData();
        compositeDisposable.add(observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // If parsing throws here, RxJava routes the exception to the error consumer below,
                // so it is handled like a failed request.
                JSONObject jsonObject = new JSONObject(s);
                if (TextUtils.equals(jsonObject.optString("code"),"0000")){
                    ArrayList<MsbBusinessModuleBean> msbBusinessModuleBeans = FastJsonUtils.getArray(jsonObject.optString("data"),MsbBusinessModuleBean.class);
                    view.onGetBusinessData(true,msbBusinessModuleBeans);
                }else {
                    view.onGetBusinessData(false,null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                String url = "https://www.service.example:8443/officehall/officeHall/getInfo";
                // 有缓存数据时不提示失败
                if (DiskLruCacheHelper.hasCache(url + BaseApplication.getUserInfo().getCityCode())){
                    return;
                }else {
                    view.onGetBusinessData(false,null);
                }
            }
        }));
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        // After dispose, any later subscription added to this composite is disposed at once, so
        // the view receives no callbacks.
        compositeDisposable.dispose();
    }
}
