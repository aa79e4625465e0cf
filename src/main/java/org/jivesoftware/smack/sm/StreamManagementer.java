/*
 * Keeps XEP-0198 Stream Management state for one SMXMPPConnection: the resumable session id, the
 * handled counts of both sides, the queue of sent but unacknowledged stanzas, and acknowledgement
 * listeners. isSmResumption runs on reconnect: it tries Resume, and otherwise drains the queue,
 * drops state, sends Enable and resends the drained stanzas through sendStanzaInternal, which
 * requests acks when a predicate matches. Server acks reach processHandledCount, which pops
 * acknowledged stanzas and notifies listeners on another thread. A CheckSendTimeOut thread, held
 * in checksendout, reports a connection error when an awaited ack takes over 15 seconds.
 */
package org.jivesoftware.smack.sm;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SMPacketWriter;
import org.jivesoftware.smack.SMXMPPConnection;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.SMEnabledFilter;
import org.jivesoftware.smack.filter.SMFailedFilter;
import org.jivesoftware.smack.filter.SMResumedFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sm.packet.StreamManagement;
import org.jivesoftware.smack.sm.predicate.Predicate;

/***
 * 
 * 负责管理连接
 *
 * 保存和StreamManagement相关信息
 */

public class StreamManagementer {
	
    private static final Logger LOGGER = Logger.getLogger(SMXMPPConnection.class.getName());

    /**
     * Defaults copied into each instance's useSm and useSmResumption; both are private and no code
     * in this class assigns them.
     */
    private static boolean useSmDefault = true;
    private static boolean useSmResumptionDefault = true;

    /**
     * Session id from the last Enabled with resume set; null means nothing can be resumed, which
     * isSmResumptionPossible checks first.
     */
    public String smSessionId;
    /**
     * Sent stanzas awaiting acks, oldest at the head, where processHandledCount polls one per
     * acknowledged stanza. This class never creates it; dropSmState nulls it, which also ends the
     * CheckSendTimeOut loop.
     */
    public BlockingQueue<Packet> unacknowledgedStanzas;
    /**
     * Cleared at the end of every isSmResumption that does not throw; while true, the
     * already-connected and already-logged-in checks do not throw.
     */
    public boolean disconnectedButResumeable;

    private boolean useSm = useSmDefault;
    private boolean useSmResumption = useSmResumptionDefault;

    public SMXMPPConnection connection;
    /**
     * Sent in Resume and AckAnswer, and reset to 0 when a new session is enabled; this class never
     * increments it.
     */
    public long clientHandledStanzasCount = 0;

    /**
     * Last handled count the server reported; processHandledCount compares the new count with it
     * to find how many queued stanzas are now acknowledged, then stores the new value.
     */
    private long serverHandledStanzasCount = 0;

    /**
     * Seconds; any value of 0 or less counts as unset and becomes Integer.MAX_VALUE in
     * getMaxSmResumptionTime. The server value comes from Enabled.
     */
    private int smClientMaxResumptionTime = -1;
    private int smServerMaxResumptimTime = -1;
    /**
     * Set on the first Enabled and never cleared here, so it stays true after SMEnabled goes
     * false.
     */
    private boolean smWasEnabledAtLeastOnce = false;

    /**
     * Filters that decide which sent stanzas trigger an ack request; the first match triggers one
     * request and ends the scan.
     */
    private final Set<PacketFilter> requestAckPredicates = new LinkedHashSet<PacketFilter>();

    /**
     * Concurrent because the async notifier iterates it while other threads may add or remove
     * listeners.
     */
    private final Collection<PacketListener> stanzaAcknowledgedListeners = new ConcurrentLinkedQueue<PacketListener>();

    /**
     * One-shot listeners keyed by stanza id, removed when fired or when the scheduled cleanup
     * runs.
     */
    private final Map<String, PacketListener> stanzaIdAcknowledgedListeners = new ConcurrentHashMap<String, PacketListener>();

    /**
     * True only after Enabled in this class or after handleResumed; ack requests are sent only
     * while it is true.
     */
    private boolean SMEnabled = false;

    public boolean isSmAvailable = false;
    
	/**
	 * A single thread that runs the delayed removals of stanza id listeners.
	 */
	private final ScheduledExecutorService removeCallbacksService = Executors
			.newSingleThreadScheduledExecutor(new SmackExecutorThreadFactory(
					"Remove Callbacks"));
	/**
	 * Current ack timeout watcher; replaced by startSendCheckOut, reset and cleared by
	 * dropSmState.
	 */
	public CheckSendTimeOut checksendout;
    
	
    /**
     * Registers a listener that drops the session only when the connection closes with a
     * StreamErrorXMPPException, so the next isSmResumption skips Resume and enables a fresh
     * session; all other events are ignored.
     */
    public StreamManagementer(SMXMPPConnection connect)
    {
    	connection = connect;
    	connection.addConnectionListenerNoCheck(new ConnectionListener(){

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionSuccessful() {
			}

			@Override
			public void reconnectionFailed(Exception e) {
			}

			@Override
			public void connectionClosed() {
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				if (e instanceof StreamErrorXMPPException)
                {
                    dropSmState();
                }
				
			}
    		
    	});
    }
 
    /**
     * These listeners get every acknowledged stanza; while none are registered,
     * processHandledCount dispatches only if a stanza id listener matches.
     */
    public void addStanzaAcknowledgedListener(PacketListener listener) {
        stanzaAcknowledgedListeners.add(listener);
    }

    public boolean removeStanzaAcknowledgedListener(PacketListener listener) {
        return stanzaAcknowledgedListeners.remove(listener);
    }

    public void removeAllStanzaAcknowledgedListeners() {
        stanzaAcknowledgedListeners.clear();
    }

    /**
     * Adds a stanza ID acknowledged listener.
     * <p>
     * When this listener is invoked, the stanza with the provided stanza (or packet) ID was
     * acknowledged by the server.
     * </p>
     * <p>
     * Stream Management must have been 'enabled' before invoking this method.
     * </p>
     * 
     * @param id the stanza (or packet) ID to acknowledge.
     * @param listener the listener to invoke upon acknowledgement of the stanza.
     * @return a previous listener for this stanza ID or null.
     * @throws StreamManagementException.StreamManagementNotEnabledException if Stream Management was not enabled.
     */
    public PacketListener addStanzaIdAcknowledgedListener(final String id, PacketListener listener)
                    throws StreamManagementException.StreamManagementNotEnabledException {
        // Checks only that some session was enabled before, not that one is enabled now.
        if (!smWasEnabledAtLeastOnce)
            throw new StreamManagementException.StreamManagementNotEnabledException();

        // Remove the listener after the max resumption time, the acknowledged stanza callback should
        // not be used in a different session.
        int maxResumptionTime = getMaxSmResumptionTime();
        // Cap the removal delay at 12 hours.
        maxResumptionTime = Math.min(maxResumptionTime, 12*60*60);
        // Example: client time unset and server time 300 gives min(Integer.MAX_VALUE, 300) = 300,
        // so the listener is removed after 300 seconds; with both unset the 43200 second cap
        // applies.
        schedule(new Runnable() {
            @Override
            public void run() {
                stanzaIdAcknowledgedListeners.remove(id);
            }
        }, maxResumptionTime, TimeUnit.SECONDS);

        // Returns the listener this id had before, or null.
        return stanzaIdAcknowledgedListeners.put(id, listener);
    }

    public PacketListener removeStanzaIdAcknowledgedListener(String id) {
        return stanzaIdAcknowledgedListeners.remove(id);
    }

    public void removeAllStanzaIdAcknowledgedListeners() {
        stanzaIdAcknowledgedListeners.clear();
    }

   /**
    * Tries to resume the previous session; if that is not possible, enables a new
    * Stream Management session and resends the unacknowledged stanzas.
    * @return true if the previous session was resumed
    * @throws XMPPException 
    */
   public boolean isSmResumption() throws XMPPException {
	   System.out.println("jdoe: isSmResumption");
	   
	   // Cleared first so stanzas sent before Enabled arrives trigger no ack requests.
	   SMEnabled = false;
	   
	    boolean isResumeSuccess = false;
	   // try to resume if there is a session id and the resumption time has not passed
		if (isSmResumptionPossible()) {
			
			System.out.println("jdoe:Resume......");
			// The collector exists before Resume is sent, so a reply that arrives at once is still
			// collected.
			PacketFilter resumeOrFailedFilter = new OrFilter(
					new SMResumedFilter(), new SMFailedFilter());
			PacketCollector resumedOrFailedCollector = connection
					.createPacketCollector(resumeOrFailedFilter);
			
			System.out.println("jdoe:sendPacket Resume(clientHandledStanzasCount:"+clientHandledStanzasCount+" smSessionId:"+smSessionId+")");
			connection.sendPacket(new StreamManagement.Resume(
					clientHandledStanzasCount, smSessionId));
			Packet response = resumedOrFailedCollector
					.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// This throw happens before the queue is touched, so the unacknowledged stanzas stay
			// for a later attempt.
			if (response == null) {
				System.out.println("jdoe:No response from the server.");
				throw new XMPPException("No response from the server.");
			}
			else if (response instanceof StreamManagement.Resumed) {
				// Only Resumed counts as success; Failed leaves the flag false so a new session is
				// enabled below. On success this method resends nothing.
				isResumeSuccess = true;
			} else if (response instanceof StreamManagement.Failed) {
				// resumption failed, a new session is enabled below
			}

		}

		System.out.println("jdoe: isSmResumptionPossible "+isResumeSuccess);
		if(!isResumeSuccess)
		{
			// maybe resume failed
			// packet maybe sendSuccess or haven't send

			List<Packet> reschedule = new LinkedList<Packet>();
			System.out.println("jdoe: unacknowledgedStanzas "+(unacknowledgedStanzas != null?unacknowledgedStanzas.size():"null"));
			if (unacknowledgedStanzas != null) {
				// Drained into a local list before dropSmState nulls the queue, so the stanzas
				// survive to be resent. With a null queue nothing is resent and dropSmState is not
				// called.
				unacknowledgedStanzas.drainTo(reschedule);
			
				// Also resets and clears checksendout, which ends that watcher thread.
				dropSmState();
			}
			
			// Enable is tried only when the server offers SM and useSm is set; otherwise the
			// drained stanzas are still resent, without ack requests because SMEnabled is false.
			if(isSmAvailable()&&useSm)
			{
				// Reset the server handled count before enabling stream management.
				serverHandledStanzasCount = 0;

				// Ask the server to enable Stream Management, with resumption if configured.
				PacketFilter enabledOrFailedFilter = new OrFilter(new SMEnabledFilter(), new SMFailedFilter());
				// Created before Enable is sent for the same reason as the resume collector.
				PacketCollector enabledOrFailedCollector = connection.createPacketCollector(enabledOrFailedFilter);

				System.out.println("jdoe:sendPacket Enable(useSmResumption:"+useSmResumption+" smClientMaxResumptionTime:"+smClientMaxResumptionTime+")");
	            connection.sendPacket(new StreamManagement.Enable(useSmResumption, smClientMaxResumptionTime));
	                Packet response = enabledOrFailedCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

	                // Throwing here skips the resend loop; the drained stanzas then exist only in
	                // the local list.
	                if (response == null) {
	                	System.out.println("jdoe:No response from the server.");
	                	throw new XMPPException("No response from the server.");
	                }
	                
	                if (response instanceof StreamManagement.Enabled) {
	                	StreamManagement.Enabled enabled = (StreamManagement.Enabled) response;
	                	// With resume set, the id and server time limit are kept for the next
	                	// reconnect; an empty id throws before SMEnabled is set.
	                	if (enabled.isResumeSet()) {
	                		smSessionId = enabled.getId();
	                		if (TextUtils.isEmpty(smSessionId)) {
	                			SMEnabled = false;
	                			throw new XMPPException(
	                					"Stream Management 'enabled' element with resume attribute but without session id received");
	                		}
	                		smServerMaxResumptimTime = enabled.getMaxResumptionTime();
	                		System.out.println("jdoe:SM ResumeEnabled-true  smSessionId-"+smSessionId);
	                	} else {
	                		// Without resume, the next isSmResumptionPossible returns false at
	                		// once.
	                		smSessionId = null;
	                		System.out.println("jdoe:SM ResumeEnabled-false  smSessionId-null");
	                	}

	                	// A new session counts handled stanzas from zero.
	                	clientHandledStanzasCount = 0;
	                	smWasEnabledAtLeastOnce = true;
	                	SMEnabled = true;
	                	LOGGER.fine("Stream Management (XEP-198): succesfully enabled");
	                	System.out.println("jdoe:Stream Management (XEP-198) succesfully");
	                }
	                else if (response instanceof StreamManagement.Failed) {
	                	System.out.println("jdoe:SMEnabled-false");
	                	SMEnabled = false;
	                }

					// Runs after Enabled or Failed alike; the default predicate is added only when
					// none were registered and stays for later sessions.
					synchronized (requestAckPredicates) {
						if (requestAckPredicates.isEmpty()) {
							// By default request an ack for messages or after every 5 stanzas
							requestAckPredicates
									.add(Predicate.forMessagesOrAfter5Stanzas());
						}
					}
				}
				
			// Resend the stanzas that were not acknowledged in the previous session
			for(Packet packet : reschedule) {
				// Each stanza goes through sendStanzaInternal, so once Enabled, matching ones
				// request acks; a failed send ends the loop and is reported to the caller.
				try {
					System.out.println("jdoe: sendStanzaInternal previously:"+packet.toXML());
					sendStanzaInternal(packet);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					throw new XMPPException(e);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw new XMPPException(e);
				}
			}
		}

		
		// Cleared whether the session was resumed or newly enabled.
		disconnectedButResumeable = false;
		
		return isResumeSuccess;
		
   }

   /**
    * @param resumed
    * @throws org.jivesoftware.smack.sm.StreamManagementException.StreamManagementCounterError
    * @throws InterruptedException
    */
  public void handleResumed(StreamManagement.Resumed resumed)
           throws StreamManagementException.StreamManagementCounterError, IllegalStateException, InterruptedException {
       // Set before the resends so sendStanzaInternal can request acks for them.
       // unacknowledgedStanzas must be non-null here; processHandledCount first removes what the
       // server already handled, so only the rest is resent.
       SMEnabled = true;
       // First, process what the server kindly told us about it's state
       processHandledCount(resumed.getHandledCount());

       //After resume success, send all the unAckowledgede stanzas
       List<Packet> stanzasToResend = new ArrayList<Packet>(unacknowledgedStanzas.size());
       unacknowledgedStanzas.drainTo(stanzasToResend);
       for (Packet stanza : stanzasToResend) {
           // Now send the stanzas the server might not have received
           sendStanzaInternal(stanza);
       }
       // One extra ack request after a non-empty resend asks the server to report on the whole
       // batch.
       if (!stanzasToResend.isEmpty()) {
           // If there where stanzas resend, request StreamManagement ack
           requestSmAcknowledgementInternal();
       }

       LOGGER.fine("Stream Management (XEP-198): Stream resumed");
   }

   /**
    * Order matters: the queue is nulled before reset wakes the watcher, so its loop sees null and
    * ends.
    */
   private void dropSmState() {
	   System.out.println("jdoe:dropSmState");
       smSessionId = null;
       unacknowledgedStanzas = null;
   	if (checksendout != null) {
		checksendout.reset();
	}
   	checksendout =null;
   }

   /**
    * reason smSessionId==null Session id empty is an indicator that resumption is not possible or failed
    * @return
    */
   public boolean isSmResumptionPossible() {
       // There is no session to resume
       if (smSessionId == null) {
    	   return false;
       }
       // A null timestamp means no shutdown was recorded, so the session is treated as resumable.
       Long shutdownTimestamp = connection.getPacketWriter().shutdownTimestamp;
       // No shutdown recorded, resumption is possible
       if (shutdownTimestamp == null) {
    	   System.out.println("jdoe: isSmResumptionPossible 1");
           return true;
       }
       long current = System.currentTimeMillis();
       // Multiplying by 1000L keeps the product in long; Integer.MAX_VALUE seconds would overflow
       // int. Example: limit 300 s, shutdown at T, now T+301000 ms: 301000 > 300000, so false.
       long maxResumptionMillis = getMaxSmResumptionTime() * 1000L;
		if (current > shutdownTimestamp + maxResumptionMillis) {
			System.out.println("jdoe: isSmResumptionPossible 2");
			// Stream resumption is only possible if the lag since the shutdown
			// is shorter then the approved maximum
			// time by the server.
			return false;
		}
		System.out.println("jdoe: isSmResumptionPossible 3");
       return true;
   }
   
   

   /**
    * 这是业务逻辑的收包处理 ， 对分析与生成的包UnacknowledgedStanzas 处理 
    * @param serverHandledStanzasCount
    * @throws org.jivesoftware.smack.sm.StreamManagementException.StreamManagementCounterError
    */
   public void processHandledCount(long serverHandledStanzasCount)
           throws StreamManagementException.StreamManagementCounterError {
	   // an ack arrived, stop the send timeout check
	   checksendout.handleAsknowledge();
       // checksendout and unacknowledgedStanzas must both be non-null here. The delta from
       // SMUtils.calculateDelta is how many queued stanzas the new server count covers.
       long ackedStanzasCount = SMUtils.calculateDelta(serverHandledStanzasCount,
    		   StreamManagementer.this.serverHandledStanzasCount);
       
       // ArrayList capacity is an int, so a larger delta is capped at Integer.MAX_VALUE.
       final List<Packet> ackedStanzas = new ArrayList<Packet>(ackedStanzasCount <= Integer.MAX_VALUE ?
               (int) ackedStanzasCount : Integer.MAX_VALUE);
       for (long i = 0; i < ackedStanzasCount; i++) {
           Packet ackedStanza = unacknowledgedStanzas.poll();
           // If the server ack'ed a stanza, then it must be in the
           // unacknowledged stanza queue. If it is not, then the server
           // acknowledged more stanzas then we sent.
           if (ackedStanza == null) {
               // Throws before the stored server count is updated; stanzas already polled are
               // passed to the exception and are no longer queued.
               throw new StreamManagementException.StreamManagementCounterError(serverHandledStanzasCount,
            		   StreamManagementer.this.serverHandledStanzasCount, ackedStanzasCount, ackedStanzas);
           }
           ackedStanzas.add(ackedStanza);
       }

       // Dispatching is skipped when no general listener exists and no acked stanza id has a
       // listener.
       boolean notifyListeners = true;
       if (stanzaAcknowledgedListeners.isEmpty()) {
           notifyListeners = false;
           for (Packet ackedStanza : ackedStanzas) {
               String id = ackedStanza.getPacketID();
               if (id == null) {
                   continue;
               }
               if (stanzaIdAcknowledgedListeners.containsKey(id)) {
                   notifyListeners = true;
                   break;
               }
           }
       }

       // Only notify if someone listens for acknowledged stanzas.
       // Throw the stanzas acknowledged event in a own thread so that a slow
       // Smack stanza acknowledged listener can not block the whole incoming packet
       // processing or deadlock if it sents a stanza and waits for it's ack.
       if (notifyListeners) {
           connection.asyncGo(new Runnable() {
               @Override
               public void run() {
                   for (Packet ackedStanza : ackedStanzas) {
                       for (PacketListener listener : stanzaAcknowledgedListeners) {
                           try {
                               listener.processPacket(ackedStanza);
                           } catch (Exception e) {
                               LOGGER.log(Level.FINER, "Received exception", e);
                           }
                       }
                       String id = ackedStanza.getPacketID();
                       if (TextUtils.isEmpty(id)) {
                           continue;
                       }
                       // remove makes each id listener fire at most once, even if the same id is
                       // acknowledged again.
                       PacketListener listener = stanzaIdAcknowledgedListeners.remove(id);
                       if (listener != null) {
                           try {
                               listener.processPacket(ackedStanza);
                           } catch (Exception e) {
                               LOGGER.log(Level.FINER, "Received exception", e);
                           }
                       }
                   }
               }
           });
       }
       // Only update 'serverHandledStanzasCount' now, after the stanza ack counter check above
       // has passed.
       StreamManagementer.this.serverHandledStanzasCount = serverHandledStanzasCount;
   }

   /**
    * Sends the packet and, if Stream Management is enabled, requests an ack
    * when one of the request predicates accepts it.
    * @param packet
 * @throws InterruptedException 
 * @throws IllegalStateException 
    */
   public void sendStanzaInternal(Packet packet)
           throws IllegalStateException, InterruptedException {
       // Writes the packet, then, only while SM is enabled, sends at most one AckRequest for the
       // first matching predicate. This method does not add the packet to unacknowledgedStanzas.
       connection.getPacketWriter().sendPacket(packet);
       
       if (isSmEnabled()) {//打开回执请求
           for (PacketFilter requestAckPredicate : requestAckPredicates) {
               if (requestAckPredicate.accept(packet)) {
                   // Request SM acknowledgement
                   requestSmAcknowledgementInternal();
                   break;
              }
           }
       }
       
   }
   
   private void requestSmAcknowledgementInternal()
           throws IllegalStateException, InterruptedException {
	   // Written straight to the packet writer, so the request itself is never checked against the
	   // predicates.
	   connection.getPacketWriter().sendPacket(StreamManagement.AckRequest.INSTANCE);
   }

   public boolean isSmAvailable() {
	   return isSmAvailable;
   }

   /**
    * @throws InterruptedException
    */
   public void sendSmAcknowledgementInternal() throws InterruptedException {
	   // Does nothing when there is no packet writer.
	   SMPacketWriter wr = connection.getPacketWriter();
		if (wr != null) {
			wr.sendPacket(new StreamManagement.AckAnswer(clientHandledStanzasCount));
		}
   }
   
   public boolean isSmEnabled() {
	   return SMEnabled;
   }

   /**
    * 
    * Returns the smaller of the client and server resumption times in seconds;
    * unset values count as Integer.MAX_VALUE.
    * 
    * @return
    */
   public int getMaxSmResumptionTime() {
       // Example: client -1 and server 600 give min(Integer.MAX_VALUE, 600) = 600 seconds.
       int clientResumptionTime = smClientMaxResumptionTime > 0 ? smClientMaxResumptionTime : Integer.MAX_VALUE;
       int serverResumptionTime = smServerMaxResumptimTime > 0 ? smServerMaxResumptimTime : Integer.MAX_VALUE;
       return Math.min(clientResumptionTime, serverResumptionTime);
   }
   
   
   protected final ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
		return removeCallbacksService.schedule(runnable, delay, unit);
	}
   
   public void throwAlreadyConnectedExceptionIfAppropriate()
           throws XMPPException {
       // Throws only when connected and not marked as disconnected but resumable.
       if (connection.isConnected() && !disconnectedButResumeable) {
           throw new XMPPException();
       }
   }
   
   public void throwNotConnectedExceptionIfAppropriate()
           throws XMPPException {
       // Throws when there is no packet writer, or when the writer's check returns false.
       SMPacketWriter wr = connection.getPacketWriter();
       if (wr == null) {
           throw new XMPPException();
           }
       else if (!wr.throwNotConnectedExceptionIfDoneAndResumptionNotPossible() ){
            throw new XMPPException();
       }
   }
   
   public void throwAlreadyLoggedInExceptionIfAppropriate()
           throws XMPPException {
       if (connection.isAuthenticated() && !disconnectedButResumeable) {
           throw new XMPPException();
       }
   }

   /**
    * Starts the thread that watches for missing acknowledgements.
    */
   public void startSendCheckOut() {
	   // The thread starts in the constructor; a watcher already in checksendout is replaced
	   // without a reset.
	   checksendout = new CheckSendTimeOut();
   }
   
   /**
    * The flag means an ack is awaited. waiteAsknowledge sets it and wakes the thread, which then
    * waits up to 15 seconds; handleAsknowledge and reset clear it and wake the thread. A flag
    * still set after the wait is taken as a timeout.
    */
   public class CheckSendTimeOut extends Thread
   {
	   private AtomicBoolean waiteAsknowledgewaite = new AtomicBoolean();

	public CheckSendTimeOut()
	   {
		   start();
	   }
	   
	@Override
	public void run() {
		// The queue is checked only after each wake, so the loop ends after a notify that follows
		// the queue being nulled.
		while (unacknowledgedStanzas != null) {
			synchronized (waiteAsknowledgewaite) {
				if (!waiteAsknowledgewaite.get()) {
					System.out.println("CheckSendTimeOut 1");
					try {
						// Idle wait until waiteAsknowledge or reset notifies.
						waiteAsknowledgewaite.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				else if (waiteAsknowledgewaite.get()) {
					System.out.println("CheckSendTimeOut 2");
					try {
						// A notify from handleAsknowledge ends this wait early with the flag
						// already cleared, so the check below does nothing.
						waiteAsknowledgewaite.wait(15 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					//连接超时
					if (waiteAsknowledgewaite.get()) {
						System.out.println("CheckSendTimeOut 3");
						// Cleared before the error is reported, so one missing ack is reported
						// once.
						waiteAsknowledgewaite.set(false);
						connection.getPacketReader().notifyConnectionError(
								new Exception("send packet time out 15s"));
					}
				}
			}
		}
	}
	
	public void reset() {
		synchronized (waiteAsknowledgewaite) {
			System.out.println("CheckSendTimeOut 4");
			waiteAsknowledgewaite.set(false);
			waiteAsknowledgewaite.notify();
		}
	}

	public void waiteAsknowledge() {
		// start wait
		synchronized (waiteAsknowledgewaite) {
			System.out.println("CheckSendTimeOut 5");
			// Notifies only on the idle-to-waiting change; calls while an ack is already awaited
			// do not restart the 15 second window.
			if (!waiteAsknowledgewaite.get()) {
				waiteAsknowledgewaite.set(true);
				waiteAsknowledgewaite.notify();
			}
		}
	}

	public void handleAsknowledge() {
		// stop wait
		synchronized (waiteAsknowledgewaite) {
			System.out.println("CheckSendTimeOut 6");
			// Notifies only when an ack was awaited; an ack that arrives with the flag clear
			// changes nothing.
			if (waiteAsknowledgewaite.get()) {
				waiteAsknowledgewaite.set(false);
				waiteAsknowledgewaite.notify();
			}
		}
	}
   }
}
