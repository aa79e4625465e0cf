/*
 * Holds the home page layout as parallel lists: entry i of moduleType names a module, and its
 * title, name, link, subtitle, colours and image sit at index i of the other lists. modulesArray
 * maps a list index to that module's items. The by-type getters find the type's position in
 * moduleType and then read the matching list, so every list must be filled in the same order as
 * moduleType.
 */
package com.caldanor.icity.older.bean;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * 首页数据
 */
public class ElderlyHomePageBean {

    /**
     * Module type keys, compared against the ModuleType constants; a key's position here is the
     * index that every by-type getter uses.
     */
    public ArrayList<String> moduleType;//  模块类型
    public ArrayList<String> moduleTitle;// 模块标题
    public ArrayList<String> moduleName; // 模块名称
    public ArrayList<String> moduleGotoUrl; //模块跳转链接
    public ArrayList<String> moduleSubtitle; // 模块副标题
    public int advertising; //广告位是否显示
    private String serverTime; //当前服务器时间
    private boolean isCache;
    /**
     * Items for each module, keyed by the int index passed to getItemList.
     */
    public SparseArray<ArrayList<HomePageItemBean>> modulesArray;

    public ArrayList<String> moduleTitleColor;// 模块标题颜色
    public ArrayList<String> bgColor;// 模块背景色
    public ArrayList<String> moduleImgUrl;// 模块图片链接


    /**
     * Creates every container empty so a parser can append to it, and marks the data as not
     * cached.
     */
    public ElderlyHomePageBean() {
        moduleType = new ArrayList<>();
        moduleTitle = new ArrayList<>();
        moduleName = new ArrayList<>();
        moduleGotoUrl = new ArrayList<>();
        moduleSubtitle = new ArrayList<>();
        modulesArray = new SparseArray<>();
        moduleTitleColor = new ArrayList<>();
        bgColor = new ArrayList<>();
        moduleImgUrl = new ArrayList<>();
        isCache = false;
    }

    public ElderlyHomePageBean(boolean isCache) {
        this.isCache = isCache;
    }

    public boolean isCache() {
        return isCache;
    }

    /**
     * 根据List的index获取itemList
     *
     * @param listIndex
     * @return
     */
    public ArrayList<HomePageItemBean> getItemList(int listIndex) {
        // SparseArray.get returns null for an index that was never put, so callers must handle a
        // module with no item list.
        return modulesArray.get(listIndex);
    }

    /**
     * 根据ItemType拿到ItemTitle
     *
     * @param itemType
     * @return
     */
    public String getItemTitle(String itemType) {
        // indexOf returns the first match, or -1 when the type is absent; get(-1) then throws
        // IndexOutOfBoundsException, so the type must be present. For example, with moduleType
        // ["weather", "strip_list"], "strip_list" gives index 1 and returns moduleTitle.get(1).
        int index = moduleType.indexOf(itemType);
        return moduleTitle.get(index);
    }

    /**
     * 根据ItemType拿到ItemName
     *
     * @param itemType
     * @return
     */
    public String getItemName(String itemType) {
        int index = moduleType.indexOf(itemType);
        return moduleTitle.get(index);
    }

    /**
     * 根据ItemType拿到ItemGotoUrl
     *
     * @param itemType
     * @return
     */
    public String getItemGotoUrl(String itemType) {
        // Same lookup as getItemTitle, so moduleGotoUrl must have at least as many entries as
        // moduleType.
        int index = moduleType.indexOf(itemType);
        return moduleGotoUrl.get(index);
    }

    /**
     * 根据ItemType拿到moduleImgUrl
     *
     * @param itemType
     * @return
     */
    public String getModuleImgUrl(String itemType) {
        // moduleImgUrl must also line up index for index with moduleType.
        int index = moduleType.indexOf(itemType);
        return moduleImgUrl.get(index);
    }

    /**
     * 根据ItemType拿到SubTitle
     *
     * @param itemType
     * @return
     */
    public String getItemSubTitle(String itemType) {
        // Throws for a type that is not in moduleType, like the other by-type getters.
        int index = moduleType.indexOf(itemType);
        return moduleSubtitle.get(index);
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * 数据类型
     */
    public interface ModuleType {
        /**
         * These string values are what moduleType entries are compared with in the by-type
         * getters.
         */
        String TOP_BANNER = "top_bg";// 顶部 banner
        String WEATHER = "weather"; // 天气模块
        String GIRDLE = "other_service"; // 其他服务
        String STRIP_LIST = "strip_list"; // 列表
        String BOTTOM_BG = "bottom_bg"; // 底部背景图
    }

}
