/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): one call of an account: makeCall sends the INVITE (through the account's outbound proxy), answer/hangup/dialDtmf/sendRequest act in its dialog, and the callbacks report state, media and transactions. */
package org.pjsip.pjsua2;

public class Call {
  final Account account;
  SipAgent.Leg leg;
  private CallInfo lastInfo;

  /** callId is the id of an incoming call (from onIncomingCall), or -1 for a new outgoing call. */
  public Call(Account acc, int callId) {
    this.account = acc;
    if (callId >= 0 && acc != null && acc.ep != null) {
      leg = acc.ep.calls.get(callId);
      if (leg != null) {
        leg.call = this;
      }
    }
  }

  public Call(Account acc) {
    this(acc, -1);
  }

  public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
    if (account == null || !account.isValid()) {
      throw Endpoint.error("Call::makeCall()", 70004, "Invalid account (PJ_EINVAL)");
    }
    if (leg != null) {
      throw Endpoint.error("Call::makeCall()", 70013, "Invalid operation (PJ_EINVALIDOP)");
    }
    leg = account.ep.agent.invite(this, dst_uri, prm);
  }

  public void answer(CallOpParam prm) throws Exception {
    checkLeg("Call::answer()");
    int code = prm.getStatusCode() == null ? 200 : prm.getStatusCode().swigValue();
    account.ep.agent.answer(leg, code, prm.getReason());
  }

  public void hangup(CallOpParam prm) throws Exception {
    checkLeg("Call::hangup()");
    int code = prm.getStatusCode() == null ? 603 : prm.getStatusCode().swigValue();
    account.ep.agent.hangup(leg, code, prm.getReason());
  }

  /** DTMF digits go as SIP INFO (application/dtmf-relay), one request per digit. */
  public void dialDtmf(String digits) throws Exception {
    checkLeg("Call::dialDtmf()");
    for (char digit : digits.toCharArray()) {
      SipTxOption tx = new SipTxOption();
      tx.setContentType("application/dtmf-relay");
      tx.setMsgBody("Signal=" + digit + "\r\nDuration=160\r\n");
      account.ep.agent.sendInDialog(leg, "INFO", tx);
    }
  }

  public void sendRequest(CallSendRequestParam prm) throws Exception {
    checkLeg("Call::sendRequest()");
    account.ep.agent.sendInDialog(leg, prm.getMethod(), prm.getTxOption());
  }

  private void checkLeg(String title) throws Exception {
    if (leg == null) {
      throw Endpoint.error(title, 70004, "Invalid call id (PJ_EINVAL)");
    }
  }

  public int getId() {
    return leg == null ? -1 : leg.id;
  }

  public boolean isActive() {
    return leg != null && leg.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
  }

  /** The call's state; after it ended, the last state seen (DISCONNECTED). */
  public CallInfo getInfo() throws Exception {
    if (leg != null) {
      lastInfo = leg.info();
    }
    if (lastInfo == null) {
      throw Endpoint.error("Call::getInfo()", 70004, "Invalid call id (PJ_EINVAL)");
    }
    return lastInfo;
  }

  public synchronized void delete() {
  }

  public void onCallState(OnCallStateParam prm) {
  }

  public void onCallMediaState(OnCallMediaStateParam prm) {
  }

  public void onCallTsxState(OnCallTsxStateParam prm) {
  }
}
