/*
 * Supplies NewPocViewHandleManager with its SipContext by copying the provider's value into the
 * instance's sipContext field. injectMembers rejects a null instance with a NullPointerException,
 * while the static injectSipContext does the same assignment without a null check.
 */
package cn.velvirio.sc_uni_app.service;

import cn.jaldevel.sc_sip.SipContext;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewPocViewHandleManager_MembersInjector implements MembersInjector<NewPocViewHandleManager> {
  private final Provider<SipContext> sipContextProvider;

  public NewPocViewHandleManager_MembersInjector(Provider<SipContext> sipContextProvider) {
    this.sipContextProvider = sipContextProvider;
  }

  public static MembersInjector<NewPocViewHandleManager> create(
      Provider<SipContext> sipContextProvider) {
    return new NewPocViewHandleManager_MembersInjector(sipContextProvider);
  }

  @Override
  public void injectMembers(NewPocViewHandleManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again instead of caching an earlier value.
    instance.sipContext = sipContextProvider.get();
  }

  public static void injectSipContext(NewPocViewHandleManager instance,
      Provider<SipContext> sipContextProvider) {
    instance.sipContext = sipContextProvider.get();
  }
}
