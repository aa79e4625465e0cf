/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a SIP account: create registers it with its registrar (digest credentials from the config), setRegistration renews or ends the registration, and the callbacks report registration, incoming calls and instant messages. */
package org.pjsip.pjsua2;

import java.util.concurrent.atomic.AtomicInteger;

public class Account {
  private static final AtomicInteger nextId = new AtomicInteger();

  Endpoint ep;
  AccountConfig config;
  String user;
  int id = -1;
  boolean valid;
  // registration state, kept by SipAgent
  final String regCallId = java.util.UUID.randomUUID().toString();
  long regCSeq;
  boolean regActive;
  int regStatus;
  String regStatusText = "";
  long regExpires;
  java.util.concurrent.ScheduledFuture<?> refresh;
  javax.sip.header.WWWAuthenticateHeader regChallenge;
  int regNonceCount;

  public void create(AccountConfig cfg) throws Exception {
    create(cfg, false);
  }

  public void create(AccountConfig cfg, boolean makeDefault) throws Exception {
    Endpoint endpoint = Endpoint.instance();
    if (endpoint.agent == null) {
      throw Endpoint.error("Account::create()", 171039, "No suitable transport (PJSIP_ENOTRANSPORT)");
    }
    user = SipAgent.userOf(cfg.getIdUri());
    if (user == null) {
      throw Endpoint.error("Account::create()", 171039, "Invalid URI (PJSIP_EINVALIDURI)");
    }
    ep = endpoint;
    config = cfg;
    id = nextId.getAndIncrement();
    valid = true;
    ep.accounts.put(id, this);
    if (!cfg.getRegConfig().getRegistrarUri().isEmpty() && cfg.getRegConfig().getRegisterOnAdd()) {
      ep.agent.register(this, cfg.getRegConfig().getTimeoutSec());
    }
  }

  public void setRegistration(boolean renew) throws Exception {
    if (!valid) {
      throw Endpoint.error("Account::setRegistration()", 70004, "Invalid account (PJ_EINVAL)");
    }
    if (config.getRegConfig().getRegistrarUri().isEmpty()) {
      throw Endpoint.error("Account::setRegistration()", 70013, "Invalid operation (PJ_EINVALIDOP)");
    }
    ep.agent.register(this, renew ? config.getRegConfig().getTimeoutSec() : 0);
  }

  public boolean isValid() {
    return valid;
  }

  public int getId() {
    return id;
  }

  public AccountInfo getInfo() throws Exception {
    if (!valid) {
      throw Endpoint.error("Account::getInfo()", 70004, "Invalid account (PJ_EINVAL)");
    }
    AccountInfo info = new AccountInfo();
    info.id = id;
    info.uri = config.getIdUri();
    info.regIsActive = regActive;
    info.regStatus = regStatus == 0 ? null : pjsip_status_code.swigToEnum(regStatus);
    info.regStatusText = regStatusText;
    info.regExpiresSec = regExpires;
    return info;
  }

  /** Ends the account; an active registration is removed first. */
  public synchronized void delete() {
    if (!valid) {
      return;
    }
    if (refresh != null) {
      refresh.cancel(false);
    }
    if (regActive && ep.agent != null) {
      try {
        ep.agent.register(this, 0);
      } catch (Exception e) {
        ep.log(3, "unregister on delete: " + e.getMessage());
      }
    }
    valid = false;
    ep.accounts.remove(id);
  }

  public void onRegState(OnRegStateParam prm) {
  }

  public void onIncomingCall(OnIncomingCallParam prm) {
  }

  public void onInstantMessage(OnInstantMessageParam prm) {
  }

  public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
  }
}
