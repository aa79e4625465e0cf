/*
 * Answer of getDispGroupDetail: the group's id, name, number and type.
 */
package cn.velvirio.sc_uni_app.vo;

public class GroupDetail {
    private long id;
    private String groupName;
    private String groupTel;
    private int groupType;

    public long getId() { return id; }
    public String getGroupName() { return groupName; }
    public String getGroupTel() { return groupTel; }
    public int getGroupType() { return groupType; }
}
