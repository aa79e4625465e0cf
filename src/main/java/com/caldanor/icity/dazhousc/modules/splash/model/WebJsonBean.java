package com.caldanor.icity.dazhousc.modules.splash.model;

/**
 * H5 通过链接唤起应用时带来的应用信息
 */
public class WebJsonBean {
    private String id;
    private String type;
    private String title;
    private String url;
    private String code;
    private String level;
    private String isShare;
    private String isShowTopTitle;
    private String isSupportShortcut;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getLevel() { return level; }

    public void setLevel(String level) { this.level = level; }

    public String getIsShare() { return isShare; }

    public void setIsShare(String isShare) { this.isShare = isShare; }

    public String getIsShowTopTitle() { return isShowTopTitle; }

    public void setIsShowTopTitle(String isShowTopTitle) { this.isShowTopTitle = isShowTopTitle; }

    public String getIsSupportShortcut() { return isSupportShortcut; }

    public void setIsSupportShortcut(String isSupportShortcut) { this.isSupportShortcut = isSupportShortcut; }
}
