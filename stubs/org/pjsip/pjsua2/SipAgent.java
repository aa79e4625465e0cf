/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): the SIP user
 * agent behind Endpoint, on the served JAIN-SIP stack. It sends REGISTER (digest), INVITE/ACK/BYE/CANCEL,
 * in-dialog INFO/REFER/MESSAGE and out-of-dialog MESSAGE, answers incoming requests, and keeps the call
 * (INVITE session) states. All requests go through the account's outbound proxy (a loose Route). Every
 * message passes as raw text through Endpoint.onWillSendMsg / onReceivedMsg, which may rewrite it. */
package org.pjsip.pjsua2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionAlreadyExistsException;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.UserAgentHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

final class SipAgent implements SipListener {

  private static final AtomicInteger nextCallId = new AtomicInteger();
  private static final AtomicInteger nextMediaPort = new AtomicInteger(4000);

  private final Endpoint ep;
  private final String host;
  private final int port;
  private final String userAgent;
  private final SipStack stack;
  private final SipProvider provider;
  private final AddressFactory af;
  private final HeaderFactory hf;
  private final MessageFactory mf;
  private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "pjsua2-timer");
    t.setDaemon(true);
    return t;
  });

  /** One INVITE session (pjsua call). */
  static final class Leg {
    int id;
    Account account;
    Call call;
    pjsip_role_e role;
    String callId;
    String localTag = tag();
    String remoteTag;
    String localUri;
    String remoteUri;
    String remoteTarget;
    long localCSeq;
    long inviteCSeq;
    pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    int lastStatus;
    String lastReason = "";
    boolean provisionalSeen;
    ClientTransaction inviteCt;
    ServerTransaction inviteSt;
    Request inviteRequest;
    Request ack;
    String localSdp;
    String remoteSdp;
    boolean mediaReported;

    CallInfo info() {
      CallInfo info = new CallInfo();
      info.id = id;
      info.role = role;
      info.localUri = localUri;
      info.localContact = "";
      info.remoteUri = remoteUri == null ? "" : remoteUri;
      info.remoteContact = remoteTarget == null ? "" : "<" + remoteTarget + ">";
      info.callIdString = callId;
      info.state = state;
      info.stateText = state.name().substring("PJSIP_INV_STATE_".length());
      info.lastStatusCode = lastStatus == 0 ? null : pjsip_status_code.swigToEnum(lastStatus);
      info.lastReason = lastReason;
      return info;
    }
  }

  /** What a client transaction reports to. */
  private interface Handler {
    void onResponse(Response response, SipRxData rdata, ClientTransaction ct) throws Exception;

    void onTimeout();
  }

  SipAgent(Endpoint ep, String host, int port, String userAgent) throws Exception {
    this.ep = ep;
    this.host = host;
    this.port = port;
    this.userAgent = userAgent;
    SipFactory factory = SipFactory.getInstance();
    factory.setPathName("gov.nist");
    Properties p = new Properties();
    p.setProperty("javax.sip.STACK_NAME", "pjsua2-" + host + "-" + port + "-" + UUID.randomUUID());
    p.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
    p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
    try {
      stack = factory.createSipStack(p);
      af = factory.createAddressFactory();
      hf = factory.createHeaderFactory();
      mf = factory.createMessageFactory();
      ListeningPoint lp = stack.createListeningPoint(host, port, ListeningPoint.UDP);
      provider = stack.createSipProvider(lp);
      provider.addSipListener(this);
      stack.start();
    } catch (Exception e) {
      timer.shutdownNow();
      throw Endpoint.error("Endpoint::transportCreate()", 120098, "Unable to bind " + host + ":" + port + " (" + e.getMessage() + ")");
    }
  }

  void stop() {
    timer.shutdownNow();
    stack.stop();
  }

  // ---------------------------------------------------------------- helpers

  static String tag() {
    return Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 10);
  }

  private static String branch() {
    return "z9hG4bK" + UUID.randomUUID().toString().replace("-", "");
  }

  /** The user part of a SIP URI ("sip:1001@host", "<sip:1001@host>", "Name <sip:...>"), or null. */
  static String userOf(String uri) {
    if (uri == null) {
      return null;
    }
    String s = uri.trim();
    int lt = s.indexOf('<');
    if (lt >= 0) {
      int gt = s.indexOf('>', lt);
      s = gt > lt ? s.substring(lt + 1, gt) : s.substring(lt + 1);
    }
    if (!s.startsWith("sip:") && !s.startsWith("sips:")) {
      return null;
    }
    s = s.substring(s.indexOf(':') + 1);
    int at = s.indexOf('@');
    if (at <= 0) {
      return null;
    }
    return s.substring(0, at);
  }

  private static String stripBrackets(String uri) {
    String s = uri.trim();
    int lt = s.indexOf('<');
    if (lt >= 0) {
      int gt = s.indexOf('>', lt);
      return gt > lt ? s.substring(lt + 1, gt) : s.substring(lt + 1);
    }
    return s;
  }

  static String md5(String s) {
    try {
      byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : d) {
        sb.append(String.format(Locale.US, "%02x", b));
      }
      return sb.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Parses raw SIP text; headers the parser cannot read are kept as they are. The stack's parser
   * is reached through the message factory's class loader, so the messages it makes are of the
   * same classes as the stack's (the JAIN-SIP API loads the implementation by name).
   */
  private Message parse(String text) throws ParseException {
    try {
      ClassLoader cl = mf.getClass().getClassLoader();
      Class<?> listenerType = Class.forName("gov.nist.javax.sip.parser.ParseExceptionListener", true, cl);
      Object listener = Proxy.newProxyInstance(cl, new Class<?>[] {listenerType}, (proxy, method, args) -> {
        if ("handleException".equals(method.getName())) {
          String line = (String) args[3];
          int colon = line.indexOf(':');
          if (colon > 0) {
            ((Message) args[1]).addHeader(verbatim(cl, line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
          }
          return null;
        }
        return "hashCode".equals(method.getName()) ? System.identityHashCode(proxy)
            : "equals".equals(method.getName()) ? (Object) (proxy == args[0]) : "ParseExceptionListener";
      });
      Object parser = Class.forName("gov.nist.javax.sip.parser.StringMsgParser", true, cl).getConstructor().newInstance();
      Method parse = parser.getClass().getMethod("parseSIPMessage", byte[].class, boolean.class, boolean.class, listenerType);
      return (Message) parse.invoke(parser, text.getBytes(StandardCharsets.UTF_8), true, false, listener);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof ParseException) {
        throw (ParseException) e.getCause();
      }
      throw new IllegalStateException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * A header sent exactly as written, for values the stack's grammar does not know (a JSON or
   * name=value Call-Info, say): the stack's extension header class, which keeps the raw value.
   */
  static Header verbatim(ClassLoader cl, String name, String value) throws ReflectiveOperationException {
    Object header = Class.forName("gov.nist.javax.sip.header.ExtensionHeaderImpl", true, cl)
        .getConstructor(String.class).newInstance(name);
    header.getClass().getMethod("setValue", String.class).invoke(header, value);
    return (Header) header;
  }

  private SipRxData rdata(Message message, String text) {
    String info;
    if (message instanceof Request) {
      info = "Request msg " + ((Request) message).getMethod();
    } else {
      Response r = (Response) message;
      info = "Response msg " + r.getStatusCode() + "/" + ((CSeqHeader) r.getHeader(CSeqHeader.NAME)).getMethod();
    }
    return new SipRxData(text, info, "");
  }

  private Address address(String uri) throws ParseException {
    return af.createAddress(stripBrackets(uri));
  }

  private ContactHeader contact(String user) throws ParseException {
    SipURI uri = af.createSipURI(user, host);
    uri.setPort(port);
    return hf.createContactHeader(af.createAddress(uri));
  }

  private void addHeader(Message message, String name, String value) throws ParseException {
    try {
      message.addHeader(hf.createHeader(name, value));
    } catch (ParseException e) {
      // values the stack's grammar does not know (e.g. a JSON Call-Info) go on the wire as written
      try {
        message.addHeader(verbatim(mf.getClass().getClassLoader(), name, value));
      } catch (ReflectiveOperationException re) {
        throw new IllegalStateException(re);
      }
    }
  }

  private void setBody(Message message, String contentType, String body) throws ParseException {
    if (contentType == null || contentType.isEmpty() || body == null) {
      return;
    }
    String[] parts = contentType.split("/", 2);
    ContentTypeHeader ct = hf.createContentTypeHeader(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "plain");
    message.setContent(body, ct);
  }

  /** A new request of the account, sent through its outbound proxy when one is set. */
  private Request newRequest(Account account, String method, String requestUri, String fromUri, String fromTag,
      String toUri, String toTag, String callId, long cseq) throws Exception {
    URI ruri = af.createURI(stripBrackets(requestUri));
    FromHeader from = hf.createFromHeader(address(fromUri), fromTag);
    ToHeader to = hf.createToHeader(address(toUri), toTag);
    List<ViaHeader> vias = new ArrayList<>();
    vias.add(hf.createViaHeader(host, port, ListeningPoint.UDP, branch()));
    CallIdHeader cid = hf.createCallIdHeader(callId);
    CSeqHeader cs = hf.createCSeqHeader(cseq, method);
    MaxForwardsHeader mfw = hf.createMaxForwardsHeader(70);
    Request req = mf.createRequest(ruri, method, cid, cs, from, to, vias, mfw);
    StringVector proxies = account.config.getSipConfig().getProxies();
    if (!proxies.isEmpty()) {
      String proxy = stripBrackets(proxies.get(0));
      if (proxy.contains(";transport=tls")) {
        throw Endpoint.error("Call", 171060, "Unsupported transport (PJSIP_EUNSUPTRANSPORT)");
      }
      SipURI route = (SipURI) af.createURI(proxy.replace(";hide", ""));
      route.setLrParam();
      req.addHeader(hf.createRouteHeader(af.createAddress(route)));
    }
    if (userAgent != null && !userAgent.isEmpty()) {
      List<String> product = new ArrayList<>();
      product.add(userAgent);
      UserAgentHeader ua = hf.createUserAgentHeader(product);
      req.addHeader(ua);
    }
    return req;
  }

  private Request hookOut(Request req) throws ParseException {
    String text = req.toString();
    String out = willSend(text);
    return out.equals(text) ? req : (Request) parse(out);
  }

  private Response hookOut(Response resp) throws ParseException {
    String text = resp.toString();
    String out = willSend(text);
    return out.equals(text) ? resp : (Response) parse(out);
  }

  private String willSend(String text) {
    OnWillSendMsgParam prm = new OnWillSendMsgParam();
    prm.setMsg(text);
    try {
      ep.onWillSendMsg(prm);
    } catch (RuntimeException e) {
      ep.log(2, "onWillSendMsg: " + e);
    }
    String out = prm.getMsg();
    prm.delete();
    if (out == null || out.isEmpty()) {
      out = text;
    }
    ep.log(4, "TX " + out.length() + " bytes:\n" + out);
    return out;
  }

  private String received(String text) {
    OnReceivedMsgParam prm = new OnReceivedMsgParam();
    prm.setMsg(text);
    try {
      ep.onReceivedMsg(prm);
    } catch (RuntimeException e) {
      ep.log(2, "onReceivedMsg: " + e);
    }
    String in = prm.getMsg();
    prm.delete();
    ep.log(4, "RX " + text.length() + " bytes:\n" + text);
    return in == null || in.isEmpty() ? text : in;
  }

  private ClientTransaction send(Request req, Handler handler) throws Exception {
    Request out = hookOut(req);
    ClientTransaction ct = provider.getNewClientTransaction(out);
    ct.setApplicationData(handler);
    ct.sendRequest();
    return ct;
  }

  private void respond(ServerTransaction st, Request req, int code, String reason, Leg leg, String sdp) {
    try {
      Response resp = mf.createResponse(code, req);
      if (reason != null && !reason.isEmpty()) {
        resp.setReasonPhrase(reason);
      }
      if (leg != null && code > 100) {
        ((ToHeader) resp.getHeader(ToHeader.NAME)).setTag(leg.localTag);
        if (code < 300) {
          resp.addHeader(contact(leg.account.user));
        }
      }
      if (sdp != null) {
        setBody(resp, "application/sdp", sdp);
      }
      Response out = hookOut(resp);
      if (st != null) {
        st.sendResponse(out);
      } else {
        provider.sendResponse(out);
      }
    } catch (Exception e) {
      ep.log(2, "respond " + code + ": " + e);
    }
  }

  // ---------------------------------------------------------------- digest

  private Request authorize(Request sent, Response challenge, Account account) throws Exception {
    boolean proxy = challenge.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
    WWWAuthenticateHeader ch = (WWWAuthenticateHeader) challenge.getHeader(
        proxy ? "Proxy-Authenticate" : WWWAuthenticateHeader.NAME);
    if (ch == null || credentialFor(account, ch) == null) {
      return null;
    }
    Request req = (Request) sent.clone();
    CSeqHeader cseq = (CSeqHeader) req.getHeader(CSeqHeader.NAME);
    cseq.setSeqNumber(cseq.getSeqNumber() + 1);
    ((ViaHeader) req.getHeader(ViaHeader.NAME)).setBranch(branch());
    if (Request.REGISTER.equals(req.getMethod())) {
      // like the library, the registration keeps the challenge and answers it again on refresh
      account.regChallenge = ch;
      account.regNonceCount = 0;
    }
    addAuthorization(req, ch, credentialFor(account, ch), proxy, 1);
    return req;
  }

  private static AuthCredInfo credentialFor(Account account, WWWAuthenticateHeader ch) {
    for (AuthCredInfo c : account.config.getSipConfig().getAuthCreds()) {
      if ("*".equals(c.getRealm()) || c.getRealm().equals(ch.getRealm())) {
        return c;
      }
    }
    return null;
  }

  private void addAuthorization(Request req, WWWAuthenticateHeader ch, AuthCredInfo cred, boolean proxy, int nonceCount)
      throws Exception {
    String uri = req.getRequestURI().toString();
    String ha1 = cred.getDataType() == 0 ? md5(cred.getUsername() + ":" + ch.getRealm() + ":" + cred.getData()) : cred.getData();
    String ha2 = md5(req.getMethod() + ":" + uri);
    AuthorizationHeader auth = proxy ? hf.createProxyAuthorizationHeader("Digest") : hf.createAuthorizationHeader("Digest");
    auth.setUsername(cred.getUsername());
    auth.setRealm(ch.getRealm());
    auth.setNonce(ch.getNonce());
    auth.setURI(req.getRequestURI());
    auth.setAlgorithm("MD5");
    if (ch.getOpaque() != null) {
      auth.setOpaque(ch.getOpaque());
    }
    String qop = ch.getQop();
    if (qop != null && qop.contains("auth")) {
      String cnonce = tag();
      String nc = String.format(Locale.US, "%08x", nonceCount);
      auth.setQop("auth");
      auth.setCNonce(cnonce);
      auth.setNonceCount(nonceCount);
      auth.setResponse(md5(ha1 + ":" + ch.getNonce() + ":" + nc + ":" + cnonce + ":auth:" + ha2));
    } else {
      auth.setResponse(md5(ha1 + ":" + ch.getNonce() + ":" + ha2));
    }
    req.removeHeader(auth.getName());
    req.addHeader(auth);
  }

  private static boolean isChallenge(Response r) {
    return r.getStatusCode() == Response.UNAUTHORIZED || r.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
  }

  // ---------------------------------------------------------------- registration

  void register(Account account, long expires) throws Exception {
    AccountRegConfig rc = account.config.getRegConfig();
    String idUri = account.config.getIdUri();
    Request req = newRequest(account, Request.REGISTER, rc.getRegistrarUri(), idUri, tag(), idUri, null,
        account.regCallId, ++account.regCSeq);
    req.addHeader(contact(account.user));
    req.addHeader(hf.createExpiresHeader((int) expires));
    if (account.regChallenge != null && credentialFor(account, account.regChallenge) != null) {
      addAuthorization(req, account.regChallenge, credentialFor(account, account.regChallenge), false,
          ++account.regNonceCount + 1);
    }
    if (account.refresh != null) {
      account.refresh.cancel(false);
      account.refresh = null;
    }
    send(req, new Handler() {
      int challenges;

      @Override
      public void onResponse(Response r, SipRxData rdata, ClientTransaction ct) throws Exception {
        int code = r.getStatusCode();
        if (code < 200) {
          return;
        }
        account.regCSeq = ((CSeqHeader) r.getHeader(CSeqHeader.NAME)).getSeqNumber();
        if (isChallenge(r) && challenges++ < 2) {
          Request again = authorize(ct.getRequest(), r, account);
          if (again != null) {
            account.regCSeq = ((CSeqHeader) again.getHeader(CSeqHeader.NAME)).getSeqNumber();
            ClientTransaction next = provider.getNewClientTransaction(hookOut(again));
            next.setApplicationData(this);
            next.sendRequest();
            return;
          }
        }
        long granted = 0;
        if (code / 100 == 2 && expires > 0) {
          granted = expires;
          ExpiresHeader eh = (ExpiresHeader) r.getHeader(ExpiresHeader.NAME);
          if (eh != null) {
            granted = eh.getExpires();
          }
          ListIterator<?> it = r.getHeaders(ContactHeader.NAME);
          while (it.hasNext()) {
            ContactHeader c = (ContactHeader) it.next();
            if (account.user.equals(userOf(c.getAddress().getURI().toString())) && c.getExpires() >= 0) {
              granted = c.getExpires();
            }
          }
        }
        finishRegistration(account, code, r.getReasonPhrase(), granted, rdata);
      }

      @Override
      public void onTimeout() {
        finishRegistration(account, 408, "Request Timeout", 0, null);
      }
    });
  }

  private void finishRegistration(Account account, int code, String reason, long granted, SipRxData rdata) {
    account.regStatus = code;
    account.regStatusText = reason;
    account.regActive = code / 100 == 2 && granted > 0;
    account.regExpires = account.regActive ? granted : 0;
    if (account.regActive && account.isValid()) {
      long delay = Math.max(1, granted - account.config.getRegConfig().getDelayBeforeRefreshSec());
      account.refresh = timer.schedule(() -> {
        try {
          if (account.isValid()) {
            register(account, account.config.getRegConfig().getTimeoutSec());
          }
        } catch (Exception e) {
          ep.log(2, "registration refresh: " + e);
        }
      }, delay, TimeUnit.SECONDS);
    }
    account.onRegState(new OnRegStateParam(code, reason, account.regExpires, rdata));
  }

  // ---------------------------------------------------------------- calls

  private String sdp(Leg leg, List<CodecInfo> codecs) {
    int mediaPort = nextMediaPort.getAndAdd(2);
    long session = System.currentTimeMillis() / 1000;
    StringBuilder pts = new StringBuilder();
    StringBuilder maps = new StringBuilder();
    for (CodecInfo c : codecs) {
      pts.append(' ').append(c.payloadType);
      maps.append("a=rtpmap:").append(c.payloadType).append(' ').append(c.rtpmap()).append("\r\n");
    }
    return "v=0\r\n"
        + "o=- " + session + " " + (session + 1) + " IN IP4 " + host + "\r\n"
        + "s=pjmedia\r\n"
        + "c=IN IP4 " + host + "\r\n"
        + "t=0 0\r\n"
        + "m=audio " + mediaPort + " RTP/AVP" + pts + " 101\r\n"
        + maps
        + "a=rtpmap:101 telephone-event/8000\r\n"
        + "a=fmtp:101 0-16\r\n"
        + "a=sendrecv\r\n";
  }

  /** The local codecs the offer also has, in offer order; empty when there is no audio in common. */
  private List<CodecInfo> answerCodecs(String offer) {
    List<CodecInfo> result = new ArrayList<>();
    if (offer == null) {
      return ep.enabledCodecs();
    }
    String mline = null;
    for (String line : offer.split("\r?\n")) {
      if (line.startsWith("m=audio")) {
        mline = line;
      }
    }
    if (mline == null) {
      return result;
    }
    String[] f = mline.trim().split(" ");
    for (int i = 3; i < f.length; i++) {
      for (CodecInfo c : ep.enabledCodecs()) {
        String map = rtpmapOf(offer, f[i]);
        boolean same = map != null ? map.toLowerCase().startsWith(c.rtpmap().toLowerCase().split("/")[0] + "/")
            : f[i].equals(String.valueOf(c.payloadType)) && c.payloadType < 96;
        if (same && !result.contains(c)) {
          result.add(c);
        }
      }
    }
    return result;
  }

  private static String rtpmapOf(String sdp, String pt) {
    for (String line : sdp.split("\r?\n")) {
      if (line.startsWith("a=rtpmap:" + pt + " ")) {
        return line.substring(("a=rtpmap:" + pt + " ").length()).trim();
      }
    }
    return null;
  }

  private static String body(Message m) {
    byte[] raw = m.getRawContent();
    return raw == null ? null : new String(raw, StandardCharsets.UTF_8);
  }

  private void setState(Leg leg, pjsip_inv_state state, int code, String reason, SipRxData rdata, String method) {
    synchronized (leg) {
      if (leg.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED || leg.state == state) {
        return;
      }
      leg.state = state;
      if (code > 0) {
        leg.lastStatus = code;
        leg.lastReason = reason == null ? "" : reason;
      }
    }
    if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
      ep.calls.remove(leg.id);
    }
    Call call = leg.call;
    if (call != null) {
      SipTransaction tsx = new SipTransaction(leg.role, method, code, reason);
      call.onCallState(new OnCallStateParam(new SipEvent(new TsxStateEvent(tsx, new TsxStateEventSrc(rdata)))));
      if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && !leg.mediaReported) {
        leg.mediaReported = true;
        call.onCallMediaState(new OnCallMediaStateParam());
      }
    }
  }

  private void tsxState(Leg leg, pjsip_role_e role, String method, int code, String reason, SipRxData rdata) {
    Call call = leg.call;
    if (call != null) {
      SipTransaction tsx = new SipTransaction(role, method, code, reason);
      call.onCallTsxState(new OnCallTsxStateParam(new SipEvent(new TsxStateEvent(tsx, new TsxStateEventSrc(rdata)))));
    }
  }

  Leg invite(Call call, String dst, CallOpParam prm) throws Exception {
    Account account = call.account;
    List<CodecInfo> codecs = ep.enabledCodecs();
    if (codecs.isEmpty()) {
      throw Endpoint.error("Call::makeCall()", 220048, "No suitable codec (PJMEDIA_CODEC_EUNSUP)");
    }
    Leg leg = new Leg();
    leg.id = nextCallId.getAndIncrement();
    leg.account = account;
    leg.call = call;
    leg.role = pjsip_role_e.PJSIP_ROLE_UAC;
    leg.callId = UUID.randomUUID().toString();
    leg.localUri = account.config.getIdUri();
    leg.remoteUri = stripBrackets(dst);
    leg.localCSeq = 1;
    leg.inviteCSeq = 1;
    Request req = newRequest(account, Request.INVITE, dst, leg.localUri, leg.localTag, dst, null, leg.callId, 1);
    req.addHeader(contact(account.user));
    for (SipHeader h : prm.getTxOption().getHeaders()) {
      addHeader(req, h.getHName(), h.getHValue());
    }
    leg.localSdp = sdp(leg, codecs);
    setBody(req, "application/sdp", leg.localSdp);
    ep.calls.put(leg.id, leg);
    call.leg = leg;
    setState(leg, pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0, null, null, Request.INVITE);
    leg.inviteCt = send(req, inviteHandler(leg));
    leg.inviteRequest = leg.inviteCt.getRequest();
    return leg;
  }

  private Handler inviteHandler(Leg leg) {
    return new Handler() {
      int challenges;

      @Override
      public void onResponse(Response r, SipRxData rdata, ClientTransaction ct) throws Exception {
        int code = r.getStatusCode();
        if (code == 100) {
          return;
        }
        if (code < 200) {
          leg.provisionalSeen = true;
          String toTag = ((ToHeader) r.getHeader(ToHeader.NAME)).getTag();
          if (toTag != null) {
            leg.remoteTag = toTag;
          }
          setState(leg, pjsip_inv_state.PJSIP_INV_STATE_EARLY, code, r.getReasonPhrase(), rdata, Request.INVITE);
          return;
        }
        if (code < 300) {
          leg.remoteTag = ((ToHeader) r.getHeader(ToHeader.NAME)).getTag();
          ContactHeader c = (ContactHeader) r.getHeader(ContactHeader.NAME);
          leg.remoteTarget = c != null ? c.getAddress().getURI().toString() : leg.remoteUri;
          leg.remoteSdp = body(r);
          setState(leg, pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, code, r.getReasonPhrase(), rdata, Request.INVITE);
          sendAck(leg);
          setState(leg, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, code, r.getReasonPhrase(), rdata, Request.INVITE);
          return;
        }
        if (isChallenge(r) && challenges++ < 2 && leg.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
          Request again = authorize(ct.getRequest(), r, leg.account);
          if (again != null) {
            leg.inviteCSeq = ((CSeqHeader) again.getHeader(CSeqHeader.NAME)).getSeqNumber();
            leg.localCSeq = leg.inviteCSeq;
            ClientTransaction next = provider.getNewClientTransaction(hookOut(again));
            next.setApplicationData(this);
            leg.inviteCt = next;
            next.sendRequest();
            return;
          }
        }
        setState(leg, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code, r.getReasonPhrase(), rdata, Request.INVITE);
      }

      @Override
      public void onTimeout() {
        setState(leg, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 408, "Request Timeout", null, Request.INVITE);
      }
    };
  }

  private void sendAck(Leg leg) throws Exception {
    Request ack = newRequest(leg.account, Request.ACK, leg.remoteTarget, leg.localUri, leg.localTag, leg.remoteUri,
        leg.remoteTag, leg.callId, leg.inviteCSeq);
    leg.ack = hookOut(ack);
    provider.sendRequest(leg.ack);
  }

  void answer(Leg leg, int code, String reason) throws Exception {
    if (leg.role != pjsip_role_e.PJSIP_ROLE_UAS || (leg.state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING
        && leg.state != pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
      throw Endpoint.error("Call::answer()", 70013, "Invalid operation (PJ_EINVALIDOP)");
    }
    if (code < 200) {
      respond(leg.inviteSt, leg.inviteRequest, code, reason, leg, null);
      setState(leg, pjsip_inv_state.PJSIP_INV_STATE_EARLY, code, reason, null, Request.INVITE);
    } else if (code < 300) {
      List<CodecInfo> codecs = answerCodecs(leg.remoteSdp);
      leg.localSdp = sdp(leg, codecs);
      respond(leg.inviteSt, leg.inviteRequest, code, reason, leg, leg.localSdp);
      setState(leg, pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, code, reason, null, Request.INVITE);
    } else {
      respond(leg.inviteSt, leg.inviteRequest, code, reason, leg, null);
      setState(leg, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code, reason, null, Request.INVITE);
    }
  }

  void hangup(Leg leg, int code, String reason) throws Exception {
    pjsip_inv_state state = leg.state;
    if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED || state == pjsip_inv_state.PJSIP_INV_STATE_NULL) {
      throw Endpoint.error("Call::hangup()", 171140, "INVITE session already terminated (PJSIP_ESESSIONTERMINATED)");
    }
    if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
      Request bye = inDialog(leg, Request.BYE);
      send(bye, new Handler() {
        @Override
        public void onResponse(Response r, SipRxData rdata, ClientTransaction ct) {
        }

        @Override
        public void onTimeout() {
        }
      });
      setState(leg, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 200, "Normal call clearing", null, Request.BYE);
    } else if (leg.role == pjsip_role_e.PJSIP_ROLE_UAC) {
      Request cancel = leg.inviteCt.createCancel();
      ClientTransaction ct = provider.getNewClientTransaction(hookOut(cancel));
      ct.setApplicationData(new Handler() {
        @Override
        public void onResponse(Response r, SipRxData rdata, ClientTransaction t) {
        }

        @Override
        public void onTimeout() {
          setState(leg, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 487, "Request Terminated", null, Request.CANCEL);
        }
      });
      ct.sendRequest();
    } else {
      int c = code >= 300 ? code : 603;
      respond(leg.inviteSt, leg.inviteRequest, c, reason, leg, null);
      setState(leg, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, c, reason, null, Request.INVITE);
    }
  }

  private Request inDialog(Leg leg, String method) throws Exception {
    String target = leg.remoteTarget != null ? leg.remoteTarget : leg.remoteUri;
    Request req = newRequest(leg.account, method, target, leg.localUri, leg.localTag, leg.remoteUri, leg.remoteTag,
        leg.callId, ++leg.localCSeq);
    req.addHeader(contact(leg.account.user));
    return req;
  }

  void sendInDialog(Leg leg, String method, SipTxOption tx) throws Exception {
    if (leg.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && leg.state != pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
      throw Endpoint.error("Call::sendRequest()", 70013, "Invalid operation (PJ_EINVALIDOP)");
    }
    Request req = inDialog(leg, method);
    for (SipHeader h : tx.getHeaders()) {
      addHeader(req, h.getHName(), h.getHValue());
    }
    setBody(req, tx.getContentType(), tx.getMsgBody());
    send(req, new Handler() {
      @Override
      public void onResponse(Response r, SipRxData rdata, ClientTransaction ct) {
        if (r.getStatusCode() >= 200) {
          tsxState(leg, pjsip_role_e.PJSIP_ROLE_UAC, method, r.getStatusCode(), r.getReasonPhrase(), rdata);
        }
      }

      @Override
      public void onTimeout() {
        tsxState(leg, pjsip_role_e.PJSIP_ROLE_UAC, method, 408, "Request Timeout", null);
      }
    });
  }

  // ---------------------------------------------------------------- instant messages

  void sendMessage(Account account, String to, SendInstantMessageParam prm) throws Exception {
    Request req = newRequest(account, Request.MESSAGE, to, account.config.getIdUri(), tag(), to, null,
        UUID.randomUUID().toString(), 1);
    for (SipHeader h : prm.getTxOption().getHeaders()) {
      addHeader(req, h.getHName(), h.getHValue());
    }
    setBody(req, prm.getContentType(), prm.getContent());
    send(req, new Handler() {
      int challenges;

      @Override
      public void onResponse(Response r, SipRxData rdata, ClientTransaction ct) throws Exception {
        if (r.getStatusCode() < 200) {
          return;
        }
        if (isChallenge(r) && challenges++ < 2) {
          Request again = authorize(ct.getRequest(), r, account);
          if (again != null) {
            ClientTransaction next = provider.getNewClientTransaction(hookOut(again));
            next.setApplicationData(this);
            next.sendRequest();
            return;
          }
        }
        account.onInstantMessageStatus(new OnInstantMessageStatusParam(stripBrackets(to), r.getStatusCode(),
            r.getReasonPhrase(), prm.getContent()));
      }

      @Override
      public void onTimeout() {
        account.onInstantMessageStatus(new OnInstantMessageStatusParam(stripBrackets(to), 408, "Request Timeout",
            prm.getContent()));
      }
    });
  }

  // ---------------------------------------------------------------- incoming

  private Leg findLeg(Message m, boolean localIsTo) {
    String callId = ((CallIdHeader) m.getHeader(CallIdHeader.NAME)).getCallId();
    String toTag = ((ToHeader) m.getHeader(ToHeader.NAME)).getTag();
    String fromTag = ((FromHeader) m.getHeader(FromHeader.NAME)).getTag();
    String local = localIsTo ? toTag : fromTag;
    String remote = localIsTo ? fromTag : toTag;
    for (Leg leg : ep.calls.values()) {
      if (leg.callId.equals(callId) && (leg.localTag.equals(local)
          || (local == null && leg.role == pjsip_role_e.PJSIP_ROLE_UAS && remote != null && remote.equals(leg.remoteTag)))) {
        return leg;
      }
    }
    return null;
  }

  @Override
  public void processRequest(RequestEvent event) {
    Request orig = event.getRequest();
    String method = orig.getMethod();
    String text = received(orig.toString());
    try {
      Request req = text.equals(orig.toString()) ? orig : (Request) parse(text);
      SipRxData rdata = rdata(req, text);
      ServerTransaction st = event.getServerTransaction();
      if (st == null && !Request.ACK.equals(method)) {
        try {
          st = provider.getNewServerTransaction(orig);
        } catch (TransactionAlreadyExistsException e) {
          return;
        }
      }
      String toTag = ((ToHeader) orig.getHeader(ToHeader.NAME)).getTag();
      switch (method) {
        case Request.INVITE:
          if (toTag == null) {
            incomingInvite(orig, req, st, rdata);
          } else {
            Leg leg = findLeg(orig, true);
            if (leg == null) {
              respond(st, orig, Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, null, null, null);
            } else {
              leg.remoteSdp = body(req);
              respond(st, orig, Response.OK, null, leg, leg.localSdp);
            }
          }
          break;
        case Request.ACK: {
          Leg leg = findLeg(orig, true);
          if (leg != null && leg.state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            setState(leg, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200, "OK", rdata, Request.ACK);
          }
          break;
        }
        case Request.CANCEL: {
          Leg leg = findLeg(orig, true);
          respond(st, orig, leg == null ? Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST : Response.OK, null, null, null);
          if (leg != null && (leg.state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING
              || leg.state == pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
            respond(leg.inviteSt, leg.inviteRequest, Response.REQUEST_TERMINATED, null, leg, null);
            setState(leg, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 487, "Request Terminated", rdata, Request.CANCEL);
          }
          break;
        }
        case Request.BYE: {
          Leg leg = findLeg(orig, true);
          respond(st, orig, leg == null ? Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST : Response.OK, null, null, null);
          if (leg != null) {
            setState(leg, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 200, "Normal call clearing", rdata, Request.BYE);
          }
          break;
        }
        case Request.MESSAGE:
          if (toTag != null) {
            inDialogRequest(orig, st, rdata);
          } else {
            incomingMessage(orig, req, st, rdata);
          }
          break;
        case Request.INFO:
        case Request.NOTIFY:
        case Request.UPDATE:
          inDialogRequest(orig, st, rdata);
          break;
        case Request.OPTIONS:
          respond(st, orig, Response.OK, null, null, null);
          break;
        default:
          respond(st, orig, Response.NOT_IMPLEMENTED, null, null, null);
      }
    } catch (Exception e) {
      ep.log(2, "processRequest " + method + ": " + e);
    }
  }

  private void inDialogRequest(Request orig, ServerTransaction st, SipRxData rdata) {
    Leg leg = findLeg(orig, true);
    if (leg == null) {
      respond(st, orig, Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, null, null, null);
      return;
    }
    respond(st, orig, Response.OK, null, null, null);
    tsxState(leg, pjsip_role_e.PJSIP_ROLE_UAS, orig.getMethod(), 200, "OK", rdata);
  }

  private void incomingInvite(Request orig, Request req, ServerTransaction st, SipRxData rdata) throws Exception {
    Account account = ep.accountForUser(userOf(req.getRequestURI().toString()));
    if (account == null) {
      respond(st, orig, Response.NOT_FOUND, null, null, null);
      return;
    }
    String offer = body(req);
    if (offer != null && answerCodecs(offer).isEmpty()) {
      respond(st, orig, Response.NOT_ACCEPTABLE_HERE, null, null, null);
      return;
    }
    Leg leg = new Leg();
    leg.id = nextCallId.getAndIncrement();
    leg.account = account;
    leg.role = pjsip_role_e.PJSIP_ROLE_UAS;
    leg.callId = ((CallIdHeader) req.getHeader(CallIdHeader.NAME)).getCallId();
    leg.remoteTag = ((FromHeader) req.getHeader(FromHeader.NAME)).getTag();
    leg.remoteUri = ((FromHeader) req.getHeader(FromHeader.NAME)).getAddress().getURI().toString();
    leg.localUri = ((ToHeader) req.getHeader(ToHeader.NAME)).getAddress().getURI().toString();
    ContactHeader c = (ContactHeader) req.getHeader(ContactHeader.NAME);
    leg.remoteTarget = c != null ? c.getAddress().getURI().toString() : leg.remoteUri;
    leg.inviteCSeq = ((CSeqHeader) req.getHeader(CSeqHeader.NAME)).getSeqNumber();
    leg.inviteSt = st;
    leg.inviteRequest = orig;
    leg.remoteSdp = offer;
    leg.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
    ep.calls.put(leg.id, leg);
    respond(st, orig, Response.TRYING, null, null, null);
    account.onIncomingCall(new OnIncomingCallParam(leg.id, rdata));
    if (leg.call == null) {
      // nobody took the call
      respond(st, orig, Response.TEMPORARILY_UNAVAILABLE, null, leg, null);
      leg.state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
      ep.calls.remove(leg.id);
    }
  }

  private void incomingMessage(Request orig, Request req, ServerTransaction st, SipRxData rdata) {
    Account account = ep.accountForUser(userOf(req.getRequestURI().toString()));
    if (account == null) {
      respond(st, orig, Response.NOT_FOUND, null, null, null);
      return;
    }
    respond(st, orig, Response.OK, null, null, null);
    ContentTypeHeader ct = (ContentTypeHeader) req.getHeader(ContentTypeHeader.NAME);
    String type = ct == null ? "text/plain" : ct.getContentType() + "/" + ct.getContentSubType();
    ContactHeader c = (ContactHeader) req.getHeader(ContactHeader.NAME);
    account.onInstantMessage(new OnInstantMessageParam(
        ((FromHeader) req.getHeader(FromHeader.NAME)).getAddress().toString(),
        ((ToHeader) req.getHeader(ToHeader.NAME)).getAddress().toString(),
        c == null ? "" : c.getAddress().toString(), type, body(req) == null ? "" : body(req), rdata));
  }

  @Override
  public void processResponse(ResponseEvent event) {
    Response orig = event.getResponse();
    String text = received(orig.toString());
    try {
      Response resp = text.equals(orig.toString()) ? orig : (Response) parse(text);
      ClientTransaction ct = event.getClientTransaction();
      if (ct == null) {
        // a retransmitted 2xx to an INVITE whose transaction ended: send the ACK again
        CSeqHeader cseq = (CSeqHeader) orig.getHeader(CSeqHeader.NAME);
        if (Request.INVITE.equals(cseq.getMethod()) && orig.getStatusCode() / 100 == 2) {
          Leg leg = findLeg(orig, false);
          if (leg != null && leg.ack != null) {
            provider.sendRequest(leg.ack);
          }
        }
        return;
      }
      Object handler = ct.getApplicationData();
      if (handler instanceof Handler) {
        ((Handler) handler).onResponse(resp, rdata(resp, text), ct);
      }
    } catch (Exception e) {
      ep.log(2, "processResponse: " + e);
    }
  }

  @Override
  public void processTimeout(TimeoutEvent event) {
    if (!event.isServerTransaction()) {
      Object handler = event.getClientTransaction().getApplicationData();
      if (handler instanceof Handler) {
        ((Handler) handler).onTimeout();
      }
    }
  }

  @Override
  public void processIOException(IOExceptionEvent event) {
    ep.log(2, "I/O error towards " + event.getHost() + ":" + event.getPort());
  }

  @Override
  public void processTransactionTerminated(TransactionTerminatedEvent event) {
  }

  @Override
  public void processDialogTerminated(DialogTerminatedEvent event) {
  }
}
