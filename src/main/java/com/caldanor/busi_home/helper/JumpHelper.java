/*
 * Turns a home page item into an IcityBean, records a click analytics event, then hands the bean
 * to ClickHelperUtil to open the target. The item's int type is mapped back to its string name,
 * which is used both for the jump bean and for the analytics record. The analytics page name is
 * chosen from the click event name.
 */
package com.caldanor.busi_home.helper;

import android.text.TextUtils;

import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;

public class JumpHelper {

    /**
     * @param clickPoint 点击埋点事件
     */
    public static void setICityBean2Jump(String pageName, HomePageItemBean itemBean, String clickPoint, int pos) {
        String typeName = null;
        IcityBean bean = new IcityBean();
        if (itemBean.type == HomePageItemBean.AppType.APP) {
            typeName = "app";
        } else if (itemBean.type == HomePageItemBean.AppType.WEB) {
            typeName = "web";
        } else if (itemBean.type == HomePageItemBean.AppType.NATIVE) {
            typeName = "native";
        } else if (itemBean.type == HomePageItemBean.AppType.NEWS) {
            typeName = "news";
        } else if (itemBean.type == HomePageItemBean.AppType.WXAPPLET) {
            typeName = "applet";
        } else if (itemBean.type == HomePageItemBean.AppType.NEWS_TUJI) {
            typeName = "news_tuji";
        } else if (itemBean.type == HomePageItemBean.AppType.NEWS_COMMON) {
            typeName = "news_common";
        } else if (itemBean.type == HomePageItemBean.AppType.NEWS_SPECIAL) {
            typeName = "news_special";
        }
        // AD and any type outside the listed values leave typeName null; then no type is set on
        // the bean, and the analytics record also gets null.
        if (typeName != null) {
            bean.setType(typeName);
        }
        bean.setAppType(itemBean.appType);
        bean.setCode(itemBean.code);
        bean.setGotoUrl(itemBean.goToUrl);
        bean.setIsShare(itemBean.isShare);
        bean.setLevel(itemBean.level);
        if (!TextUtils.isEmpty(itemBean.alias)) {
            bean.setName(itemBean.alias);
        } else if (!TextUtils.isEmpty(itemBean.title)) {
            bean.setName(itemBean.title);
        } else {
            bean.setName(itemBean.name);
        }
        bean.setDescription(itemBean.description);
        bean.setId(itemBean.id);
        bean.setImgUrl(itemBean.imageUrl);
        bean.setShareUrl(itemBean.shareUrl);
        bean.setSecurity(itemBean.security);
        bean.setFromPage(pageName);
        bean.isSupportShortcut = itemBean.isSupportShortcut;
        bean.isShowTopTitle = itemBean.isShowTopTitle;
        bean.disableTip = itemBean.tip;
        // Type -1 marks a third-party app; every other type value is sent as internal.
        bean.appType = itemBean.type == -1 ? "thirdParty" : "internal";
        bean.appletId = itemBean.appletId;
        bean.path = itemBean.path;
        bean.tag = itemBean.tag;
        bean.comment = itemBean.comment;
        bean.levelJson = itemBean.levelJson;
        bean.hintJson = itemBean.hintJson;

        // Analytics is recorded before doJump runs, so the click is logged even when the jump
        // throws.
        dealWithMarkPoint(clickPoint, typeName, itemBean, pos);
        ClickHelperUtil.getInstance().doJump(bean, false);
    }

    /**
     * Builds the analytics record from the item's code, its id as a string, its name and its list
     * position, then picks a page name for the click event. For example "notice_click" is logged
     * under "top_ribbon", and an unlisted event under "home_other".
     */
    private static void dealWithMarkPoint(String clickPoint, String typeName, HomePageItemBean itemBean, int pos) {
        CountlyUtil.MarkPointBean pointBean = new CountlyUtil.MarkPointBean();
        pointBean.setType(typeName);
        pointBean.setCode(itemBean.code);
        pointBean.setId(String.valueOf(itemBean.id));
        pointBean.setName(itemBean.name);
        pointBean.setIndex(pos);
        final String pageName;
        switch (clickPoint) {
            case "home_banner_click":// 轮播上点击的点
                pageName = "common_banner";
                break;
            case "icon_box_new_type_click":// 热门服务上点击的点
                pageName = "icon_box_newtype";
                break;
            case "common_county_service_click":// 区县服务
                pageName = "common_county_service";
                break;
            case "common_special_service_click":// 专题服务
                pageName = "common_special_service";
                break;
            case "notice_click":
                pageName = "top_ribbon";
                break;
            default:
                pageName = "home_other";
                break;
        }
        CountlyUtil.getInstance().markHomePagePoint(clickPoint, pointBean, pageName);
    }

}
