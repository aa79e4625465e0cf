/*
 * Call-Info header value of a monitoring call, sent as JSON (for example {"calltype":"monitor_video"}). */
package cn.jaldevel.sc_sip;

public class CallInfo {

    private String calltype;

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }
}
