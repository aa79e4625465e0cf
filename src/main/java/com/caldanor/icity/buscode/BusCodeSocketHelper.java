/*
 * Keeps one shared Socket.IO connection through which the server pushes bus-code events to a
 * presenter. initSocket builds the socket, registers the listeners and connects. When the connect
 * event fires, it emits an access message carrying the user's access token. After that,
 * "qrcode_msg" and "order_msg" payloads are parsed as JSON and forwarded to the presenter, which
 * is held only weakly. connectSocket builds a socket only when none exists, and disconnectSocket
 * removes the listeners, disconnects and clears the field so the next connectSocket starts fresh.
 */
package com.caldanor.icity.buscode;

import android.text.TextUtils;
import android.util.Log;

import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.buscode.presenter.BusCodePresenter;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class BusCodeSocketHelper {
    private static final String TAG = BusCodeSocketHelper.class.getSimpleName();
    /**
     * Created lazily by the first getInstance call and returned by every later call.
     */
    private static BusCodeSocketHelper instance;
    private Socket socket;
    /**
     * Starts out wrapping null, so events that arrive before a presenter is set are dropped; being
     * weak, it does not keep the presenter alive.
     */
    private WeakReference<BusCodePresenter> mBusCodePresenter = new WeakReference<>(null);
    /**
     * Set true by initSocket and cleared by the connect, error, disconnect and connect_timeout
     * handlers and by disconnectSocket.
     */
    private boolean isConnecting; //正在连接中

    public static BusCodeSocketHelper getInstance() {
        if (instance == null) {
            instance = new BusCodeSocketHelper();
        }
        return instance;
    }

    private BusCodeSocketHelper() {
    }

    /**
     * Replacing the reference sends later bus and order events to the new presenter; a null
     * reference or one holding null makes the handlers skip them.
     */
    public void setBusCodePresenterWeakReference(WeakReference<BusCodePresenter> busCodePresenter) {
        mBusCodePresenter = busCodePresenter;
    }

    /**
     * Always assigns a new socket to the field; connectSocket calls it only when the field is
     * null.
     */
    public void initSocket() {
        isConnecting = true;
        try {
            //根据服务地址初始化
            String url = ICityHttpOperation.resolveUrl("http://ws.socket.example:30020");
            // IO.socket throws URISyntaxException for a malformed address; the catch at the end
            // then prints it and no connection is attempted.
            socket = IO.socket(url);
            // Each on() returns the same emitter, which lets all listeners be registered in one
            // chain before connect() is called.
            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogProxy.d(TAG, "EVENT_CONNECT: " + args);
                    isConnecting = false;
                    // The token is emitted only from here, so it is sent once the connection is
                    // established rather than at construction time.
                    sendMessage();
                }
            }).on("error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogProxy.d(TAG, "EVENT_ERROR: " + args);
                    // Error, disconnect and timeout only clear the flag and log; no retry is
                    // started here.
                    isConnecting = false;
                }
            }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogProxy.d(TAG, "EVENT_DISCONNECT: " + args);
                    isConnecting = false;
                }
            }).on("connect_timeout", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogProxy.d(TAG, "EVENT_CONNECT_TIMEOUT: " + args);
                    isConnecting = false;
                }
            }).on("ping", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Ping and pong are logged only.
                    LogProxy.d(TAG, "EVENT_PING: " + args);
                }
            }).on("pong", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogProxy.d(TAG, "EVENT_PONG: " + args);
                }
            }).on(EVENT_BUS_MSG, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        LogProxy.d(TAG, EVENT_BUS_MSG + "-------------->" + args[0].toString());
                        // The first argument is turned back into text and parsed, which works
                        // whether it arrives as a JSONObject or a JSON string.
                        JSONObject jsonObject = new JSONObject(args[0].toString());
                        // optString yields "" for a missing key, so absent fields reach the
                        // presenter as empty strings rather than null.
                        String qrCodeNo = jsonObject.optString("qrNo");//二维码编号
                        String voucherNum = jsonObject.optString("voucherNum");//使用券别
                        String upReserved = jsonObject.optString("upReserved");//终端号
                        String reqReserved = jsonObject.optString("reqReserved");//运营商编码
                        String uniqueId = jsonObject.optString("uniqueId");//标记ID
                        // Only the exact value "1" counts; a missing key gives "" and therefore
                        // false.
                        boolean isFreeRide = TextUtils.equals(jsonObject.optString("isFace"), "1");// 判断 是否是人脸码, 这里为1表示为刷脸

                        if (mBusCodePresenter != null) {
                            BusCodePresenter busCodePresenter = mBusCodePresenter.get();
                            if (busCodePresenter != null) {
                                busCodePresenter.showSecurityConfirm(qrCodeNo, voucherNum, upReserved, reqReserved, uniqueId, isFreeRide);
                            }
                        }
                    } catch (Exception e) {
                        // A bad payload or an empty args array is caught and printed, and the
                        // event is dropped.
                        e.printStackTrace();
                    }
                }
            }).on(EVENT_PAY_MSG, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        LogProxy.d(TAG, EVENT_PAY_MSG + "-------------->" + args[0].toString());
                        JSONObject jsonObject = new JSONObject(args[0].toString());
                        String orderNumber = jsonObject.optString("orderNumber");//订单编号 不为空时显示订单详情
                        // An empty or missing order number means nothing is shown.
                        if (!TextUtils.isEmpty(orderNumber)) {
                            if (mBusCodePresenter != null) {
                                BusCodePresenter busCodePresenter = mBusCodePresenter.get();
                                if (busCodePresenter != null) {
                                    busCodePresenter.showResult(orderNumber);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // connect() returns at once; the outcome arrives through the connect, error and
            // timeout listeners above.
            socket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void connectSocket() {
        if (socket == null) {
            initSocket();
        }
    }

    public void disconnectSocket() {
        if (socket != null) {
            // off() removes every listener first, so no handler on this socket runs for the
            // disconnect or any later message; clearing the field lets connectSocket rebuild.
            socket.off();
            socket.disconnect();
            socket = null;
        }
        isConnecting = false;
    }

    /**
     * Event names shared with the server: the outgoing access event and the two incoming message
     * events handled above.
     */
    private static final String EVENT_SEND_CHAT_MSG = "access";
    private static final String EVENT_BUS_MSG = "qrcode_msg";
    private static final String EVENT_PAY_MSG = "order_msg";

    public void sendMessage() {
        try {
            JSONObject chatSocket = new JSONObject();
            // Payload is a single JSON object of the form {"access_token": token}.
            chatSocket.put("access_token", ICityHttpOperation.getInstance().getAccessToken());
            Log.d(TAG, "sendMessage");
            socket.emit(EVENT_SEND_CHAT_MSG, chatSocket);
        } catch (Exception e) {
            // Any failure here, including a call made while no socket exists, is caught and
            // printed and nothing is sent.
            e.printStackTrace();
        }
    }
}
