/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): SIP status codes. */
package org.pjsip.pjsua2;

public enum pjsip_status_code {
  PJSIP_SC_TRYING(100), PJSIP_SC_RINGING(180), PJSIP_SC_PROGRESS(183), PJSIP_SC_OK(200), PJSIP_SC_ACCEPTED(202),
  PJSIP_SC_BAD_REQUEST(400), PJSIP_SC_UNAUTHORIZED(401), PJSIP_SC_FORBIDDEN(403), PJSIP_SC_NOT_FOUND(404),
  PJSIP_SC_METHOD_NOT_ALLOWED(405), PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED(407), PJSIP_SC_REQUEST_TIMEOUT(408),
  PJSIP_SC_TEMPORARILY_UNAVAILABLE(480), PJSIP_SC_CALL_TSX_DOES_NOT_EXIST(481), PJSIP_SC_BUSY_HERE(486),
  PJSIP_SC_REQUEST_TERMINATED(487), PJSIP_SC_NOT_ACCEPTABLE_HERE(488), PJSIP_SC_INTERNAL_SERVER_ERROR(500),
  PJSIP_SC_NOT_IMPLEMENTED(501), PJSIP_SC_SERVICE_UNAVAILABLE(503), PJSIP_SC_DECLINE(603);

  private final int value;

  pjsip_status_code(int value) {
    this.value = value;
  }

  public final int swigValue() {
    return value;
  }

  /** The constant for a code; codes the list lacks map to the nearest class constant (4xx to 400, ...). */
  public static pjsip_status_code swigToEnum(int value) {
    for (pjsip_status_code c : values()) {
      if (c.value == value) {
        return c;
      }
    }
    if (value >= 600) return PJSIP_SC_DECLINE;
    if (value >= 500) return PJSIP_SC_INTERNAL_SERVER_ERROR;
    if (value >= 400) return PJSIP_SC_BAD_REQUEST;
    if (value >= 200) return PJSIP_SC_OK;
    return PJSIP_SC_TRYING;
  }
}
