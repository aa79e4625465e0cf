/*
 * XMPP connection on Smack 3's Connection with XEP-0198 stream management: SMPacketWriter sends,
 * SMPacketReader reads and dispatches, StreamManagementer keeps the session that a reconnect
 * resumes. connect opens the socket and the stream; login authenticates (DIGEST-MD5 through
 * SMDigestMD5Mechanism), binds, then enables or resumes stream management and sends presence.
 * A read or write error, or a stream error, closes the connection and reaches the connection
 * listeners' connectionClosedOnError; reconnecting is left to the owner.
 */
package org.jivesoftware.smack;

import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SMDigestMD5Mechanism;
import org.jivesoftware.smack.sm.SmackExecutorThreadFactory;
import org.jivesoftware.smack.sm.StreamManagementer;
import org.jivesoftware.smack.sm.TestBufferedReader;

public class SMXMPPConnection extends Connection {

    static {
        SASLAuthentication.registerSASLMechanism("DIGEST-MD5", SMDigestMD5Mechanism.class);
        ProviderManager.getInstance().addExtensionProvider(MessageEvent.ElementName, MessageEvent.Namespace,
                new MessageEvent.Provider());
    }

    private Socket socket;
    String connectionID;
    private String user;
    private volatile boolean connected = false;
    private volatile boolean authenticated = false;
    private boolean firstConnect = true;
    private SMPacketWriter packetWriter;
    private SMPacketReader packetReader;
    private Roster roster;
    private final StreamManagementer streamManager;
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(
            new SmackExecutorThreadFactory("Async"));

    public SMXMPPConnection(ConnectionConfiguration config) {
        super(config);
        streamManager = new StreamManagementer(this);
    }

    public StreamManagementer getStreamManager() {
        return streamManager;
    }

    public SMPacketWriter getPacketWriter() {
        return packetWriter;
    }

    public SMPacketReader getPacketReader() {
        return packetReader;
    }

    @Override
    public String getConnectionID() {
        return connected ? connectionID : null;
    }

    @Override
    public String getUser() {
        return authenticated ? user : null;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public boolean isAnonymous() {
        return false;
    }

    @Override
    public boolean isSecureConnection() {
        return false;
    }

    @Override
    public boolean isUsingCompression() {
        return false;
    }

    /** Adds a connection listener even while not connected (Smack's own method refuses then). */
    public void addConnectionListenerNoCheck(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void asyncGo(Runnable runnable) {
        asyncExecutor.execute(runnable);
    }

    @Override
    public synchronized void connect() throws XMPPException {
        streamManager.throwAlreadyConnectedExceptionIfAppropriate();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(config.getHost(), config.getPort()),
                    SmackConfiguration.getPacketReplyTimeout());
            reader = new TestBufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
        } catch (Exception e) {
            closeSocket();
            throw new XMPPException("Could not connect to " + config.getHost() + ":" + config.getPort(), e);
        }
        if (packetWriter == null) {
            packetWriter = new SMPacketWriter(this, streamManager);
            packetReader = new SMPacketReader(this, streamManager);
        } else {
            packetWriter.init();
            packetReader.init();
        }
        KeepAliveTaskEx.writer = packetWriter;
        CheckAliveTaskEx.reader = packetReader;
        try {
            packetWriter.startup();
            packetReader.startup();
        } catch (XMPPException e) {
            shutdownOnError();
            throw e;
        }
        connected = true;
        // as Smack's own connection does once the stream is up; the alarm's pings go with this process
        packetWriter.startKeepAliveProcess();
        KeepAliveTaskEx.thread = packetWriter.keepAliveThread;
        if (firstConnect) {
            firstConnect = false;
            for (ConnectionCreationListener listener : getConnectionCreationListeners()) {
                listener.connectionCreated(this);
            }
        }
    }

    @Override
    public synchronized void login(String username, String password, String resource) throws XMPPException {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        streamManager.throwAlreadyLoggedInExceptionIfAppropriate();
        if (!saslAuthentication.hasNonAnonymousAuthentication()) {
            throw new XMPPException("Server offers no SASL mechanism for " + username);
        }
        String response = saslAuthentication.authenticate(username.toLowerCase().trim(), password, resource);
        user = response != null ? response : username + "@" + getServiceName() + (resource != null ? "/" + resource : "");
        authenticated = true;
        streamManager.isSmResumption();
        if (config.isRosterLoadedAtLogin()) {
            getRoster().reload();
        }
        if (config.isSendPresence()) {
            sendPacket(new Presence(Presence.Type.available));
        }
    }

    @Override
    public void loginAnonymously() throws XMPPException {
        throw new XMPPException("Anonymous login is not supported");
    }

    @Override
    public void sendPacket(Packet packet) {
        if (!isConnected() && !streamManager.isSmResumptionPossible()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        try {
            streamManager.sendStanzaInternal(packet);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public synchronized Roster getRoster() {
        if (roster == null) {
            roster = new Roster(this);
        }
        return roster;
    }

    @Override
    public synchronized void disconnect(Presence unavailablePresence) {
        if (packetReader == null || packetWriter == null) {
            return;
        }
        if (connected && authenticated && unavailablePresence != null) {
            try {
                packetWriter.sendPacket(unavailablePresence);
            } catch (Exception ignored) {
            }
        }
        boolean wasConnected = connected;
        connected = false;
        authenticated = false;
        packetReader.shutdown();
        packetWriter.shutdown(false);
        try {
            Thread.sleep(150);
        } catch (InterruptedException ignored) {
        }
        closeSocket();
        packetWriter.cleanup();
        if (wasConnected) {
            for (ConnectionListener listener : getConnectionListeners()) {
                try {
                    listener.connectionClosed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Called by the reader on an error: the writer stops at once and the socket closes. */
    void shutdownOnError() {
        connected = false;
        authenticated = false;
        if (packetWriter != null) {
            packetWriter.shutdown(true);
        }
        closeSocket();
    }

    boolean isSocketClosed() {
        return socket == null || socket.isClosed();
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
    }
}
