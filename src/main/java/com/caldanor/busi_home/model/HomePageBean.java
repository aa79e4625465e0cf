/*
 * Holds one parsed home page. Module metadata is kept in parallel lists, where position i in every
 * list describes the module named at position i of moduleType. The item lists of each module are
 * keyed by int in a SparseArray, next to extra service and recommendation beans. The type-based
 * getters look up a module's index in moduleType and read the same index in the matching list.
 * ModuleType lists the known module type names.
 */
package com.caldanor.busi_home.model;

import android.util.SparseArray;

import java.util.ArrayList;

public class HomePageBean {

    public int advertising;
    public ArrayList<String> moduleType;
    public ArrayList<String> moduleTitle;
    public ArrayList<String> moduleGotoUrl;
    public ArrayList<String> moduleSubtitle;
    public SparseArray<ArrayList<HomePageItemBean>> modulesArray;
    public ArrayList<String> moduleTitleColor;
    /**
     * 每个moduleType的背景颜色
     */
    public ArrayList<String> bgColor;
    public ArrayList<String> moduleImgUrl;
    private String serverTime;
    public ArrayList<ServiceBean> itemBeans;
    public RecommendBean recommendBean;
    private boolean isCache = false;
    public ServiceBean serviceBean;
    public ServiceBean tszqBean;

    public HomePageBean() {
        this.moduleType = new ArrayList<>();
        this.moduleTitle = new ArrayList<>();
        this.moduleGotoUrl = new ArrayList<>();
        this.moduleSubtitle = new ArrayList<>();
        this.modulesArray = new SparseArray<>();
        this.moduleTitleColor = new ArrayList<>();
        this.bgColor = new ArrayList<>();
        this.moduleImgUrl = new ArrayList<>();
        this.itemBeans = new ArrayList<>();
        this.isCache = false;
        this.serviceBean = new ServiceBean();
        this.tszqBean = new ServiceBean();
    }

    /**
     * Sets only the cache flag; every list, the SparseArray and both service beans stay null here,
     * unlike with the no-argument constructor.
     */
    public HomePageBean(boolean isCache) {
        this.isCache = isCache;
    }

    public boolean isCache() {
        return isCache;
    }

    /**
     * Returns null when no module list was stored under key.
     */
    public ArrayList<HomePageItemBean> getItemList(int key) {
        return modulesArray.get(key);
    }

    /**
     * For moduleType [common_banner, icon_box_newtype] and moduleTitle [A, B], asking for
     * icon_box_newtype gives index 1 and returns B. The type must be present: indexOf gives -1
     * otherwise, and get(-1) throws.
     */
    public String getItemTitle(String type) {
        int index = moduleType.indexOf(type);
        return moduleTitle.get(index);
    }

    public String getItemGotoUrl(String type) {
        int index = moduleType.indexOf(type);
        return moduleGotoUrl.get(index);
    }

    public String getModuleImgUrl(String type) {
        int index = moduleType.indexOf(type);
        return moduleImgUrl.get(index);
    }

    public String getItemSubTitle(String type) {
        int index = moduleType.indexOf(type);
        return moduleSubtitle.get(index);
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public interface ModuleType {
        String HOT_SERVICE = "icon_box_newtype";// 热门服务
        String CARDS = "classModule_type";
        String RMHD = "remenhuodong3.0";
        String REGION_SERVICE = "common_county_service";// 区县服务
        String SPECIAL_TOPIC = "common_special_service";// 专题服务
        String TSZQ = "tszq_";
        String BMFW = "bmfw_";
        String TOP = "top_ribbon";
        String DEPARTMENT_SERVICE = "department_service";//部门服务
        String OPERATION = "H_huodongzhuanqu";//运营活动专区
        String DOUZAIBAN = "dazhou_home_douzaiban";

        String BANNER = "common_banner"; // banner
        String NOTICE_ROTATION = "notice_rotation";//广告条模块
        String SZDZ = "shuzidazhou";//数字达州模块
    }
}
