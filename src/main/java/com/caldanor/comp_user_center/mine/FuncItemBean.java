package com.caldanor.comp_user_center.mine;

/**
 * “我的”页模块中的一个功能入口（模块 value 中的一项）
 */
public class FuncItemBean {
    public String name;
    public String title;
    public String imageUrl;
    public String goToUrl;
    /** 1 app、2 web、3 native、4 news、6 小程序、-1 第三方 */
    public int type;
    public String code;
    public int id;
    public int level;
    public String isShare;
    public String security;
    public String shareUrl;
    public String description;
    public String appletId;
    public String path;
    public String tag;
    public String levelJson;
    public String hintJson;
    public String isSupportShortcut;
    public String isShowTopTitle;

    public String getImageUrl() {
        return imageUrl;
    }
}
