/*
 * Asks the server whether a pushed message was recalled, and only if it was not, opens the screen
 * the push points to. The push's `open` value picks the target: app or web pages, old or common
 * news detail, notices, photo sets, specials, a WeChat mini-program reminder, or feedback. Most
 * targets are reached through the inherited `ClickHelperUtil` jump methods. Some reuse the push's
 * `IcityBean`, while common news builds a fresh one. Nothing happens when the request fails, the
 * code is not "0000", the message was recalled, or `open` matches none of the branches.
 */
package com.caldanor.icity.dazhousc.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.dazhousc.receiver.JPushBean;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

public class ShellClickHelperUtil extends ClickHelperUtil {

    /**
     * Every call builds a new instance; there is no shared state between instances.
     */
    public static ShellClickHelperUtil getInstance() {
        return new ShellClickHelperUtil();
    }

    /**
     * Returns at once, because the check and any jump run later when the response arrives.
     */
    public void doJumpWithCheckNoticeState(JPushBean bean) {
        ArrayMap<String, String> params = new ArrayMap<>(1);
        params.put("msgId", bean.getMsgId());
        // Results are observed on the main thread because every branch starts navigation; request
        // errors and failures in the handler are only logged, so nothing is shown.
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://portal.example:8443/message/notif/isMessageRecall")
                .post()
                .isHaveHeader(true)
                .params(params)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject object = new JSONObject(s);
                    // Only "0000" counts as a valid answer; `data` is then true when the message
                    // was recalled.
                    if (object.optString("code").equals("0000")) {
                        // 消息未撤回时才跳转
                        if (!object.optBoolean("data")) {
                            // App and web pushes carry a ready `IcityBean`, and `security` is
                            // forced to "normal" before the jump.
                            if (TextUtils.equals("app", bean.getOpen()) || TextUtils.equals("web", bean.getOpen())) {
                                IcityBean icityBean = bean.getIcityBean();
                                icityBean.security = "normal";
                                ClickHelperUtil.getInstance().doJump(icityBean, false);
                            } else if (TextUtils.equals("news", bean.getOpen())) {
                                // `bean.getId()` must hold a decimal integer here, for example
                                // "123" opens the old news detail 123.
                                ClickHelperUtil.doJumpOldNewsDetail(Integer.valueOf(bean.getId()));
                            } else if (TextUtils.equals("notice", bean.getOpen())) {
                                IcityBean icityBean = bean.getIcityBean();
                                icityBean.security = "normal";
                                // The detail page URL is built from the `IcityBean`'s own id, not
                                // from the push id.
                                icityBean.gotoUrl = "https://portal.example:8443/icity/apps/notice/detail.html?id=" + icityBean.getId();
                                icityBean.name = "通知公告";
                                icityBean.setComefrom("msglist");
                                icityBean.setIsShare(icityBean.getIsShare());
                                icityBean.setLevel(icityBean.getLevel());
                                ClickHelperUtil.getInstance().doJump(icityBean, false);
                            } else if (TextUtils.equals(bean.getOpen(), "applet")) {
                                IcityBean icityBean = bean.getIcityBean();
                                // Without an `IcityBean` the applet push is dropped silently.
                                if (icityBean != null) {
                                    // The applet id goes in as `userName` and `gotoUrl` as `path`
                                    // for the reminder screen.
                                    ARouter.getInstance().build("/wechat/WechatRemindActivity")
                                            .withString("userName", icityBean.getAppletId())
                                            .withString("path", icityBean.getGotoUrl())
                                            .withString("tag", icityBean.getTag())
                                            .navigation();
                                }
                            } else if (TextUtils.equals("feedBack", bean.getOpen())) {
                                ClickHelperUtil.doJumpFeedback();
                            } else if (TextUtils.equals(bean.getOpen(), "news_common")) {
                                // Common news gets a new bean with level 2, top title hidden ("0")
                                // and source "tuisong", while the id is also parsed as an int for
                                // the detail call.
                                IcityBean bean2 = new IcityBean();
                                bean2.setGotoUrl("https://portal.example:8443/icity/apps/areas/jinan/h5-news/index.html#/" +bean.getId());
                                bean2.setLevel(2);
                                bean2.isShowTopTitle = "0";
                                bean2.setComefrom("tuisong");
                                ClickHelperUtil.getInstance().doJumpToNewsDetail(Integer.parseInt(bean.getId()), bean2);
                            } else if (TextUtils.equals(bean.getOpen(), "news_tuji")) {
                                // Photo-set and special pushes pass the id through unchanged as a
                                // string.
                                ClickHelperUtil.getInstance().doJumpTuJi(String.valueOf(bean.getId()));
                            } else if (TextUtils.equals(bean.getOpen(), "news_special")) {
                                ClickHelperUtil.getInstance().doJumpSpecial(String.valueOf(bean.getId()));
                            }
                        }
                    }
                }, e -> {
                    Log.e("ShellClickHelperUtil", "doJumpWithCheckNoticeState failed", e);
                });

    }
}
