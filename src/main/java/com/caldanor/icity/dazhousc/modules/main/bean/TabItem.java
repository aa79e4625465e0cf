/*
 * Plain data holder for one bottom tab: two name strings, a tag, and two int resource values for
 * the tab's unselected and selected states. toString lists every field, which makes it useful for
 * logging.
 */
package com.caldanor.icity.dazhousc.modules.main.bean;

public class TabItem {
    public String name;
    public String cName;
    public String tag;
    public int unSelectedRes;
    public int selectedRes;
    public TabItem(String name, String cName, String tag, int unSelectedRes, int selectedRes) {
        this.name = name;
        this.cName = cName;
        this.tag = tag;
        this.unSelectedRes = unSelectedRes;
        this.selectedRes = selectedRes;
    }

    @Override
    public String toString() {
        return "TabItem{" +
                "name='" + name + '\'' +
                ", cName='" + cName + '\'' +
                ", tag='" + tag + '\'' +
                ", unSelectedRes=" + unSelectedRes +
                ", selectedRes=" + selectedRes +
                '}';
    }
}
