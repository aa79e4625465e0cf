/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a snapshot of a call. */
package org.pjsip.pjsua2;

public class CallInfo {
  int id;
  pjsip_role_e role;
  String localUri = "";
  String localContact = "";
  String remoteUri = "";
  String remoteContact = "";
  String callIdString = "";
  pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
  String stateText = "NULL";
  pjsip_status_code lastStatusCode;
  String lastReason = "";

  public int getId() {
    return id;
  }

  public pjsip_role_e getRole() {
    return role;
  }

  public String getLocalUri() {
    return localUri;
  }

  public String getLocalContact() {
    return localContact;
  }

  public String getRemoteUri() {
    return remoteUri;
  }

  public String getRemoteContact() {
    return remoteContact;
  }

  public String getCallIdString() {
    return callIdString;
  }

  public pjsip_inv_state getState() {
    return state;
  }

  public String getStateText() {
    return stateText;
  }

  public pjsip_status_code getLastStatusCode() {
    return lastStatusCode;
  }

  public String getLastReason() {
    return lastReason;
  }
}
