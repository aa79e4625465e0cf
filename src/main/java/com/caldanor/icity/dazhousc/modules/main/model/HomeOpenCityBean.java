package com.caldanor.icity.dazhousc.modules.main.model;

import java.util.List;

/**
 * 已开通城市（按省分组）
 */
public class HomeOpenCityBean {
    public String name;
    public String code;
    public List<CitysBean> citys;

    public static class CitysBean {
        public String name;
        public String code;
        public String imgUrl;
    }
}
