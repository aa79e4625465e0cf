/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a remote party of an account; here used to send instant messages (SIP MESSAGE, out of dialog). */
package org.pjsip.pjsua2;

public class Buddy {
  private Account account;
  private BuddyConfig config;

  public void create(Account acc, BuddyConfig cfg) throws Exception {
    if (acc == null || !acc.isValid()) {
      throw Endpoint.error("Buddy::create()", 70004, "Invalid account (PJ_EINVAL)");
    }
    if (SipAgent.userOf(cfg.getUri()) == null) {
      throw Endpoint.error("Buddy::create()", 171039, "Invalid URI (PJSIP_EINVALIDURI)");
    }
    account = acc;
    config = cfg;
  }

  public boolean isValid() {
    return account != null;
  }

  public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
    if (account == null || !account.isValid()) {
      throw Endpoint.error("Buddy::sendInstantMessage()", 70004, "Invalid buddy (PJ_EINVAL)");
    }
    account.ep.agent.sendMessage(account, config.getUri(), prm);
  }

  public synchronized void delete() {
    account = null;
  }
}
