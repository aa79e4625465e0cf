package com.caldanor.icity.message.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.el.ElModuleApi;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;
import com.caldanor.icity.message.config.MessageConfig;
import com.caldanor.icity.message.contract.MessageCenterContract;
import com.caldanor.comp_user_center.model.MessageBean;
import com.caldanor.icity.message.model.MessageListBean;
import com.caldanor.icity.message.view.MessageFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import org.json.JSONObject;

public class MessageListPresenterImpl extends MessageCenterContract.MessageListPresenter {
    private static final String TAG = "MessageListPresenterImpl";
    private static final String PAGE_LIMIT = "10";
    private final MessageCenterContract.MessageListView mMessageListActivity;
    private CompositeDisposable mCompositeDisposable;

    public MessageListPresenterImpl(MessageCenterContract.MessageListView messageListActivity) {
        this.mMessageListActivity = messageListActivity;
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    @Override
    public Map<Class<? extends ElModuleApi>, ElModuleApi> getModuleApi() {
        return null;
    }

    public Observable<String> getMessageListDataHttp(final int type, final int page, final String msgType) {
        LogProxy.d(TAG, "getMessageListDataHttp, pos = " + type + ", page = " + page + ", type = " + msgType);

        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("msgType", msgType);
        arrayMap.put("limit", PAGE_LIMIT);
        arrayMap.put("page", page + "");
        return new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url(MessageConfig.GET_MESSAGE_LIST)
                .params(arrayMap)
                .post()
                .execute()
                .map(s -> {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    if (code.equals("0000") && page == 1) {
                        DiskLruCacheHelper.asyncWriteStringToCache(MessageConfig.GET_MESSAGE_LIST + type + page + msgType + SpHelper.getInstance().getUserInfoBean().getCityCode() + SpHelper.getInstance().getUserInfoBean().getCustId(), s);
                    }
                    return s;
                });
    }

    public Observable<String> getMessageListDataLocal(int type, int page, String msgType) {
        return DiskLruCacheHelper.getLocal(MessageConfig.GET_MESSAGE_LIST + type + page + msgType + SpHelper.getInstance().getUserInfoBean().getCityCode() + SpHelper.getInstance().getUserInfoBean().getCustId());
    }

    @Override
    public void getMessageListData(final int type, final int page, final String msgType) {
        LogProxy.d(TAG, "getMessageListData, pos = " + type + ", page = " + page + ", type = " + msgType);
        Observable<String> observable;
        if (NetStateUtil.isNetworkAvailable(((MessageFragment) mMessageListActivity).getActivity())) {
            observable = Observable.concat(getMessageListDataLocal(type, page, msgType), getMessageListDataHttp(type, page, msgType));
        } else {
            if (DiskLruCacheHelper.hasCache(MessageConfig.GET_MESSAGE_LIST + type + page + msgType + SpHelper.getInstance().getUserInfoBean().getCityCode() + SpHelper.getInstance().getUserInfoBean().getCustId())) {
                observable = getMessageListDataLocal(type, page, msgType);
            } else {
                mMessageListActivity.onGetMessageListData(null, type);
                return;
            }
        }

        Disposable disposable = observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                            JSONObject jsonObject = new JSONObject(s);
                            String code = jsonObject.optString("code");
                            if ("0000".equals(code)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                MessageListBean.ResultBean resultBean = FastJsonUtils.getObject(data.optString("msgList"), MessageListBean.ResultBean.class);
                                mMessageListActivity.onGetMessageListData(resultBean, type);
                            } else {
                                mMessageListActivity.onGetMessageListData(null, type);
                            }
                        },
                        throwable -> {
                            if (DiskLruCacheHelper.hasCache(MessageConfig.GET_MESSAGE_LIST + type + page + msgType + SpHelper.getInstance().getUserInfoBean().getCityCode() + SpHelper.getInstance().getUserInfoBean().getCustId())) {
                                return;
                            } else {
                                mMessageListActivity.onGetMessageListData(null, type);
                            }
                        });
        mCompositeDisposable.add(disposable);
    }

    public Observable<String> getMsgTabHttp() {
        return new ICityHttpOperation.ICityRequestBuilder()
                .url(MessageConfig.GET_UNREAD_MESSAGE_COUNT)
                .isHaveHeader(true)
                .params(new JSONObject())
                .post()
                .execute()
                .map(s -> {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    if (code.equals("0000")) {
                        DiskLruCacheHelper.asyncWriteStringToCache(MessageConfig.GET_UNREAD_MESSAGE_COUNT + SpHelper.getInstance().getUserInfoBean().getCityCode() + SpHelper.getInstance().getUserInfoBean().getCustId(), s);
                    }
                    return s;
                });
    }

    public Observable<String> getMsgTabLocal() {
        return DiskLruCacheHelper.getLocal(MessageConfig.GET_UNREAD_MESSAGE_COUNT + SpHelper.getInstance().getUserInfoBean().getCityCode() + SpHelper.getInstance().getUserInfoBean().getCustId());
    }

    @Override
    public boolean removeMsgAllLocal(String key) {
        return DiskLruCacheHelper.remove(key);
    }

    @Override
    public void getMessageTab() {
        Observable<String> observable;
        if (NetStateUtil.isNetworkAvailable(((MessageFragment) mMessageListActivity).getActivity())) {
            observable = Observable.concat(getMsgTabLocal(), getMsgTabHttp());
        } else {
            if (DiskLruCacheHelper.hasCache(MessageConfig.GET_UNREAD_MESSAGE_COUNT + SpHelper.getInstance().getUserInfoBean().getCityCode() + SpHelper.getInstance().getUserInfoBean().getCustId())) {
                observable = getMsgTabLocal();
            } else {
                mMessageListActivity.onGetMessageTab(null);
                return;
            }
        }

        Disposable disposable = observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                            JSONObject jsonObject = new JSONObject(s);
                            String code = jsonObject.optString("code");
                            if ("0000".equals(code)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                MessageBean messageBean = FastJsonUtils.getObject(data.toString(), MessageBean.class);
                                mMessageListActivity.onGetMessageTab(messageBean);
                            } else {
                                mMessageListActivity.onGetMessageTab(null);
                            }
                        },
                        throwable -> {
                            if (DiskLruCacheHelper.hasCache(MessageConfig.GET_UNREAD_MESSAGE_COUNT + SpHelper.getInstance().getUserInfoBean().getCityCode() + SpHelper.getInstance().getUserInfoBean().getCustId())) {
                                return;
                            } else {
                                mMessageListActivity.onGetMessageTab(null);
                            }
                        });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void refreshLocalMessage(int type, String msgType) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("msgType", msgType);
        arrayMap.put("limit", PAGE_LIMIT);
        arrayMap.put("page", "1");
        Disposable disposable = new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url(MessageConfig.GET_MESSAGE_LIST)
                .params(arrayMap)
                .post()
                .execute()
                .map(s -> {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    if (code.equals("0000")) {
                        DiskLruCacheHelper.asyncWriteStringToCache(MessageConfig.GET_MESSAGE_LIST + type + 1 + msgType + SpHelper.getInstance().getUserInfoBean().getCityCode() + SpHelper.getInstance().getUserInfoBean().getCustId(), s);
                    }
                    return s;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                }, throwable -> LogProxy.d(TAG, "refreshLocalMessage failed: " + throwable));
        mCompositeDisposable.add(disposable);
    }

    /**
     * 删除消息
     */

    @Override
    public void deleteMsgItems(String msgId) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>(1);
        arrayMap.put("msgId", msgId);
        Disposable disposable = new ICityHttpOperation.ICityRequestBuilder()
                .url(MessageConfig.MSG_DELETE_MSG)
                .post()
                .params(arrayMap)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    mMessageListActivity.onDeleteItemsResult(code.equals("0000"));
                }, e -> {
                    mMessageListActivity.onDeleteItemsResult(false);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 删除所有的消息记录
     */
    @Override
    public void deleteAllMsg(String msgType) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>(1);
        arrayMap.put("msgType", msgType);
        Disposable disposable = new ICityHttpOperation.ICityRequestBuilder()
                .url(MessageConfig.MSG_DELETE_ALL)
                .post()
                .params(arrayMap)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    mMessageListActivity.onDeleteAllMsgResult(code.equals("0000"));
                }, e -> {
                    mMessageListActivity.onDeleteAllMsgResult(false);
                });
        mCompositeDisposable.add(disposable);
    }


    @Override
    public void getNotificationRemindTime() {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("type", "icityapp");
        arrayMap.put("code", "timeLag");
        Disposable disposable = builder
                .url("https://www.icity-host.example:8443/baseinfo/dictionary/getDictByTypeAndCode.v.2.0")
                .isHaveHeader(true)
                .params(arrayMap)
                .post()
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> {
                            JSONObject jsonObject = new JSONObject(s);
                            String serverTime = jsonObject.optJSONObject("server").optString("time");
                            String content = null;
                            String code = jsonObject.optString("code");
                            if (TextUtils.equals("0000", code)) {
                                content = jsonObject.optJSONObject("data").optString("content", null);
                            }
                            mMessageListActivity.onGetNotificationRemindTime(serverTime, content);
                        },
                        throwable -> LogProxy.d(TAG, "getNotificationRemindTime failed: " + throwable)
                );

        mCompositeDisposable.add(disposable);
    }

    @Override
    public void getApplicationByGotoUrl(String gotoUrl, JSONObject object) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("gotoUrl", gotoUrl);
        Disposable disposable = new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.icity-host.example:8443/icityapp/app.v.2.0/getApplicationByGotoUrl")
                .post()
                .params(arrayMap)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    if(TextUtils.equals("0000", code)) {
                        String loginCheck = jsonObject.optString("data");
                        mMessageListActivity.onGetApplicationInfo(loginCheck, object);
                    } else {
                        mMessageListActivity.onGetApplicationInfo(null, object);
                    }
                }, throwable -> {
                    mMessageListActivity.onGetApplicationInfo(null, object);
                });

        mCompositeDisposable.add(disposable);
    }
}
