/* Stand-in for the native SIP library libsc_sip.so that cn.jaldevel.sc_sip.app.SipApp loads (not
 * available): the SIP work is done in Java by the pjsua2 stand-in (stubs/org/pjsip/pjsua2), so this
 * library only has to load. Built by build.sh; tests run with java.library.path pointing at it. */
int sc_sip_stand_in = 1;
