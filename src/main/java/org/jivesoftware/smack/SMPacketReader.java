/*
 * Reads the XMPP stream of an SMXMPPConnection on its own thread: stream header and features
 * (SASL mechanisms, bind, session, stream management), SASL challenge/success/failure, the
 * XEP-0198 elements (enabled, failed, resumed, a, r) and stanzas, which go to the packet
 * collectors at once and to the packet listeners on a listener thread. As the writer keeps only
 * messages for acknowledgement, only received messages count as handled for stream management. An error ends the reader and reaches the connection
 * listeners once through notifyConnectionError; checkAlive tells whether anything arrived lately.
 */
package org.jivesoftware.smack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.sm.SMUtils;
import org.jivesoftware.smack.sm.SmackExecutorThreadFactory;
import org.jivesoftware.smack.sm.StreamErrorXMPPException;
import org.jivesoftware.smack.sm.StreamManagementer;
import org.jivesoftware.smack.sm.packet.StreamManagement;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SMPacketReader {

    private final SMXMPPConnection connection;
    private final StreamManagementer streamManager;
    private Thread readerThread;
    private ExecutorService listenerExecutor;
    private XmlPullParser parser;
    volatile boolean done;
    private String connectionID;
    private Semaphore connectionSemaphore;
    /** Time anything last arrived from the server. */
    public volatile long lastActive = System.currentTimeMillis();

    protected SMPacketReader(SMXMPPConnection connection, StreamManagementer streamManager) {
        this.connection = connection;
        this.streamManager = streamManager;
        init();
    }

    protected void init() {
        done = false;
        connectionID = null;
        lastActive = System.currentTimeMillis();
        readerThread = new Thread() {
            public void run() {
                parsePackets(this);
            }
        };
        readerThread.setName("Smack Packet Reader (" + connection.connectionCounterValue + ")");
        readerThread.setDaemon(true);
        listenerExecutor = Executors.newSingleThreadExecutor(
                new SmackExecutorThreadFactory("Listener Processor (" + connection.connectionCounterValue + ")"));
        resetParser();
    }

    /** Starts reading and waits for the server's stream features. */
    public synchronized void startup() throws XMPPException {
        connectionSemaphore = new Semaphore(1);
        readerThread.start();
        try {
            connectionSemaphore.acquire();
            connectionSemaphore.tryAcquire(3L * SmackConfiguration.getPacketReplyTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        if (connectionID == null) {
            throw new XMPPException("Connection failed. No response from server.");
        }
        connection.connectionID = connectionID;
    }

    public void shutdown() {
        done = true;
        listenerExecutor.shutdown();
    }

    /** Reports a broken connection once: stops reading and writing and tells the listeners. */
    public void notifyConnectionError(Exception e) {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
        }
        DebugLog.write("im reader notifyConnectionError:" + e);
        connection.shutdownOnError();
        listenerExecutor.shutdown();
        for (ConnectionListener listener : connection.getConnectionListeners()) {
            try {
                listener.connectionClosedOnError(e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * True while the connection is alive: the reader runs and something arrived within
     * CheckAliveTaskEx.Interval. Otherwise (or when {@code force} says the caller already found it
     * dead) the connection error is reported and false returned.
     */
    public boolean checkAlive(boolean force) {
        if (done) {
            return false;
        }
        if (force || System.currentTimeMillis() - lastActive > CheckAliveTaskEx.Interval) {
            notifyConnectionError(new Exception("no data from server"));
            return false;
        }
        return true;
    }

    private void resetParser() {
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(connection.reader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parsePackets(Thread thread) {
        try {
            int eventType = parser.getEventType();
            do {
                lastActive = System.currentTimeMillis();
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    String ns = parser.getNamespace();
                    if (name.equals("message")) {
                        processStanza(PacketParserUtils.parseMessage(parser));
                    } else if (name.equals("iq")) {
                        processStanza(PacketParserUtils.parseIQ(parser, connection));
                    } else if (name.equals("presence")) {
                        processStanza(PacketParserUtils.parsePresence(parser));
                    } else if (name.equals("stream")) {
                        if ("jabber:client".equals(parser.getNamespace(null))) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (parser.getAttributeName(i).equals("id")) {
                                    connectionID = parser.getAttributeValue(i);
                                } else if (parser.getAttributeName(i).equals("from")) {
                                    connection.config.setServiceName(parser.getAttributeValue(i));
                                }
                            }
                        }
                    } else if (name.equals("error")) {
                        StreamError error = PacketParserUtils.parseStreamError(parser);
                        throw new StreamErrorXMPPException(error);
                    } else if (name.equals("features")) {
                        parseFeatures(parser);
                    } else if (name.equals("challenge")) {
                        String challengeData = parser.nextText();
                        connection.getSASLAuthentication().challengeReceived(challengeData);
                    } else if (name.equals("success")) {
                        // Restart the stream on the same socket before authentication completes.
                        connection.getPacketWriter().openStream();
                        resetParser();
                        connection.getSASLAuthentication().authenticated();
                    } else if (name.equals("failure")) {
                        if ("urn:ietf:params:xml:ns:xmpp-sasl".equals(ns)) {
                            SASLMechanism.Failure failure = PacketParserUtils.parseSASLFailure(parser);
                            connection.getSASLAuthentication().authenticationFailed(failure.getCondition());
                        } else {
                            throw new XMPPException("Server failure: " + ns);
                        }
                    } else if (StreamManagement.NAMESPACE.equals(ns)) {
                        parseStreamManagement(name);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("stream")) {
                        // The server closed the stream.
                        connection.disconnect();
                    }
                }
                eventType = parser.next();
            } while (!done && eventType != XmlPullParser.END_DOCUMENT && thread == readerThread);
        } catch (Exception e) {
            if (!done && !connection.isSocketClosed()) {
                notifyConnectionError(e);
            }
        }
    }

    private void parseStreamManagement(String name) throws Exception {
        if (name.equals(StreamManagement.Enabled.ELEMENT)) {
            String max = parser.getAttributeValue("", "max");
            processPacket(new StreamManagement.Enabled(parser.getAttributeValue("", "id"),
                    isTrue(parser.getAttributeValue("", "resume")), parser.getAttributeValue("", "location"),
                    max == null ? -1 : Integer.parseInt(max)));
        } else if (name.equals(StreamManagement.Failed.ELEMENT)) {
            String condition = null;
            int depth = parser.getDepth();
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.START_TAG && condition == null) {
                    condition = parser.getName();
                } else if (type == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    break;
                }
            }
            processPacket(new StreamManagement.Failed(condition));
        } else if (name.equals(StreamManagement.Resumed.ELEMENT)) {
            StreamManagement.Resumed resumed = new StreamManagement.Resumed(
                    Long.parseLong(parser.getAttributeValue("", "h")), parser.getAttributeValue("", "previd"));
            streamManager.handleResumed(resumed);
            processPacket(resumed);
        } else if (name.equals(StreamManagement.AckAnswer.ELEMENT)) {
            streamManager.processHandledCount(Long.parseLong(parser.getAttributeValue("", "h")));
        } else if (name.equals(StreamManagement.AckRequest.ELEMENT)) {
            if (streamManager.isSmEnabled()) {
                streamManager.sendSmAcknowledgementInternal();
            }
        }
    }

    private static boolean isTrue(String value) {
        return "true".equals(value) || "1".equals(value);
    }

    private void parseFeatures(XmlPullParser parser) throws Exception {
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("mechanisms")) {
                    connection.getSASLAuthentication().setAvailableSASLMethods(
                            PacketParserUtils.parseMechanisms(parser));
                } else if (name.equals("bind")) {
                    connection.getSASLAuthentication().bindingRequired();
                } else if (name.equals("session")) {
                    connection.getSASLAuthentication().sessionsSupported();
                } else if (name.equals("sm") && StreamManagement.NAMESPACE.equals(parser.getNamespace())) {
                    streamManager.isSmAvailable = true;
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("features")) {
                done = true;
            }
        }
        releaseConnectionIDLock();
    }

    private void releaseConnectionIDLock() {
        Semaphore semaphore = connectionSemaphore;
        if (semaphore != null) {
            semaphore.release();
        }
    }

    private void processStanza(Packet packet) {
        if (streamManager.isSmEnabled() && packet instanceof Message) {
            streamManager.clientHandledStanzasCount = SMUtils.incrementHeight(streamManager.clientHandledStanzasCount);
        }
        processPacket(packet);
    }

    private void processPacket(final Packet packet) {
        if (packet == null) {
            return;
        }
        for (PacketCollector collector : connection.getPacketCollectors()) {
            collector.processPacket(packet);
        }
        try {
            listenerExecutor.submit(new Runnable() {
                public void run() {
                    for (Connection.ListenerWrapper wrapper : connection.recvListeners.values()) {
                        try {
                            wrapper.notifyListener(packet);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
        }
    }
}
