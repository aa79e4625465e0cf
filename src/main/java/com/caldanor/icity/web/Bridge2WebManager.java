/*
 * Builds JSON messages for the page inside a NewBridgeWebview and pushes them through its
 * "bridgeToWeb" JavaScript handler. Each send method fills a DataBean and wraps it in a LifeJSBean
 * whose type tells the page what kind of message it is. The wrapper is serialized with fastjson
 * and handed to callHandler with a callback that ignores any reply. User fields are read from
 * BaseApplication's current user info at send time, so the page sees whatever that object holds
 * when a method runs.
 */
package com.caldanor.icity.web;

import com.alibaba.fastjson.JSON;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.jsbridge.CallBackFunction;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.web.module.DataBean;
import com.caldanor.icity.web.module.LifeJSBean;

import java.util.List;

public class Bridge2WebManager implements IBridge2Web {
    private static final String TAG="Bridge2WebManager";
    private NewBridgeWebview newBridgeWebview;

    /**
     * Matches the handler name written as a literal in every callHandler call below, so renaming
     * one without the others splits the channel.
     */
    public static final String WEB_HANDLER_NAME="bridgeToWeb";

    public Bridge2WebManager(NewBridgeWebview newBridgeWebview) {
        this.newBridgeWebview=newBridgeWebview;
    }

    /**
     * Sends a "common" message carrying city code, state, access token, person type, union id,
     * face check flag and module code, plus content details when icityBean is given; the token is
     * read from the ICityHttpOperation singleton at call time.
     */
    public void sendCommonDataToWeb(IcityBean icityBean,String brigde2NativeModuleCode){
        LifeJSBean lifeJSBean = new LifeJSBean();
        lifeJSBean.setType("common");
        lifeJSBean.setReqid("");
        DataBean dataBean = new DataBean();
        dataBean.setCitycode(BaseApplication.getUserInfo().getCityCode());
        dataBean.setVersion("5.5.2");
        dataBean.setState(BaseApplication.getUserInfo().getStatue());
        dataBean.setBuild("409");
        dataBean.setToken(ICityHttpOperation.getInstance().getAccessToken());

        // Maps the int person type to a string: 0 gives "0", 1 gives "1", and anything else,
        // negatives included, gives "2", so 5 becomes "2".
        int personTypeTemp = BaseApplication.getUserInfo().getPersonType();
        if (personTypeTemp == 0) {
            dataBean.setPersonType("0");
        } else if (personTypeTemp == 1) {
            dataBean.setPersonType("1");
        } else {
            dataBean.setPersonType("2");
        }
        dataBean.setUnionId(BaseApplication.getUserInfo().getUnionId());

        // The page gets "1" only when the user is authenticated, the user info casts to
        // AuthUserInfoBean and faceRealNameCheck is true; a failed cast is caught and falls back
        // to "0", as does an unauthenticated user.
        if (BaseApplication.getUserInfo().isAuthenticate()) {
            try {
                AuthUserInfoBean mAuthUserInfoBean = (AuthUserInfoBean) BaseApplication.getUserInfo();
                boolean faceRealNameCheck = mAuthUserInfoBean.faceRealNameCheck;
                dataBean.setFaceRealNameCheck(!faceRealNameCheck ? "0" : "1");
            } catch (Exception ex) {
                LogProxy.e(TAG, "user info trans error");
                dataBean.setFaceRealNameCheck("0");
            }

        } else {
            dataBean.setFaceRealNameCheck("0");
        }
        dataBean.setPlatformCode("dazhou");
        dataBean.setModuleCode(StringUtil.isValidate(brigde2NativeModuleCode)? "other":brigde2NativeModuleCode);
        // With a null icityBean the content fields are left unset on the DataBean; the id is
        // turned into text with String.valueOf.
        if (icityBean != null) {
            dataBean.setContentId(String.valueOf(icityBean.getId()));
            dataBean.setContentCode(icityBean.getCode());
            dataBean.setContentName(icityBean.getName());
            dataBean.setContentType(icityBean.getType());
        }
        lifeJSBean.setData(dataBean);
        LogProxy.d(TAG,"WEB_HANDLER_NAME");
        // The callback body is empty, so any reply from the page is discarded.
        newBridgeWebview.callHandler("bridgeToWeb", JSON.toJSONString(lifeJSBean), new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    public void sendCommonDataToWeb() {

    }

    @Override
    public void sendImageToWeb(List<String> imgPath) {

        // Sends the image paths together with the user's latitude, longitude and the stored
        // "address" preference as an "image" message.
        final LifeJSBean lifeJSBean = new LifeJSBean();
        DataBean dataBean = new DataBean();
        dataBean.setImg(imgPath);
        dataBean.setLatitude(BaseApplication.getUserInfo().getLatitude());
        dataBean.setLongitude(BaseApplication.getUserInfo().getLongitude());
        dataBean.setLocation(BaseApplication.getmSpHelper().readStringPreference("address"));
        lifeJSBean.setType("image");
        lifeJSBean.setReqid("");
        lifeJSBean.setData(dataBean);
        newBridgeWebview.callHandler("bridgeToWeb", JSON.toJSONString(lifeJSBean), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    public void sendCropImageToWeb(List<String> imgPath) {
        final LifeJSBean lifeJSBean = new LifeJSBean();
        DataBean dataBean = new DataBean();
        dataBean.setImg(imgPath);
        dataBean.setLatitude(BaseApplication.getUserInfo().getLatitude());
        dataBean.setLongitude(BaseApplication.getUserInfo().getLongitude());
        dataBean.setLocation(BaseApplication.getmSpHelper().readStringPreference("address"));

        // Same payload as sendImageToWeb; only the "cut_avatar" type differs, which lets the page
        // tell cropped avatar results apart.
        lifeJSBean.setType("cut_avatar");
        lifeJSBean.setReqid("");
        lifeJSBean.setData(dataBean);
        newBridgeWebview.callHandler("bridgeToWeb", JSON.toJSONString(lifeJSBean), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    public void sendRemindMsgToWeb(String  noticeOpen) {
        final LifeJSBean lifeJSBean = new LifeJSBean();
        DataBean dataBean = new DataBean();
        // Unlike the other senders, reqid is not set here, so it keeps LifeJSBean's default; the
        // remind type is fixed and only the notice flag varies.
        lifeJSBean.setType("remind");
        dataBean.setIsnoticeopen(noticeOpen);
        dataBean.setRemindtype("noctic");
        lifeJSBean.setData(dataBean);
        newBridgeWebview.callHandler("bridgeToWeb", JSON.toJSONString(lifeJSBean), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    public void sendData2Web(String data) {

        // The string goes to the page as is, without a LifeJSBean wrapper, so the caller must
        // supply the whole message the page expects.
        newBridgeWebview.callHandler("bridgeToWeb", data, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

}
