/*
 * SIP response statuses; matchers tells whether a status line's "code reason" part is this one.
 */
package cn.jaldevel.sc_sip.sipsdp;

public enum SipResponseStatus {
    S200OK("200");

    private final String code;

    SipResponseStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** For example "200 OK" matches S200OK; the reason text is not compared. */
    public boolean matchers(String responseDetail) {
        return responseDetail != null && (responseDetail.equals(code) || responseDetail.startsWith(code + " "));
    }
}
