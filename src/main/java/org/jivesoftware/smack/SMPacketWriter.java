package org.jivesoftware.smack;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sm.ArrayBlockingQueueWithShutdown;
import org.jivesoftware.smack.sm.StreamManagementer;
import org.jivesoftware.smack.sm.packet.StreamManagement;

/**
 * Low level class for writing Smack packets to the socket.
 *
 */
public  class SMPacketWriter  {
	private SMXMPPConnection connection;
	private StreamManagementer streamManager;

    /**
     * {@code null} while the writer is running. Upon shutdown it is set to the timestamp of the shutdown, i.e.
     * {@link System#currentTimeMillis()}.
     */
    public volatile Long shutdownTimestamp = null;
	public volatile long lastActive = System.currentTimeMillis();


	/**
     * The {@link Writer} the SMPacketWriter uses to write to the stream.
     */
    public Writer writer;

    private volatile boolean instantShutdown;
    public Thread keepAliveThread;

    /**
     * Queue for outgoing packets.
     */
    public final ArrayBlockingQueueWithShutdown<Packet> queue = new ArrayBlockingQueueWithShutdown<Packet>(
            QUEUE_SIZE, true);

	private Thread writerThread;

    public final static int QUEUE_SIZE = 500;

    protected SMPacketWriter(SMXMPPConnection connection, StreamManagementer streamManager) {
        this.connection = connection;
        this.streamManager = streamManager;
        init();
    }

    /**
     * Initializes the writer in order to be used.
     */
    protected void init() {
        this.writer = connection.writer;
        shutdownTimestamp = null;
        if (streamManager.unacknowledgedStanzas != null) {
            // Stanzas still left in the writer queue are moved to the unacknowledged stanzas queue.
            drainWriterQueueToUnacknowledgedStanzas();
        }
        queue.start();
        writerThread = new Thread() {
            public void run() {
            	writePackets(this);
            }
        };

        writerThread.setName("Smack Packet Writer (" + connection.connectionCounterValue + ")");
        writerThread.setDaemon(true);
    }

    /**
     * Checks if the writer was shut down.
     *
     * @return true if done.
     */
    public boolean done() {
        return shutdownTimestamp != null;
    }

    /**
     * Checks if packets may still be sent, i.e. the writer is not done or XEP-198 resumption is possible.
     *
     * @return true if sending is possible.
     */
    public boolean throwNotConnectedExceptionIfDoneAndResumptionNotPossible() {
        return !done() || streamManager.isSmResumptionPossible();
    }

    /**
     * Sends the specified element to the server.
     *
     * @param packet the packet to send.
     */
    public void sendPacket(Packet packet) {
        if (!throwNotConnectedExceptionIfDoneAndResumptionNotPossible()) {
            return;
        }

        connection.firePacketInterceptors(packet);

        try {
            queue.put(packet);
        }
        catch (InterruptedException e) {
            return;
        }

        connection.firePacketSendingListeners(packet);
    }

    public void startup() {
        writerThread.start();
    }

    /**
     * Starts the keep alive process. The first check will be done after 15 seconds; a ping is
     * only sent when nothing else was written for the keep alive interval.
     */
    void startKeepAliveProcess() {
        // Schedule a keep-alive task to run if the feature is enabled.
        int keepAliveInterval = SmackConfiguration.getKeepAliveInterval();
        if (keepAliveInterval > 0) {
            KeepAliveTask task = new KeepAliveTask(keepAliveInterval);
            keepAliveThread = new Thread(task);
            task.setThread(keepAliveThread);
            keepAliveThread.setDaemon(true);
            keepAliveThread.setName("Smack Keep Alive (" + connection.connectionCounterValue + ")");
            keepAliveThread.start();
        }
    }

    private class KeepAliveTask implements Runnable {
        private int delay;
        private Thread thread;

        public KeepAliveTask(int delay) {
            this.delay = delay;
        }

        protected void setThread(Thread thread) {
            this.thread = thread;
        }

        public void run() {
            DebugLog.write( "keepAliveThread start");
            try {
                Thread.sleep(1000*15);
            } catch (InterruptedException ie) {
                // Do nothing

            }
            while(true) {
                // If not done processing
            	if (!done()) {
            		if(keepAliveThread!=thread){
                        DebugLog.write( "keepAliveThread end");
            			return;
            		}
            		long sleepTime = delay/10;
            		if(sleepTime<3000){
            			sleepTime=3000;
            		}
                    synchronized (writer) {
                    	if((System.currentTimeMillis()-lastActive)>=delay){
                        	try {
                        		writer.write("<p/>");
                        		writer.flush();
                                DebugLog.write("writePackets:<p/>");
                        		lastActive = System.currentTimeMillis();
                        	}catch (Exception e) {
                    		}
            			}
                        DebugLog.write("keepAliveThread sleepTime:"+sleepTime);
                    }
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException ie) {
                        // Do nothing
                    }
                }
                else{
                    DebugLog.write( "keepAliveThread end");
                    return;
                }
            }
        }
    }

	void setWriter(Writer writer) {
        this.writer = writer;
    }

    public void shutdown(boolean instant) {
        instantShutdown = instant;
        shutdownTimestamp = System.currentTimeMillis();
        queue.shutdown();
    }

    /**
     * Removes the connection's packet interceptors and send listeners.
     */
    void cleanup() {
        connection.interceptors.clear();
        connection.sendListeners.clear();
    }

    /**
     * The dequeued packet, otherwise null.
     */
    private Packet nextPacket() {
        Packet packet = null;

        try {
            packet = queue.take();
        }
        catch (InterruptedException e) {
            if (queue.isShutdown()) {
                return null;
            }
        }
        return packet;
    }

    private void writePackets(Thread thisThread) {
        try {
            try {
            	openStream();
            } catch (IOException e) {
				throw e;
			}
            // Write out packets from the queue.
            while (!done() && (writerThread == thisThread)) {
                Packet packet = nextPacket();
                if (packet == null) {
                	continue;// interrupted while waiting; the loop condition decides whether to end
                }
                DebugLog.write("writePackets:" + packet.getClass().getSimpleName());
                Message sendMessage=null;
                if(packet instanceof Message){
                    sendMessage=(Message)packet;
                }else if (packet instanceof StreamManagement.Enable) {
                    streamManager.unacknowledgedStanzas = new ArrayBlockingQueue<Packet>(
                            QUEUE_SIZE);
					streamManager.startSendCheckOut();
				}
                if(streamManager.unacknowledgedStanzas!=null&&sendMessage!=null){
                	
                	if(streamManager.unacknowledgedStanzas.size()==QUEUE_SIZE/2){
                    	System.out.println("jdoe:AckRequest-"+StreamManagement.AckRequest.INSTANCE.toXML().toString());
                		synchronized (writer) {
                        	writer.write(StreamManagement.AckRequest.INSTANCE.toXML().toString());
                        	writer.flush();
						}
                    }
                	try{
	                	streamManager.unacknowledgedStanzas.put(packet);
	                	streamManager.checksendout.waiteAsknowledge();
                	} catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                synchronized (writer) {
                	writer.write(packet.toXML());
                	writer.flush();
					this.lastActive = System.currentTimeMillis();
				}
                
                
            }
            if (!instantShutdown) {
                try {
                    synchronized (writer) {
                        while (!queue.isEmpty()) {
                            Packet packet = queue.remove();
                            writer.write(packet.toXML());
                        }
                        writer.flush();
                    }
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
                queue.clear();
                try {
                    writer.write("</stream:stream>");
                    writer.flush();
                }
                catch (Exception e) {
                	
                }
                finally{
                    try {
                        writer.close();
                    }
                    catch (Exception e) {
                    }
                }
            }
            else {
                // The packet writer has been shutdown. It's possible that new stanzas where added after the
                // queue has been drained, but before the queue was shut down. These stanzas can't be send
                // and shall be treated as unacknowledged.
                if (instantShutdown && streamManager.isSmEnabled()) {
                    drainWriterQueueToUnacknowledgedStanzas();
                }
            }
        }
        catch (IOException ioe) {
            DebugLog.write("im writer Exception:" + ioe.getMessage());
        	if(!done()&&!queue.isShutdown()){
            	SMPacketReader packetReader = connection.getPacketReader();
            	if(packetReader!=null){
            		packetReader.notifyConnectionError(ioe);
            	}
        	}
            else {
                DebugLog.write("im writer Exception not notifyConnectionError-" + done() + " " + queue.isShutdown());

            }
        }
    }

    void openStream() throws IOException {
        String hostname = connection.getServiceName();
        StringBuilder stream = new StringBuilder();
        stream.append("<stream:stream");
        stream.append(" to=\"").append(hostname).append("\"");
        stream.append(" xmlns=\"jabber:client\"");
        stream.append(" xmlns:stream=\"http://etherx.jabber.org/streams\"");
        stream.append(" xml:lang=\"en\"");
        stream.append(" version=\"1.0\">");
        writer.write(stream.toString());
        writer.flush();
    }

    private void drainWriterQueueToUnacknowledgedStanzas() {
        List<Packet> packets = new ArrayList<Packet>(queue.size());
        queue.drainTo(packets);
        System.out.println("jdoe:drainWriterQueueToUnacknowledgedStanzas-"+packets.size());
        for (Packet packet : packets) {
            if (packet instanceof Message) {
            
            	streamManager.unacknowledgedStanzas.add((Message) packet);
            }
        }
    }

}
