/*
 * A member account of a conversation, as the message server lists it.
 */
package velvirio.cn.message.http.dto;

public class ConvrAccountDto {

    private Long accId;
    private Long memId;
    private String name;
    private String tel;

    public Long getAccId() {
        return accId;
    }

    public void setAccId(Long accId) {
        this.accId = accId;
    }

    public Long getMemId() {
        return memId;
    }

    public void setMemId(Long memId) {
        this.memId = memId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

}
