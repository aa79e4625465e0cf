/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): the library endpoint. The SIP work is done by a JAIN-SIP user agent (SipAgent) on the UDP transport; every message sent or received passes through onWillSendMsg/onReceivedMsg as raw text, which may rewrite it. Media streams are devices and stay plain: SDP is negotiated, no audio flows. */
package org.pjsip.pjsua2;

import java.io.FileWriter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Endpoint {
  private static volatile Endpoint instance;

  final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
  final Map<Integer, SipAgent.Leg> calls = new ConcurrentHashMap<>();
  private final Set<Long> registeredThreads = ConcurrentHashMap.newKeySet();
  private final CodecInfoVector codecs = new CodecInfoVector();
  private final AudDevManager audDevManager = new AudDevManager();
  private EpConfig config = new EpConfig();
  private boolean created;
  private int padFlag;
  private int opusClockRate = 48000;
  private int opusBitrate;
  private int nextTransportId;
  SipAgent agent;

  public Endpoint() {
    instance = this;
    codecs.add(new CodecInfo("opus/48000/2", 96, (short) 128));
    codecs.add(new CodecInfo("PCMA/8000/1", 8, (short) 128));
    codecs.add(new CodecInfo("PCMU/8000/1", 0, (short) 128));
    codecs.add(new CodecInfo("G722/16000/1", 9, (short) 128));
  }

  public static Endpoint instance() throws Exception {
    Endpoint ep = instance;
    if (ep == null) {
      throw error("Endpoint::instance()", 70004, "Library not initialized (PJSUA2_ENOTINIT)");
    }
    return ep;
  }

  static Exception error(String title, int code, String description) {
    return new Exception("Title:       " + title + "\nCode:        " + code + "\nDescription: " + description
        + "\nLocation:    pjsua2 stand-in");
  }

  public void libCreate() throws Exception {
    created = true;
  }

  public void libInit(EpConfig prmEpConfig) throws Exception {
    if (!created) {
      throw error("Endpoint::libInit()", 70004, "Library not created");
    }
    config = prmEpConfig;
  }

  /** UDP only; the transport binds to the configured address (loopback when none is given). */
  public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
    if (type != pjsip_transport_type_e.PJSIP_TRANSPORT_UDP) {
      throw error("Endpoint::transportCreate()", 171060, "Unsupported transport (PJSIP_EUNSUPTRANSPORT)");
    }
    if (agent != null) {
      throw error("Endpoint::transportCreate()", 120098, "Address already in use");
    }
    String host = cfg.getBoundAddress() == null || cfg.getBoundAddress().isEmpty() ? "127.0.0.1" : cfg.getBoundAddress();
    agent = new SipAgent(this, host, (int) cfg.getPort(), config.getUaConfig().getUserAgent());
    return nextTransportId++;
  }

  public void libStart() throws Exception {
    if (!created) {
      throw error("Endpoint::libStart()", 70004, "Library not created");
    }
  }

  public void libDestroy() throws Exception {
    hangupAllCalls();
    for (Account account : accounts.values()) {
      account.delete();
    }
    if (agent != null) {
      agent.stop();
      agent = null;
    }
    created = false;
    if (instance == this) {
      instance = null;
    }
  }

  public synchronized void delete() {
  }

  public void libRegisterThread(String name) throws Exception {
    registeredThreads.add(Thread.currentThread().getId());
  }

  public boolean libIsThreadRegistered() {
    return registeredThreads.contains(Thread.currentThread().getId());
  }

  public CodecInfoVector codecEnum() throws Exception {
    CodecInfoVector copy = new CodecInfoVector();
    copy.addAll(codecs);
    return copy;
  }

  /** Sets the priority of every codec whose id starts with codecId (case-insensitive); 0 disables it. */
  public void codecSetPriority(String codecId, short priority) throws Exception {
    boolean found = false;
    for (CodecInfo codec : codecs) {
      if (codec.getCodecId().toLowerCase().startsWith(codecId.toLowerCase())) {
        codec.setPriority(priority);
        found = true;
      }
    }
    if (!found) {
      throw error("Endpoint::codecSetPriority()", 70006, "Not found (PJ_ENOTFOUND)");
    }
  }

  /** The enabled codecs, highest priority first. */
  java.util.List<CodecInfo> enabledCodecs() {
    java.util.List<CodecInfo> list = new java.util.ArrayList<>();
    for (CodecInfo codec : codecs) {
      if (codec.getPriority() > 0) {
        list.add(codec);
      }
    }
    list.sort((a, b) -> b.getPriority() - a.getPriority());
    return list;
  }

  public void codecSetParamOpus(int clockRate, int bitrate) throws Exception {
    opusClockRate = clockRate;
    opusBitrate = bitrate;
  }

  public void streamAddPadFlag(int flag) throws Exception {
    padFlag = flag;
  }

  /** RTP packets that arrived over TCP for the audio stream; the stream is plain here, so they are dropped. */
  public void onReceiveBytes(OnTcpRtpPacketParam prm) {
  }

  public void hangupAllCalls() {
    for (SipAgent.Leg leg : calls.values()) {
      try {
        agent.hangup(leg, 603, "Decline");
      } catch (Exception e) {
        log(3, "hangupAllCalls: " + e.getMessage());
      }
    }
  }

  public AudDevManager audDevManager() {
    return audDevManager;
  }

  public void onTransportState(OnTransportStateParam prm) {
  }

  public void onWillSendMsg(OnWillSendMsgParam prm) {
  }

  public void onReceivedMsg(OnReceivedMsgParam prm) {
  }

  void log(int level, String msg) {
    LogConfig lc = config.getLogConfig();
    if (level > lc.getLevel()) {
      return;
    }
    if (lc.getWriter() != null) {
      lc.getWriter().write(new LogEntry(level, msg));
    }
    if (lc.getFilename() != null && !lc.getFilename().isEmpty()) {
      synchronized (this) {
        try (FileWriter w = new FileWriter(lc.getFilename(), true)) {
          w.write(msg + "\n");
        } catch (Exception ignored) {
          // the file log is best effort, as in the library
        }
      }
    }
  }

  Account accountForUser(String user) {
    for (Account account : accounts.values()) {
      if (account.isValid() && user != null && user.equals(account.user)) {
        return account;
      }
    }
    return null;
  }
}
