/*
 * SIP request methods, as they start a request line.
 */
package cn.jaldevel.sc_sip.sipsdp;

public enum SipRequestMethod {
    INVITE("INVITE"),
    ACK("ACK"),
    BYE("BYE"),
    CANCEL("CANCEL"),
    INFO("INFO"),
    MESSAGE("MESSAGE"),
    REFER("REFER"),
    REGISTER("REGISTER");

    private final String method;

    SipRequestMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
