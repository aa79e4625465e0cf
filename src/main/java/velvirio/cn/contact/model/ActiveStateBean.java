/*
 * Whether an org member is active (online), as the GIS server lists it.
 */
package velvirio.cn.contact.model;

public class ActiveStateBean {

    private Long memId;
    private Integer actived;

    public Long getMemId() {
        return memId;
    }

    public void setMemId(Long memId) {
        this.memId = memId;
    }

    public Integer getActived() {
        return actived;
    }

    public void setActived(Integer actived) {
        this.actived = actived;
    }

}
