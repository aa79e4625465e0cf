/*
 * A corporation node of the organisation, as listed by the contacts API.
 */
package velvirio.cn.contact.model;

public class CorpResponseBean {

    private Long id;
    private Long parentId;
    private String corpName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

}
