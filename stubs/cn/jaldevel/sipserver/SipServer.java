/* Stand-in for the SIP platform server the SIP SDK talks to (registrar and proxy; not available),
 * on the served JAIN-SIP stack, for loopback runs and tests. It keeps accounts (user and password),
 * answers REGISTER with a digest challenge and stores the contact of each registered account, and
 * statefully proxies INVITE/CANCEL/BYE/INFO/MESSAGE/REFER/NOTIFY (and forwards ACK) to the registered
 * contact or to the request's target. A call to an unregistered number whose Call-Info says JK_MEET
 * opens a meeting room there (see MeetingRoom): the server answers it, calls in the members the
 * room's INFO requests ask for, and tells every member the meeting state. A multi-screen meeting
 * server (setMultiScreen) says so in each registration's 200 OK (Supported: support-multi-screen),
 * and its rooms asked for meet_type=multi_screen call their members in with it.
 * Start: java ... cn.jaldevel.sipserver.SipServer [port] user:pass... */
package cn.jaldevel.sipserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.RouteHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class SipServer implements SipListener {

    private static final int MAX_EXPIRES = 3600;

    private final String host;
    private int port;
    private final String realm;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Binding> bindings = new ConcurrentHashMap<>();
    private final Map<String, Boolean> nonces = new ConcurrentHashMap<>();
    /** Forwarded INVITEs by the branch of the caller's Via, so a CANCEL can follow them. */
    private final Map<String, ClientTransaction> invites = new ConcurrentHashMap<>();
    private final Map<String, MeetingRoom> rooms = new ConcurrentHashMap<>();
    private volatile boolean multiScreen;

    private SipStack stack;
    private SipProvider provider;
    private AddressFactory af;
    private HeaderFactory hf;
    private MessageFactory mf;

    private static final class Binding {
        final String contact;
        final long expiresAt;

        Binding(String contact, long expiresAt) {
            this.contact = contact;
            this.expiresAt = expiresAt;
        }
    }

    /** port 0 picks a free UDP port. */
    public SipServer(String host, int port, String realm) {
        this.host = host;
        this.port = port;
        this.realm = realm;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5060;
        SipServer server = new SipServer("127.0.0.1", port, "velvirio");
        for (int i = 1; i < args.length; i++) {
            String[] up = args[i].split(":", 2);
            server.addAccount(up[0], up.length > 1 ? up[1] : "");
        }
        server.start();
        System.out.println("SIP server on udp " + server.getHost() + ":" + server.getPort());
        Thread.currentThread().join();
    }

    public void addAccount(String user, String password) {
        passwords.put(user, password);
    }

    /** Whether this server holds multi-screen (several video panes) meetings; off by default. */
    public void setMultiScreen(boolean multiScreen) {
        this.multiScreen = multiScreen;
    }

    public boolean isMultiScreen() {
        return multiScreen;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** The registered contact of a user, or null when it is not (or no longer) registered. */
    public String contactOf(String user) {
        Binding b = bindings.get(user);
        if (b == null || b.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return b.contact;
    }

    /** The open meeting room of that number, or null. */
    public MeetingRoom roomOf(String number) {
        return rooms.get(number);
    }

    void closeRoom(MeetingRoom room) {
        rooms.remove(room.getNumber());
    }

    SipProvider provider() {
        return provider;
    }

    AddressFactory addressFactory() {
        return af;
    }

    HeaderFactory headerFactory() {
        return hf;
    }

    MessageFactory messageFactory() {
        return mf;
    }

    /** A header sent exactly as written (the stack's extension header keeps the raw value). */
    static Header verbatim(Message like, String name, String value) throws ReflectiveOperationException {
        Object header = Class.forName("gov.nist.javax.sip.header.ExtensionHeaderImpl", true, like.getClass().getClassLoader())
                .getConstructor(String.class).newInstance(name);
        header.getClass().getMethod("setValue", String.class).invoke(header, value);
        return (Header) header;
    }

    /**
     * Headers the stack could not parse on receipt (e.g. a name=value Call-Info) are kept aside by
     * it and not sent again; they are put back on the forwarded request as written.
     */
    private static void keepUnparsed(Request received, Request fwd) throws ReflectiveOperationException {
        java.util.ListIterator<?> it = (java.util.ListIterator<?>) received.getClass().getMethod("getUnrecognizedHeaders").invoke(received);
        while (it.hasNext()) {
            String line = String.valueOf(it.next());
            int colon = line.indexOf(':');
            if (colon > 0) {
                fwd.addHeader(verbatim(fwd, line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
            }
        }
    }

    static String newBranch() {
        return branch();
    }

    public synchronized void start() throws Exception {
        if (port == 0) {
            try (java.net.DatagramSocket probe = new java.net.DatagramSocket(0, java.net.InetAddress.getByName(host))) {
                port = probe.getLocalPort();
            }
        }
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", "sip-server-" + UUID.randomUUID());
        p.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
        p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        stack = factory.createSipStack(p);
        af = factory.createAddressFactory();
        hf = factory.createHeaderFactory();
        mf = factory.createMessageFactory();
        provider = stack.createSipProvider(stack.createListeningPoint(host, port, ListeningPoint.UDP));
        provider.addSipListener(this);
        stack.start();
    }

    public synchronized void stop() {
        if (stack != null) {
            stack.stop();
            stack = null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String md5(String s) {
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

    private static String branch() {
        return "z9hG4bK" + UUID.randomUUID().toString().replace("-", "");
    }

    private boolean isUs(URI uri) {
        if (!(uri instanceof SipURI)) {
            return false;
        }
        SipURI sip = (SipURI) uri;
        return host.equals(sip.getHost()) && (sip.getPort() == -1 || sip.getPort() == port);
    }

    private void respond(ServerTransaction st, Request req, int code) {
        try {
            Response resp = mf.createResponse(code, req);
            if (st != null) {
                st.sendResponse(resp);
            } else {
                provider.sendResponse(resp);
            }
        } catch (Exception e) {
            System.err.println("SipServer respond " + code + ": " + e);
        }
    }

    // ------------------------------------------------------------------ registrar

    private boolean authorized(Request req, String user) {
        AuthorizationHeader auth = (AuthorizationHeader) req.getHeader(AuthorizationHeader.NAME);
        String password = passwords.get(user);
        if (auth == null || password == null || !user.equals(auth.getUsername())
                || auth.getNonce() == null || !nonces.containsKey(auth.getNonce())) {
            return false;
        }
        String ha1 = md5(auth.getUsername() + ":" + auth.getRealm() + ":" + password);
        String ha2 = md5(req.getMethod() + ":" + auth.getURI());
        String expected;
        if ("auth".equals(auth.getQop())) {
            String nc = String.format(Locale.US, "%08x", auth.getNonceCount());
            expected = md5(ha1 + ":" + auth.getNonce() + ":" + nc + ":" + auth.getCNonce() + ":auth:" + ha2);
        } else {
            expected = md5(ha1 + ":" + auth.getNonce() + ":" + ha2);
        }
        return expected.equals(auth.getResponse());
    }

    private void register(Request req, ServerTransaction st) throws Exception {
        ToHeader to = (ToHeader) req.getHeader(ToHeader.NAME);
        String user = ((SipURI) to.getAddress().getURI()).getUser();
        if (!authorized(req, user)) {
            AuthorizationHeader auth = (AuthorizationHeader) req.getHeader(AuthorizationHeader.NAME);
            if (auth != null && !passwords.containsKey(user)) {
                respond(st, req, Response.FORBIDDEN);
                return;
            }
            String nonce = UUID.randomUUID().toString().replace("-", "");
            nonces.put(nonce, Boolean.TRUE);
            Response challenge = mf.createResponse(Response.UNAUTHORIZED, req);
            WWWAuthenticateHeader www = hf.createWWWAuthenticateHeader("Digest");
            www.setRealm(realm);
            www.setNonce(nonce);
            www.setAlgorithm("MD5");
            www.setQop("auth");
            challenge.addHeader(www);
            st.sendResponse(challenge);
            return;
        }
        ContactHeader contact = (ContactHeader) req.getHeader(ContactHeader.NAME);
        ExpiresHeader expiresHeader = (ExpiresHeader) req.getHeader(ExpiresHeader.NAME);
        int expires = contact != null && contact.getExpires() >= 0 ? contact.getExpires()
                : expiresHeader != null ? expiresHeader.getExpires() : MAX_EXPIRES;
        expires = Math.min(expires, MAX_EXPIRES);
        Response ok = mf.createResponse(Response.OK, req);
        if (contact != null && expires > 0) {
            bindings.put(user, new Binding(contact.getAddress().getURI().toString(),
                    System.currentTimeMillis() + expires * 1000L));
            ContactHeader granted = (ContactHeader) contact.clone();
            granted.setExpires(expires);
            ok.addHeader(granted);
        } else if (contact != null) {
            bindings.remove(user);
        }
        ok.addHeader(hf.createExpiresHeader(expires));
        if (multiScreen) {
            ok.addHeader(hf.createSupportedHeader("support-multi-screen"));
        }
        st.sendResponse(ok);
    }

    // ------------------------------------------------------------------ proxy

    @Override
    public void processRequest(RequestEvent event) {
        Request req = event.getRequest();
        String method = req.getMethod();
        try {
            ServerTransaction st = event.getServerTransaction();
            if (st == null && !Request.ACK.equals(method)) {
                try {
                    st = provider.getNewServerTransaction(req);
                } catch (TransactionAlreadyExistsException e) {
                    return;
                }
            }
            Request fwd = (Request) req.clone();
            keepUnparsed(req, fwd);
            RouteHeader route = (RouteHeader) fwd.getHeader(RouteHeader.NAME);
            if (route != null && isUs(route.getAddress().getURI())) {
                fwd.removeFirst(RouteHeader.NAME);
            }
            boolean toUs = fwd.getHeader(RouteHeader.NAME) == null && isUs(fwd.getRequestURI());
            if (Request.REGISTER.equals(method) && toUs) {
                register(req, st);
                return;
            }
            if (Request.CANCEL.equals(method)) {
                respond(st, req, Response.OK);
                ViaHeader via = (ViaHeader) req.getHeader(ViaHeader.NAME);
                ClientTransaction invite = invites.remove(via.getBranch());
                if (invite != null) {
                    provider.getNewClientTransaction(invite.createCancel()).sendRequest();
                }
                return;
            }
            if (toUs) {
                String user = ((SipURI) fwd.getRequestURI()).getUser();
                MeetingRoom room = user == null ? null : rooms.get(user);
                if (room == null && user != null && Request.INVITE.equals(method) && contactOf(user) == null
                        && !passwords.containsKey(user) && req.toString().contains("JK_MEET")) {
                    room = new MeetingRoom(this, user);
                    rooms.put(user, room);
                }
                if (room != null) {
                    room.onRequest(req, st);
                    return;
                }
                if (user == null) {
                    respond(st, req, Request.OPTIONS.equals(method) ? Response.OK : Response.NOT_FOUND);
                    return;
                }
                String contact = contactOf(user);
                if (contact == null) {
                    if (!Request.ACK.equals(method)) {
                        respond(st, req, passwords.containsKey(user) ? Response.TEMPORARILY_UNAVAILABLE : Response.NOT_FOUND);
                    }
                    return;
                }
                fwd.setRequestURI(af.createURI(contact));
            }
            MaxForwardsHeader max = (MaxForwardsHeader) fwd.getHeader(MaxForwardsHeader.NAME);
            if (max != null) {
                if (max.getMaxForwards() <= 0) {
                    respond(st, req, Response.TOO_MANY_HOPS);
                    return;
                }
                max.decrementMaxForwards();
            }
            fwd.addFirst(hf.createViaHeader(host, port, ListeningPoint.UDP, branch()));
            if (Request.ACK.equals(method)) {
                provider.sendRequest(fwd);
                return;
            }
            if (Request.INVITE.equals(method)) {
                respond(st, req, Response.TRYING);
            }
            ClientTransaction ct = provider.getNewClientTransaction(fwd);
            ct.setApplicationData(st);
            if (Request.INVITE.equals(method)) {
                invites.put(((ViaHeader) req.getHeader(ViaHeader.NAME)).getBranch(), ct);
            }
            ct.sendRequest();
        } catch (Exception e) {
            System.err.println("SipServer " + method + ": " + e);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        try {
            Response resp = (Response) event.getResponse().clone();
            if (resp.getStatusCode() == Response.TRYING) {
                return;
            }
            ClientTransaction ct = event.getClientTransaction();
            if (ct != null && ct.getApplicationData() instanceof MeetingRoom.ResponseHandler) {
                ((MeetingRoom.ResponseHandler) ct.getApplicationData()).onResponse(event.getResponse());
                return;
            }
            resp.removeFirst(ViaHeader.NAME);
            if (ct == null) {
                provider.sendResponse(resp);
                return;
            }
            if (resp.getStatusCode() >= 200) {
                invites.values().remove(ct);
            }
            ServerTransaction st = (ServerTransaction) ct.getApplicationData();
            st.sendResponse(resp);
        } catch (Exception e) {
            System.err.println("SipServer response: " + e);
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        if (!event.isServerTransaction()) {
            ClientTransaction ct = event.getClientTransaction();
            invites.values().remove(ct);
            if (ct.getApplicationData() instanceof MeetingRoom.ResponseHandler) {
                ((MeetingRoom.ResponseHandler) ct.getApplicationData()).onTimeout();
                return;
            }
            ServerTransaction st = (ServerTransaction) ct.getApplicationData();
            if (st != null && !Request.ACK.equals(ct.getRequest().getMethod())) {
                respond(st, st.getRequest(), Response.REQUEST_TIMEOUT);
            }
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
