/*
 * Turns a mine-page entry into an IcityBean, hands it to ClickHelperUtil to open the target and
 * records the click.
 */
package com.caldanor.comp_user_center.mine;

import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;

public class JumpHelper {

    /**
     * @param clickPoint 点击埋点事件（为空时按入口名记录）
     */
    public static void setICityBean2Jump(String pageName, FuncItemBean itemBean, String clickPoint, int pos) {
        IcityBean bean = new IcityBean();
        String typeName = null;
        if (itemBean.type == 1) {
            typeName = "app";
        } else if (itemBean.type == 2) {
            typeName = "web";
        } else if (itemBean.type == 3) {
            typeName = "native";
        } else if (itemBean.type == 4) {
            typeName = "news";
        } else if (itemBean.type == 6) {
            typeName = "applet";
        }
        if (typeName != null) {
            bean.setType(typeName);
        }
        bean.setCode(itemBean.code);
        bean.setGotoUrl(itemBean.goToUrl);
        bean.setIsShare(itemBean.isShare);
        bean.setLevel(itemBean.level);
        bean.setName(itemBean.title != null && !itemBean.title.isEmpty() ? itemBean.title : itemBean.name);
        bean.setDescription(itemBean.description);
        bean.setId(itemBean.id);
        bean.setImgUrl(itemBean.imageUrl);
        bean.setShareUrl(itemBean.shareUrl);
        bean.setSecurity(itemBean.security);
        bean.setFromPage(pageName);
        bean.isSupportShortcut = itemBean.isSupportShortcut;
        bean.isShowTopTitle = itemBean.isShowTopTitle;
        bean.appType = itemBean.type == -1 ? "thirdParty" : "internal";
        bean.appletId = itemBean.appletId;
        bean.path = itemBean.path;
        bean.tag = itemBean.tag;
        bean.levelJson = itemBean.levelJson;
        bean.hintJson = itemBean.hintJson;
        CountlyUtil.getInstance().markPointWithInfo(clickPoint == null || clickPoint.isEmpty()
                ? "mine_" + itemBean.name + "_" + pos : clickPoint);
        ClickHelperUtil.getInstance().doJump(bean, false);
    }
}
