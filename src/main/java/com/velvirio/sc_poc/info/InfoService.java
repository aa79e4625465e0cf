/*
 * Client side of a JSON-over-UDP signalling exchange: it builds request, response and notify
 * messages, queues them for one sender thread, and hands incoming datagrams from a second thread
 * to an IPocInfoListener. Outgoing text goes through msgEnqueueQueue into msgSendingQueue.
 * sendingTask sends it and keeps one unacknowledged message in lastSendMsg, resending it until its
 * seq shows up in seqReceivedPool or the retry limit is hit. receiveMsgTask drains
 * msgReceivedQueue, which the socket is given as its receive queue; it acks server messages,
 * records acks in seqReceivedPool and dispatches the rest by type. connectSocket must run before
 * any send, destroySocket stops both threads, and the two queues double as wait/notify monitors
 * between the threads.
 */
package com.velvirio.sc_poc.info;

import android.text.TextUtils;
import android.util.Log;

import com.velvirio.sc_poc.PocUtils;
import com.velvirio.sc_poc.media.AbstractMediaService;
import com.velvirio.sc_poc.socket.CommonUdpSocket;

import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velvirio.cn.sc_base.log.SCLog;

/**
 * One instance owns one socket, two worker threads and the send/retry state; the login token is
 * static and so is shared by every instance.
 */
public class InfoService {

    /**
     * Receives dispatched messages and the keepalive/login retry failure; while it is null,
     * onDispatchPocMsg drops every message and no retry failure is reported.
     */
    private IPocInfoListener pocInfoListener;

    public void setPocInfoListener(IPocInfoListener pocInfoListener) {
        this.pocInfoListener = pocInfoListener;
    }

    /**
     * The socket and both threads are created only when msgSocket is null, that is on the first
     * call or after destroySocket; a repeat call reuses them and only re-binds and re-targets the
     * socket.
     */
    public void connectSocket(String ip, int port) {
        if (msgSocket == null) {
            msgSocket = new CommonUdpSocket(TAG);
            sendingThread = new Thread(sendingTask, "sendingTask");
            sendingThread.start();

            receiveThread = new Thread(receiveMsgTask, "receiveMsgTask");
            receiveThread.start();
        }
        // Cleared so the worker loops keep running after an earlier destroySocket set them.
        exitSending = false;
        exitReceiving = false;
        // The socket fills msgReceivedQueue, which receiveMsgTask drains.
        msgSocket.setReceiveQueue(msgReceivedQueue);
        msgSocket.bindLocal(null);
        msgSocket.configRemoteNetInfo(ip, port);
        msgSocket.connect();
    }

    /**
     * Retry limit: one first send plus up to three resends before the pending message is dropped.
     */
    private static int MSG_REPEAT_COUNT = 3;
    private static int MSG_TIMEOUT = 200;   // 消息发出后，等待该时间后判断是否收到ack，若未收到，则重新发送
    /**
     * Sleep step of the sender loop; timeCount grows by it, so a resend fires once timeCount
     * exceeds MSG_TIMEOUT, e.g. after 21 steps of 10 ms = 210 ms > 200.
     */
    private static int MSG_TIMESPACE = 10;
    /**
     * Extra pause after resending a keepalive, taken instead of the normal step.
     */
    private static int MSG_KEEPALIVE_TIMESPACE = 200;
    /**
     * Capacity of seqReceivedPool; putSeqPool evicts the oldest seq beyond 16, so an ack only
     * counts while it is among the last 16 received.
     */
    private final int MaxSeqReceivedPoolSize = 16;

    private static final String TAG = "InfoService";
    /**
     * Datagrams filled in by the socket; also the monitor receiveMsgTask waits on when it is
     * empty.
     */
    private final ConcurrentLinkedQueue<AbstractMediaService.DataInfo> msgReceivedQueue;
    /**
     * Outgoing JSON strings in FIFO order; also the monitor the sender waits on and
     * msgEnqueueQueue notifies.
     */
    private final ConcurrentLinkedQueue<String> msgSendingQueue;
    private final ConcurrentLinkedQueue<Integer> seqReceivedPool;   // 已接收的消息队列池
    private CommonUdpSocket msgSocket;
    private long currentSeq = 0L;   // 当前命令序列号 每次发送消息后，加1
    private long lastAckSeq = -1L;  // 上一次ack的seq

    private volatile boolean exitSending = false;
    private volatile boolean exitReceiving = false;

    /**
     * True while the sender is known to be busy, so msgEnqueueQueue notifies only on the first
     * enqueue after the sender went idle. Read and written only inside
     * synchronized(msgSendingQueue).
     */
    private boolean hasMsg2Send = false;

    /**
     * The one message awaiting an ack, or null; volatile because stopSendingMsg clears it from
     * another thread.
     */
    private volatile PocMsg lastSendMsg = null;
    /**
     * Resends of the current lastSendMsg; reset whenever a new message is taken from the queue.
     */
    private int sendRepeatCount = 0;
    /**
     * Keepalive/login resends in a row; reset only when a login or keepalive reply is dispatched,
     * so it can span several messages.
     */
    private int aliveRepeatCount = 0;

    /**
     * Sender loop: each pass either starts the next queued message or watches the pending one,
     * ticking timeCount by MSG_TIMESPACE.
     */
    private Runnable sendingTask = new Runnable() {
        @Override
        public void run() {
            int timeCount = 0;
            while (!exitSending) {
                // The volatile field is read once so the ack check and the resend act on the same
                // message even if stopSendingMsg nulls it meanwhile.
                PocMsg pendingMsg = lastSendMsg;
                if (pendingMsg == null || seqReceivedPool.contains(pendingMsg.getSeq())) {
                    // 若没有最后一条需要发送的消息，或已经收到服务器的ack，则发送最新的消息
                    timeCount = 0;
                    // The queue is polled and the idle flag cleared under the same lock
                    // msgEnqueueQueue holds, so an offer cannot slip in between an empty poll and
                    // the wait and be missed.
                    synchronized (msgSendingQueue) {
                        String msg = msgSendingQueue.poll();
                        sendRepeatCount = 0;
                        if (!TextUtils.isEmpty(msg)) {
                            // Sent before parsing, so a string that is not valid JSON still goes
                            // out once, just without retry.
                            msgSocket.sendStrMsg(msg);
                            try {
                                PocMsg pocMsg = new PocMsg(msg);
                                String op = pocMsg.optString("op");
                                String type = pocMsg.optString("type");
                                // rspack和notify不需要缓存重发
                                if (!TextUtils.equals(op, "rspack") && !TextUtils.equals(op, "notify")) {
                                    // A fresh PocMsg from the same text becomes the retry
                                    // candidate; every op other than rspack and notify is kept
                                    // this way, while acks and notifies are sent once.
                                    lastSendMsg = new PocMsg(msg);
                                }
                            } catch (JSONException e) {
                                SCLog.e(TAG, "json 解析错误：" + msg);
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Marking the sender idle makes the next msgEnqueueQueue call
                                // notify.
                                hasMsg2Send = false;
                                // Skips the wait once destroySocket has asked the loop to exit.
                                if (!exitSending) {
                                    msgSendingQueue.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // 若上一条消息没有被确认，则重发上一条数据
                    if (timeCount > MSG_TIMEOUT) {
                        // Timeout passed with all resends used; e.g. a non-keepalive message sent
                        // at t=0 is resent near 210, 420 and 630 ms and dropped near 840 ms.
                        if (sendRepeatCount >= MSG_REPEAT_COUNT) {
                            Log.e(TAG, String.format(Locale.getDefault(), "sendingTask error: 未收到%s的ack ", pendingMsg.optString("seq")));
                            // Dropping the pending message lets the next pass take a new one from
                            // the queue.
                            lastSendMsg = null;
                            Log.e(TAG, "PocMsg msgSendingQueue size=" + msgSendingQueue.size());
                            // After a failed exchange a backlog of more than 10 messages is
                            // discarded rather than sent late; smaller backlogs are kept.
                            if (msgSendingQueue.size() > 10) {
                                msgSendingQueue.clear();
                            }
                            timeCount = 0;
                            // Restarts the loop without the step sleep.
                            continue;
                        } else {
                            // Resends the stored text unchanged, keeping its original seq so the
                            // reply ack can match it.
                            msgSocket.sendStrMsg(pendingMsg.getWholeMsg());
                            sendRepeatCount++;
                            SCLog.e(TAG, "PocMsg 重发次数=" + sendRepeatCount + "， " + pendingMsg.getType() + " seq=" + pendingMsg.getSeq());
                            Log.d(TAG, "PocMsg 重发 seqReceivedPool size=" + seqReceivedPool.size());

                            // Login and keepalive resends feed aliveRepeatCount; from the third
                            // such resend on, each further one reports onAliveRepeatFail again
                            // until a login or keepalive reply resets the count.
                            if (TextUtils.equals(pendingMsg.getType(), "keepalive")
                                    || TextUtils.equals(pendingMsg.getType(), "login")) {
                                aliveRepeatCount++;
                                SCLog.e(TAG, "PocMsg  心跳 重发次数=" + aliveRepeatCount + "， " + pendingMsg.getType() + " seq=" + pendingMsg.getSeq());

                                if (aliveRepeatCount >= 3 && pocInfoListener != null) {
                                    SCLog.d(TAG, "PocMsg  心跳 重发次数=" + aliveRepeatCount + "， pocInfoListener.onAliveRepeatFail ");
                                    pocInfoListener.onAliveRepeatFail();
                                }
                            }

                            // A keepalive resend sleeps MSG_KEEPALIVE_TIMESPACE and restarts the
                            // count, so keepalive resends are spaced about 410 ms apart (200 sleep
                            // plus 21 steps of 10) instead of 210.
                            if (TextUtils.equals(pendingMsg.getType(), "keepalive")) {
                                try {
                                    Thread.sleep(MSG_KEEPALIVE_TIMESPACE);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                timeCount = 0;
                                continue;
                            } else {
                                // Other types restart their timeout from this resend.
                                timeCount = 0;
                            }
                        }
                    }
                }
                try {
                    // Step that drives timeCount; the wait path also passes here after being
                    // woken.
                    Thread.sleep(MSG_TIMESPACE);
                    timeCount += MSG_TIMESPACE;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Receiver loop; each pass handles at most one datagram or waits for one.
     */
    private Runnable receiveMsgTask = new Runnable() {
        @Override
        public void run() {

            while (!exitReceiving) {
                checkReceiveMsg();
            }
        }
    };
    private Thread sendingThread = null;
    private Thread receiveThread = null;
    /**
     * Seq of the last dispatched server message; the -100 start lets the first message through.
     * Only an immediate repeat of the same seq is suppressed, so a retransmission arriving after
     * another message is dispatched again.
     */
    private int handledSeq = -100;

    /**
     * Set from the result field of each login reply by parseToken.
     */
    private boolean onLine = false;

    /**
     * Only the queues are created here; connectSocket must run before anything is sent.
     */
    public InfoService() {
        msgReceivedQueue = new ConcurrentLinkedQueue<>();
        msgSendingQueue = new ConcurrentLinkedQueue<>();
        seqReceivedPool = new ConcurrentLinkedQueue<>();
    }

    /**
     * Empty or null strings are ignored. Under the queue lock the message is appended and, if the
     * sender had marked itself idle, one waiting thread is woken.
     */
    private void msgEnqueueQueue(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            synchronized (msgSendingQueue) {
                msgSendingQueue.offer(msg);
                if (!hasMsg2Send) {
                    hasMsg2Send = true;
                    msgSendingQueue.notify();
                }
            }
        }
    }

    /**
     * Converts the oldest datagram to text using only its first length bytes; returns null when
     * the queue is empty.
     */
    private String msgDequeueQueue() {
        AbstractMediaService.DataInfo dataInfo = msgReceivedQueue.poll();
        if (dataInfo != null) {
            return PocUtils.bytes2Str(dataInfo.data, dataInfo.length);
        }
        return null;
    }

    /**
     * One receive step: dequeue or wait, parse, then either acknowledge and dispatch, or record an
     * ack.
     */
    private void checkReceiveMsg() {
        String msg;
        PocMsg pocMsg = null;
        // Dequeue and wait share the lock so a notify on msgReceivedQueue is not lost between
        // them.
        synchronized (msgReceivedQueue) {
            msg = msgDequeueQueue();
            if (msg == null) {
                try {
                    if (!exitReceiving) {
                        msgReceivedQueue.wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns after any wake-up; the loop re-checks the exit flag and tries again.
                return;
            }
        }
        try {
            pocMsg = new PocMsg(msg);
        } catch (JSONException e) {
            SCLog.e(TAG, "json rec error：" + msg);
            e.printStackTrace();
        }
        if (pocMsg != null) {
            SCLog.i(TAG, "PocMsg receive: " + pocMsg.getOp() + " " + pocMsg.getType() + " seq=" + pocMsg.getSeq());
            if (!TextUtils.equals(pocMsg.getOp(), "reqack") && !TextUtils.equals(pocMsg.getOp(), "rspack")) {
                // 若消息来自服务器，且不是ack，则回复该消息的ack信息（心跳除外）
                int seq = pocMsg.getSeq();
                if (!TextUtils.equals("keepalive", pocMsg.getType())) {
                    responseAck(seq);
                }
                if (handledSeq != seq) {         // 收到的消息未处理
                    onDispatchPocMsg(pocMsg);
                }
                // Updated even for duplicates, so the same seq repeated any number of times in a
                // row is dispatched once.
                handledSeq = seq;
            } else {
                // 若是reqack或rspack，表示已收到发送的消息
                lastAckSeq = pocMsg.getSeq();
                // Both reqack and rspack count as acknowledgement; the pool lets the sender see
                // that its pending seq arrived.
                putSeqPool(pocMsg.getSeq());
            }
        }
    }

    /**
     * Keeps at most 16 seqs, oldest out first: with 16 stored, adding a 17th drops the earliest.
     * Duplicates are stored again, not merged.
     */
    public void putSeqPool(int seq) {
        if (seqReceivedPool.size() >= MaxSeqReceivedPoolSize) {
            seqReceivedPool.poll();
        }
        seqReceivedPool.offer(seq);
    }


    /**
     * Drops all queued traffic and remembered acks but keeps lastSendMsg, so a pending message
     * keeps being retried until it times out.
     */
    public void clearMsg() {
        msgSendingQueue.clear();
        msgReceivedQueue.clear();
        seqReceivedPool.clear();
    }

    /**
     * Abandons both the queue and the pending retry; the sender moves on with whatever is enqueued
     * afterwards.
     */
    public void stopSendingMsg() {
        msgSendingQueue.clear();
        lastSendMsg = null;
    }

    /**
     * The ack for a server message carries only op rspack and the server's seq, with no token or
     * poc_tel, and the sender does not keep it for retry.
     */
    private void responseAck(int seq) {
        PocMsg msg = new PocMsg();
        msg.addMsg("op", "rspack");
        msg.addMsg("seq", seq);
        msgEnqueueQueue(msg.getWholeMsg());
    }

    /**
     * Adds token (when hasToken), op, poc_tel and the next seq, then enqueues. Synchronized on the
     * instance so concurrent callers get distinct seqs, e.g. currentSeq 5 stamps seq 5 and leaves
     * 6. With hasToken and no token yet, the message is logged and dropped.
     */
    private synchronized void sendRequest(boolean hasToken, PocMsg pocMsg) {
        if (hasToken) {
            if (!TextUtils.isEmpty(token)) {
                pocMsg.addMsg("token", token);
            } else {
                Log.e(TAG, "sendRequest: token is invalid, please login again");
                return;
            }
        }
        pocMsg.addMsg("op", "request");
        pocMsg.addMsg("poc_tel", innerPocTel);
        pocMsg.addMsg("seq", currentSeq);
        currentSeq += 1;
        // The counter restarts at 0 instead of reaching Long.MAX_VALUE.
        if (currentSeq == Long.MAX_VALUE) {
            // 重置序列号
            currentSeq = 0L;
        }
        msgEnqueueQueue(pocMsg.getWholeMsg());
    }

    /**
     * Like sendRequest but with op response and no seq of its own: callers put the server's seq in
     * beforehand and it stays. currentSeq still advances.
     */
    private synchronized void sendResponse(boolean hasToken, PocMsg pocMsg) {
        if (hasToken) {
            if (!TextUtils.isEmpty(token)) {
                pocMsg.addMsg("token", token);
            } else {
                Log.e(TAG, "sendRequest: token is invalid, please login again");
                return;
            }
        }
        pocMsg.addMsg("op", "response");
        pocMsg.addMsg("poc_tel", innerPocTel);
        currentSeq += 1;
        if (currentSeq == Long.MAX_VALUE) {
            // 重置序列号
            currentSeq = 0L;
        }
        msgEnqueueQueue(pocMsg.getWholeMsg());
    }

    /**
     * Same stamping as sendRequest with op notify; the sender sends notifies once and never waits
     * for their ack.
     */
    private synchronized void sendNotify(boolean hasToken, PocMsg pocMsg) {
        if (hasToken) {
            if (!TextUtils.isEmpty(token)) {
                pocMsg.addMsg("token", token);
            } else {
                Log.e(TAG, "sendRequest: token is invalid, please login again");
                return;
            }
        }
        pocMsg.addMsg("op", "notify");
        pocMsg.addMsg("poc_tel", innerPocTel);
        pocMsg.addMsg("seq", currentSeq);
        currentSeq += 1;
        if (currentSeq == Long.MAX_VALUE) {
            // 重置序列号
            currentSeq = 0L;
        }
        msgEnqueueQueue(pocMsg.getWholeMsg());
    }

    /**
     * Token-required shorthand used by every request except login.
     */
    private void sendRequest(PocMsg pocMsg) {
        sendRequest(true, pocMsg);
    }

    private void sendResponse(PocMsg pocMsg) {
        sendResponse(true, pocMsg);
    }

    private void sendNotify(PocMsg pocMsg) {
        sendNotify(true, pocMsg);
    }

    /**
     * Static, so shared by all instances; replaced by parseToken on each login reply and empty
     * until then. Token-requiring sends are dropped while it is empty.
     */
    private static String token = "";           // 登录服务器后的token，随着登录成功而变化
    /**
     * Set by login and stamped as poc_tel on every later request, response and notify.
     */
    private String innerPocTel = "";

    /**
     * Sent without a token because the token only comes back in the login reply.
     */
    public void login(String account, String passwd, String pocTel,
                      String serverIp, boolean is4G) {
        innerPocTel = pocTel;
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "login");
        pocMsg.addMsg("account", account);
        // The password is passed through PocUtils.makeMd5 before it goes into the message.
        pocMsg.addMsg("passwd", PocUtils.makeMd5(passwd));
        pocMsg.addMsg("poc_tel", serverIp);
        pocMsg.addMsg("server_ip", serverIp);
        pocMsg.addMsg("net_type", is4G ? "4G" : "WIFI");

        sendRequest(false, pocMsg);
    }

    public void logout() {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "logout");
        sendRequest(pocMsg);
    }

    /**
     * A reply to this resets aliveRepeatCount in onDispatchPocMsg; unacked resends of it count
     * toward onAliveRepeatFail.
     */
    public void keepAlive() {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "keepalive");
        sendRequest(pocMsg);
    }

    /**
     * @Description consult audio and video sdp with server
     **/
    public void consultSdp(int aPort, int vPort, String local) {
        // Sends the local ip plus an audio port with codec PCMA and a video port with codec H264
        // as nested objects.
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "consult_sdp");
        pocMsg.addMsg("ip", local);
        JSONObject audioObj = new JSONObject();
        try {
            audioObj.putOpt("port", aPort);
            audioObj.putOpt("code", "PCMA");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pocMsg.addMsg("audio_sdp", audioObj);

        JSONObject videObj = new JSONObject();
        try {
            videObj.putOpt("port", vPort);
            videObj.putOpt("code", "H264");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pocMsg.addMsg("video_sdp", videObj);
        sendRequest(pocMsg);
    }

    public void requestGroupStatus(String groupName) {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "poc_status");
        pocMsg.addMsg("group_no", groupName);
        sendRequest(pocMsg);
    }

    public void requestAllGroupStatus() {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "poc_all_status");
        sendRequest(pocMsg);
    }

    public void switchGroup(String groupName) {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "poc_switch");
        pocMsg.addMsg("group_no", groupName);
        sendRequest(pocMsg);
    }

    /**
     * @Description reject temp group
     **/
    public void rejectTempGroup(String tmpGroupNo, int seq) {
        // A response echoing the invitation's seq with result fail.
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "on_join_temppoc");
        pocMsg.addMsg("group_no", tmpGroupNo);
        pocMsg.addMsg("result", "fail");
        pocMsg.addMsg("reason", "user reject");
        pocMsg.addMsg("seq", seq);
        sendResponse(pocMsg);
    }

    /**
     * @Description accept temp group
     **/
    public void acceptTempGroup(String tmpGroupNo, int seq) {
        // Same shape as rejectTempGroup, with result suc and no reason.
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "on_join_temppoc");
        pocMsg.addMsg("group_no", tmpGroupNo);
        pocMsg.addMsg("result", "suc");
        pocMsg.addMsg("seq", seq);
        sendResponse(pocMsg);
    }

    public void exitPoc() {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "poc_exit");
        sendRequest(pocMsg);
    }

    /**
     * The pocTel argument travels as group_no.
     */
    public void requestPtt(String pocTel) {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "press_ptt");
        pocMsg.addMsg("group_no", pocTel);
        sendRequest(pocMsg);
    }

    public void releasePtt() {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "release_ptt");
        sendRequest(pocMsg);
    }

    /**
     * Coordinates are attached only when longitude is non-empty; latitude is not checked on its
     * own.
     */
    public void openSos(String lati, String longi) {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "open_sos");
        if (!TextUtils.isEmpty(longi)) {
            pocMsg.addMsg("latitude", lati);
            pocMsg.addMsg("longitude", longi);
        }
        sendRequest(pocMsg);
    }

    /**
     * The elapsed time is carried in the reason field.
     */
    public void closeSos(int passedTime) {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "close_sos");
        pocMsg.addMsg("reason", passedTime);
        sendRequest(pocMsg);
    }

    /**
     * @Description join temp poc group
     **/
    public void joinTmpGroup(String[] pocTels, String groupNo) {
        // One members entry per array element, in order; an empty array sends an empty members
        // list.
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "poc_op_join_tmp_group");
        JSONArray temp = new JSONArray();
        for (String tel : pocTels) {
            temp.put(tel);
        }
        pocMsg.addMsg("members", temp);
        pocMsg.addMsg("group_no", groupNo);
        sendRequest(pocMsg);
    }

    /**
     * @Description join temp poc group
     **/
    public void joinTmpGroup(String pocTel, String groupNo) {
        // Single-member form of the array overload.
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "poc_op_join_tmp_group");
        JSONArray temp = new JSONArray();
        temp.put(pocTel);
        pocMsg.addMsg("members", temp);
        pocMsg.addMsg("group_no", groupNo);
        sendRequest(pocMsg);
    }

    /**
     * @Description nofity video info when video first show
     **/
    public void notifyFirstVideInfo(String resolution, String bitrate) {
        // Sent as a notify, so it is never retried.
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "video_info");
        pocMsg.addMsg("resolution", resolution);
        pocMsg.addMsg("bit_rate", bitrate);
        sendNotify(pocMsg);
    }

    /**
     * @Description notify video info when configuration of video changed
     **/
    public void notifyChangedVideInfo(String resolution, String bitrate) {
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "video_diag");
        pocMsg.addMsg("resolution", resolution);
        pocMsg.addMsg("bit_rate", bitrate);
        sendNotify(pocMsg);
    }

    /**
     * @Description response open cloudeye audio
     **/
    public void resOpenCloudEyeAudio(int seq) {
        // Always answers success, and seq is not checked.
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "on_open_cloudeye_audio");
        pocMsg.addMsg("result", "suc");
        pocMsg.addMsg("seq", seq);
        sendResponse(pocMsg);
    }

    /**
     * @Description response close cloudeye audio
     **/
    public void resCloseCloudEyeAudio(int seq) {
        // A seq of -1 sends nothing.
        if (seq == -1) {
            return;
        }
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "on_close_cloudeye_audio");
        pocMsg.addMsg("result", "suc");
        pocMsg.addMsg("seq", seq);
        sendResponse(pocMsg);
    }

    /**
     * @Description response open cloudeye request
     **/
    public void resOpenCloudEye(boolean suc, int seq) {
        // Here seq is not checked for -1; a failure carries reason 400.
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("type", "on_open_cloudeye");
        pocMsg.addMsg("seq", seq);
        if (suc) {
            pocMsg.addMsg("result", "suc");
        } else {
            pocMsg.addMsg("result", "fail");
            pocMsg.addMsg("reason", 400);
        }
        sendResponse(pocMsg);
    }


    /**
     * @Description response close cloudeye request
     **/
    public void resCloseCloudEye(boolean suc, int seq) {
        if (seq == -1) {
            return;
        }
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("seq", seq);
        pocMsg.addMsg("type", "on_close_cloudeye");
        if (suc) {
            pocMsg.addMsg("result", "suc");
        } else {
            pocMsg.addMsg("result", "fail");
            pocMsg.addMsg("reason", 400);
        }
        sendResponse(pocMsg);
    }

    /**
     * @Description response request of changing resolution
     **/
    public void resChangeCloudEyeResolution(boolean suc, int seq, String resolution) {
        // A failure carries reason 401 and success carries none; the requested resolution is
        // echoed in both cases.
        if (seq == -1) {
            return;
        }
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("seq", seq);
        pocMsg.addMsg("type", "on_change_resolution");
        pocMsg.addMsg("resolution", resolution);
        if (suc) {
            pocMsg.addMsg("result", "suc");
        } else {
            pocMsg.addMsg("result", "fail");
            pocMsg.addMsg("reason", 401);
        }
        sendResponse(pocMsg);
    }

    /**
     * A failure carries reason 201; a seq of -1 sends nothing.
     */
    public void resDownAudioOpen(boolean success, int seq) {
        if (seq == -1) {
            return;
        }
        PocMsg pocMsg = new PocMsg();
        pocMsg.addMsg("seq", seq);
        pocMsg.addMsg("type", "down_audio_open");
        if (success) {
            pocMsg.addMsg("result", "suc");
        } else {
            pocMsg.addMsg("result", "fail");
            pocMsg.addMsg("reason", 201);
        }
        sendResponse(pocMsg);

    }

    /**
     * Text of the last pocStatus and allPocStatus messages, used to skip identical repeats;
     * cleared on pocSwitch.
     */
    private String lastPocStatus, lastPocAllStatus;

    /**
     * Reflects the most recent login reply only.
     */
    public boolean isOnLine() {
        return onLine;
    }

    /**
     * The token is overwritten even when the reply has none, which stops token-requiring sends
     * until the next login reply with a token.
     */
    private void parseToken(PocMsg pocMsg) {
        token = pocMsg.optString("token", "");
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "parseToken: token invalid");
        }
        if (TextUtils.equals(pocMsg.optString("result"), "suc")) {
            onLine = true;
        } else {
            onLine = false;
        }
    }

    /**
     * Runs on the receive thread, so listener callbacks do too. Each handled type calls its
     * listener method; most then report onUpdateState(type), while cases that return skip it.
     */
    private void onDispatchPocMsg(PocMsg pocMsg) {
        if (pocMsg == null || pocInfoListener == null) {
            return;
        }
        String type = pocMsg.getType();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // The mapping from type strings to EnumPocTypes values lives in EnumPocTypes.getType.
        EnumPocTypes enumType = EnumPocTypes.getType(type);
        switch (enumType) {
            case login: {
                // A login reply ends the alive-retry streak before the token is read.
                aliveRepeatCount = 0;
                parseToken(pocMsg);
                pocInfoListener.onLoginResult(pocMsg);
            }
            break;
            case logout:
                pocInfoListener.onLogoutResult(pocMsg);
                break;
            case openSos:
                pocInfoListener.onSosOpened(pocMsg);
                break;
            case pocExit:
                pocInfoListener.onPocExited(pocMsg);
                break;
            case closeSos:
                pocInfoListener.onSosClosed(pocMsg);
                break;
            case pressPtt:
                pocInfoListener.onPttRequested(pocMsg);
                break;
            case releasePtt:
                pocInfoListener.onPttReleased(pocMsg);
                break;
            case keepAlive:
                aliveRepeatCount = 0;
                pocInfoListener.onKeepAliveReceived(pocMsg);
                // Keepalive replies skip onUpdateState.
                return;
            case pocStatus:
                // Status text identical to the last one is dropped entirely, onUpdateState
                // included.
                if (TextUtils.equals(lastPocStatus, pocMsg.getWholeMsg())) {
                    return;
                }
                lastPocStatus = pocMsg.getWholeMsg();
                pocInfoListener.onPocStatusReceived(pocMsg);
                break;
            case allPocStatus:
                if (TextUtils.equals(lastPocAllStatus, pocMsg.getWholeMsg())) {
                    return;
                }
                lastPocAllStatus = pocMsg.getWholeMsg();
                pocInfoListener.onAllPocStatusReceived(pocMsg);
                break;
            case pocSwitch: {
                // Forgetting both cached statuses makes the next status after a switch reach the
                // listener even if it is unchanged.
                lastPocStatus = null;
                lastPocAllStatus = null;
                pocInfoListener.onPocSwitched(pocMsg);
            }
            return;
            case consultSdp:
                pocInfoListener.onSdpConsulted(pocMsg);
                break;
            case pocTmpGroup:
                pocInfoListener.onPocTmpGroupResult(pocMsg);
                break;
            case pocJoinTmpGroup:
                pocInfoListener.onPocJoinTmpGroupResult(pocMsg);
                // These cases return early and so do not trigger onUpdateState.
                return;
            case onOpenCloudEye:
                pocInfoListener.onCloudEyeOpened(pocMsg);
                return;
            case onCloseCloudEye:
                pocInfoListener.onCloudEyeClosed(pocMsg);
                return;
            case onOpenCloudEyeAudio:
                pocInfoListener.onCloudEyeAudioOpened(pocMsg);
                break;
            case onCloseCloudEyeAudio:
                pocInfoListener.onCloudEyeAudioClosed(pocMsg);
                break;
            case onJoinTmpPoc:
                pocInfoListener.onJoinTmpGroup(pocMsg);
                return;
            case onMemStatus:
                pocInfoListener.onNotifiedMemStatus(pocMsg);
                break;
            case onGroupStatus:
                pocInfoListener.onNotifiedGroupStatus(pocMsg);
                break;
            case onGroupSwitch:
                pocInfoListener.onNotifiedGroupSwitch(pocMsg);
                break;
            case onSpeakerStatus:
                pocInfoListener.onNotifiedSpeaking(pocMsg);
                break;
            case onCancelJoinTmpPoc:
                pocInfoListener.onCancelJoinTempPoc(pocMsg);
                break;
            case onChangeResolution:
                pocInfoListener.onChangeResolution(pocMsg);
                break;
            case onNetDiag:
                pocInfoListener.onNetDiag(pocMsg);
                break;
            case down_audio_open:
                pocInfoListener.onDownAudioOpen(pocMsg);
                break;
            case down_audio_close:
                pocInfoListener.onDownAudioClose(pocMsg);
                break;
            // Unmatched types still reach onUpdateState.
            default:
        }
        pocInfoListener.onUpdateState(type);
    }

    /**
     * Must follow connectSocket: msgSocket and both threads are used without null checks.
     */
    public void destroySocket() {
        msgSocket.disconnect();
        // Flags are set before the notifies so the woken threads see them and leave their loops.
        exitReceiving = true;
        exitSending = true;
        synchronized (msgSendingQueue) {
            msgSendingQueue.notifyAll();
        }
        synchronized (msgReceivedQueue) {
            msgReceivedQueue.notifyAll();
        }

        try {
            // Waits at most 50 ms per thread; a thread still running then is just dropped from the
            // fields.
            sendingThread.join(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            receiveThread.join(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Nulling msgSocket makes the next connectSocket build a new socket and new threads.
        sendingThread = null;
        receiveThread = null;
        msgSocket = null;
    }
}
