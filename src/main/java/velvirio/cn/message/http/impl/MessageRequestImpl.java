/*
 * Wraps the MessageApi Retrofit service in asynchronous calls for chat messages, conversations and
 * their members, and notices with their comments. Each public method builds a Call from the
 * inherited mService, enqueues it, and turns the reply into one of three ICallBack outcomes. A
 * success calls onSuccess with a time and the unwrapped payload, a nonzero server code calls
 * onFail with that code and message, and a missing body or transport error calls onError with a
 * Throwable. Many methods spell this out in an anonymous Callback, while the rest reuse the nested
 * RequestCallback, ListRequestCallback and PageRequestCallback. Those three differ only in the
 * envelope they read: MessageBaseBean data, ListBean list or PageBean list. The token given at
 * construction is handed to BaseImpl before any request can be built.
 */
package velvirio.cn.message.http.impl;

import android.content.Context;
import android.util.Log;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import velvirio.cn.message.http.ICallBack;
import velvirio.cn.message.http.MessageApi;
import velvirio.cn.message.http.dto.ConvrAccountDto;
import velvirio.cn.message.http.dto.ListBean;
import velvirio.cn.message.http.dto.MessageBaseBean;
import velvirio.cn.message.http.dto.MessageBean;
import velvirio.cn.message.http.dto.NoticeComment;
import velvirio.cn.message.http.dto.PageBean;
import velvirio.cn.message.http.dto.SendMessageDto;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.Notice;
import velvirio.cn.sc_base.log.SCLog;
import velvirio.sc_network.http.BaseImpl;

/**
 * Keeps no mutable fields of its own. Each request gets a fresh Callback object that captures only
 * its own ICallBack, so replies to overlapping requests never see each other's callback.
 */
public class MessageRequestImpl extends BaseImpl<MessageApi> {
    /**
     * The BaseImpl constructor must run first, and saveToken and setPrintLog(true) follow it. This
     * way the token is in place before any method below asks mService for a Call.
     */
    public MessageRequestImpl(Context context, String baseUrl, String token) {
        super(context, baseUrl);
        saveToken(token);
        setPrintLog(true);
    }

    /**
     * getName returns the fully qualified class name, so every log line carries the package path.
     * The static nested callbacks read this same field because they have no outer instance.
     */
    private final static String TAG = MessageRequestImpl.class.getName();

    /**
     * 去服务器拉取新消息
     */
    public void requestMsgAfterTime(long lastTime, final ICallBack<List<MessageBean>> callBack) {
        // The literals 1 and 1000 sit in the positions that queryConversationMessage fills with
        // page and pageSize. This method always sends those same two values, and lastTime is the
        // only input that varies.
        Call<PageBean<MessageBean>> call = mService.getMsgAfterTime(lastTime, 1, 1000);
        // enqueue returns at once, so the method returns before any reply arrives. The outcome
        // comes later through onResponse or onFailure and is never a return value.
        call.enqueue(new Callback<PageBean<MessageBean>>() {
            @Override
            public void onResponse(Call<PageBean<MessageBean>> call, Response<PageBean<MessageBean>> response) {
                // Retrofit leaves the body null for a non-2xx HTTP status or an empty body. The
                // null branch below therefore covers HTTP-level errors as well as a missing
                // payload.
                PageBean<MessageBean> bean = response.body();
                // Only code 0 counts as success, so any other server code goes to onFail even if a
                // list is present.
                if (bean != null && bean.getCode() == 0) {
                    if (callBack != null) {
                        // The envelope's systemTime is reported as the time, and getList is passed
                        // through exactly as returned. It can be empty or null if the server sent
                        // no entries.
                        callBack.onSuccess(bean.getSystemTime(), bean.getList());
                    }
                } else if (bean != null) {
                    SCLog.d(TAG, "requestMsgAfterTime:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    // A null body is turned into a synthetic Throwable, so the caller handles it
                    // through the same onError path as a network error.
                    SCLog.d(TAG, "requestMsgAfterTime: bean is null");
                    if (callBack != null) {
                        callBack.onError(new Throwable("bean is null"));
                    }
                }
            }

            @Override
            public void onFailure(Call<PageBean<MessageBean>> call, Throwable t) {
                // Retrofit calls onFailure for transport errors and for failures to convert the
                // body. The Throwable is logged and then forwarded unchanged.
                SCLog.i(TAG, "requestMsgAfterTime:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }

    /**
     * Sends messageId and conversationId and expects no payload back. A success reports only the
     * server time.
     */
    public void updateMsgHasLoad(long messageId, long conversationId, final ICallBack<Void> callBack) {
        Call<MessageBaseBean<Void>> call = mService.updateMsgHasLoad(messageId, conversationId);
        call.enqueue(new Callback<MessageBaseBean<Void>>() {
            @Override
            public void onResponse(Call<MessageBaseBean<Void>> call, Response<MessageBaseBean<Void>> response) {
                MessageBaseBean<Void> bean = response.body();
                if (bean != null && bean.getCode() == 0) {
                    if (callBack != null) {
                        // The payload type is Void, so null is passed explicitly instead of
                        // bean.getData().
                        callBack.onSuccess(bean.getSystemTime(), null);
                    }
                } else if (bean != null) {
                    SCLog.d(TAG, "requestMsgAfterTime:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    SCLog.d(TAG, "requestMsgAfterTime: bean is null");
                    if (callBack != null) {
                        callBack.onError(new Throwable("bean is null"));
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBaseBean<Void>> call, Throwable t)
            {
                SCLog.i(TAG, "updateMsgHasLoad:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }

    /**
     * 发送文本聊天
     */
    public void sendText(long conversationId, String content, String noticeIds, final ICallBack<SendMessageDto> callBack) {
        // conversationId fills both the first and second arguments: first as its decimal string,
        // then as the long itself. noticeIds is placed before content in the call, although
        // content comes first in this method's own parameters.
        Call<MessageBaseBean<SendMessageDto>> call = mService.sendText(String.valueOf(conversationId), conversationId, noticeIds, content);
        call.enqueue(new Callback<MessageBaseBean<SendMessageDto>>() {
            @Override
            public void onResponse(Call<MessageBaseBean<SendMessageDto>> call, Response<MessageBaseBean<SendMessageDto>> response) {
                MessageBaseBean<SendMessageDto> bean = response.body();
                if (bean != null && bean.getCode() == 0) {
                    if (callBack != null) {
                        // Unlike most methods here, the time on success is the sent message's
                        // sendTime taken from getData, not the envelope's systemTime. This line
                        // needs getData to be non-null whenever code is 0.
                        callBack.onSuccess(bean.getData().getSendTime(), bean.getData());
                    }
                } else if (bean != null) {
                    SCLog.d(TAG, "sendText:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    SCLog.d(TAG, "sendText: bean is null");
                    if (callBack != null) {
                        // A null body is reported through onFail with code -1, not through
                        // onError. Callers of sendText and sendLocation therefore see a missing
                        // body as a failure code rather than an exception.
                        callBack.onFail(-1, "bean == null");
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBaseBean<SendMessageDto>> call, Throwable t) {
                SCLog.i(TAG, "sendText:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }

    /**
     * 发送定位
     */
    public void sendLocation(long conversationId, String location, final ICallBack<SendMessageDto> callBack) {
        // The literal 6 is always sent as the second argument. The conversation id goes as a
        // decimal string, and location is forwarded exactly as the caller passes it.
        Call<MessageBaseBean<SendMessageDto>> call = mService.sendLocation(String.valueOf(conversationId), 6, location);
        call.enqueue(new Callback<MessageBaseBean<SendMessageDto>>() {
            @Override
            public void onResponse(Call<MessageBaseBean<SendMessageDto>> call, Response<MessageBaseBean<SendMessageDto>> response) {
                MessageBaseBean<SendMessageDto> bean = response.body();
                if (bean != null && bean.getCode() == 0) {
                    if (callBack != null) {
                        // As in sendText, the success time comes from the returned
                        // SendMessageDto's sendTime, so getData must be non-null when code is 0.
                        callBack.onSuccess(bean.getData().getSendTime(), bean.getData());
                    }
                } else if (bean != null) {
                    // Logs through velvirio.cn.sc_base.SCLog, named in full. That is a different
                    // class from the imported velvirio.cn.sc_base.log.SCLog used by most other
                    // methods.
                    velvirio.cn.sc_base.SCLog.d(TAG, "sendLocation:" + bean.getCode() + ",location:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    velvirio.cn.sc_base.SCLog.d(TAG, "sendLocation: bean is null");
                    if (callBack != null) {
                        // A missing body becomes onFail(-1, ...) here as well, matching sendText
                        // rather than the onError path used elsewhere.
                        callBack.onFail(-1, "bean == null");
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBaseBean<SendMessageDto>> call, Throwable t) {
                velvirio.cn.sc_base.SCLog.i(TAG, "sendLocation:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }


    /**
     * Fetches one page of a conversation's history, passing preSendTime, page and pageSize through
     * as given. PageRequestCallback hands the callback only getList, so nothing else in the
     * PageBean reaches the caller.
     */
    public void queryConversationMessage(long conversationId, long preSendTime, int page, int pageSize, ICallBack<List<MessageBean>> callBack) {
        Call<PageBean<MessageBean>> call = mService.queryConversationMessage(conversationId, preSendTime, page, pageSize);
        // The tag string only prefixes log lines and has no effect on the request or the callback.
        call.enqueue(new PageRequestCallback<MessageBean>("queryConversationMessage", callBack));
    }

    public void deleteConversationMessage(Long conversationId, String messageIds, ICallBack<Void> callBack) {
        // messageIds is a string the caller has already formatted, and the literal 1 is always
        // sent as the third argument. conversationId is a boxed Long here, unlike the primitive
        // long used by the other methods.
        Call<MessageBaseBean<Void>> call = mService.deleteConversationMessage(conversationId, messageIds, 1);
        call.enqueue(new RequestCallback<Void>("deleteConversationMessage", callBack));
    }


    public void transmitMessages(long messageId, String transmitIds, String conversationIds, ICallBack<Void> callBack) {
        // transmitIds and conversationIds are forwarded as preformatted strings. No list-to-string
        // conversion happens here, unlike conversationAddAccounts.
        Call<MessageBaseBean<Void>> call = mService.transmitMessages(messageId, transmitIds, conversationIds);
        call.enqueue(new RequestCallback<Void>("transmitMessages", callBack));
    }


    public void createSingleConversation(long accountId, final ICallBack<Conversation> callBack) {
        // Asks the server for a one-to-one conversation with accountId and delivers the
        // Conversation from the data field.
        Call<MessageBaseBean<Conversation>> call = mService.createSingleConversation(accountId);
        call.enqueue(new Callback<MessageBaseBean<Conversation>>() {
            @Override
            public void onResponse(Call<MessageBaseBean<Conversation>> call, Response<MessageBaseBean<Conversation>> response) {
                MessageBaseBean<Conversation> bean = response.body();
                // Codes 1201 and 1202 are accepted as success along with 0. onSuccess can
                // therefore run with a nonzero server code, and since the code is not passed on,
                // the callback alone cannot tell these cases apart.
                if (bean != null
                        && (bean.getCode() == 0 || bean.getCode() == 1201 || bean.getCode() == 1202)) {
                    if (callBack != null) {
                        callBack.onSuccess(bean.getSystemTime(), bean.getData());
                    }
                } else if (bean != null) {
                    SCLog.d(TAG, "createSingleConversation:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    SCLog.d(TAG, "createSingleConversation: bean is null");
                    if (callBack != null) {
                        callBack.onError(new Throwable("bean is null"));
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBaseBean<Conversation>> call, Throwable t) {
                SCLog.i(TAG, "createMultiConversation:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }


    /**
     * accountIds is sent as a string the caller formats. Callers holding a List<Long> must join it
     * themselves; conversationAddAccounts shows one way to do it.
     */
    public void createMultiConversation(String accountIds, final ICallBack<Conversation> callBack) {
        Call<MessageBaseBean<Conversation>> call = mService.createMultiConversation(accountIds);
        call.enqueue(new Callback<MessageBaseBean<Conversation>>() {
            @Override
            public void onResponse(Call<MessageBaseBean<Conversation>> call, Response<MessageBaseBean<Conversation>> response) {
                MessageBaseBean<Conversation> bean = response.body();
                // The same three success codes as createSingleConversation apply, so every create
                // method shares one acceptance rule.
                if (bean != null
                        && (bean.getCode() == 0 || bean.getCode() == 1201 || bean.getCode() == 1202)) {
                    if (callBack != null) {
                        callBack.onSuccess(bean.getSystemTime(), bean.getData());
                    }
                } else if (bean != null) {
                    SCLog.d(TAG, "createMultiConversation:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    SCLog.d(TAG, "createMultiConversation: bean is null");
                    if (callBack != null) {
                        callBack.onError(new Throwable("bean is null"));
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBaseBean<Conversation>> call, Throwable t) {
                SCLog.i(TAG, "createMultiConversation:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }

    public void createGroupConversation(long groupId, final ICallBack<Conversation> callBack) {
        // Keyed by groupId, with outcome rules identical to the two create methods above,
        // including the extra accepted codes.
        Call<MessageBaseBean<Conversation>> call = mService.createGroupConversation(groupId);
        call.enqueue(new Callback<MessageBaseBean<Conversation>>() {
            @Override
            public void onResponse(Call<MessageBaseBean<Conversation>> call, Response<MessageBaseBean<Conversation>> response) {
                MessageBaseBean<Conversation> bean = response.body();
                if (bean != null
                        && (bean.getCode() == 0 || bean.getCode() == 1201 || bean.getCode() == 1202)) {
                    if (callBack != null) {
                        callBack.onSuccess(bean.getSystemTime(), bean.getData());
                    }
                } else if (bean != null) {
                    SCLog.d(TAG, "createGroupConversation:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    SCLog.d(TAG, "createGroupConversation: bean is null");
                    if (callBack != null) {
                        callBack.onError(new Throwable("bean is null"));
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBaseBean<Conversation>> call, Throwable t) {
                SCLog.i(TAG, "createMultiConversation:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }


    public void getConversationInfo(long conversationId, final ICallBack<Conversation> callBack) {
        Call<MessageBaseBean<Conversation>> call = mService.getConversationInfo(conversationId);
        call.enqueue(new Callback<MessageBaseBean<Conversation>>() {
            @Override
            public void onResponse(Call<MessageBaseBean<Conversation>> call, Response<MessageBaseBean<Conversation>> response) {
                MessageBaseBean<Conversation> bean = response.body();
                // Unlike the create methods, only code 0 counts as success here. A reply with 1201
                // or 1202 from this endpoint goes to onFail.
                if (bean != null && bean.getCode() == 0) {
                    if (callBack != null) {
                        callBack.onSuccess(bean.getSystemTime(), bean.getData());
                    }
                } else if (bean != null) {
                    SCLog.d(TAG, "getConversationInfo:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    SCLog.d(TAG, "getConversationInfo: bean is null");
                    if (callBack != null) {
                        callBack.onError(new Throwable("bean is null"));
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBaseBean<Conversation>> call, Throwable t) {
                SCLog.i(TAG, "getConversationInfo:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }

    public void getConversationAccounts(long conversationId, final ICallBack<List<ConvrAccountDto>> callBack) {
        // The member list arrives in a ListBean envelope, so the payload delivered is getList, not
        // a data field.
        Call<ListBean<ConvrAccountDto>> call = mService.getConversationAccounts(conversationId);
        call.enqueue(new Callback<ListBean<ConvrAccountDto>>() {
            @Override
            public void onResponse(Call<ListBean<ConvrAccountDto>> call, Response<ListBean<ConvrAccountDto>> response) {
                ListBean<ConvrAccountDto> bean = response.body();
                if (bean != null && bean.getCode() == 0) {
                    if (callBack != null) {
                        callBack.onSuccess(bean.getSystemTime(), bean.getList());
                    }
                } else if (bean != null) {
                    SCLog.d(TAG, "getConversationInfo:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    SCLog.d(TAG, "getConversationInfo: bean is null");
                    if (callBack != null) {
                        callBack.onError(new Throwable("bean is null"));
                    }
                }
            }

            @Override
            public void onFailure(Call<ListBean<ConvrAccountDto>> call, Throwable t) {
                SCLog.i(TAG, "getConversationInfo:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }

    public void conversationAddAccounts(long conversationId, List<Long> accountIds, final ICallBack<Void> callBack) {
        // A null or empty list returns before any request is made and without calling callBack.
        // The caller receives no outcome at all in that case and must not wait for one.
        if (accountIds == null || accountIds.size() == 0) {
            return;
        }
        // List.toString yields a bracketed form such as "[12, 34, 56]". Cutting the first and last
        // character leaves "12, 34, 56", separated by comma and space, which is what the service
        // receives. The null check above is what keeps toString from throwing here.
        String accountIdStr = accountIds.toString();
        accountIdStr = accountIdStr.substring(1, accountIdStr.length() - 1);
        Call<MessageBaseBean<Void>> call = mService.conversationAddAccounts(conversationId, accountIdStr);
        call.enqueue(new Callback<MessageBaseBean<Void>>() {
            @Override
            public void onResponse(Call<MessageBaseBean<Void>> call, Response<MessageBaseBean<Void>> response) {
                MessageBaseBean<Void> bean = response.body();
                if (bean != null && bean.getCode() == 0) {
                    if (callBack != null) {
                        callBack.onSuccess(bean.getSystemTime(), null);
                    }
                } else if (bean != null) {
                    SCLog.d(TAG, "conversationAddAccounts:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    SCLog.d(TAG, "conversationAddAccounts: bean is null");
                    if (callBack != null) {
                        callBack.onError(new Throwable("bean is null"));
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBaseBean<Void>> call, Throwable t) {
                SCLog.i(TAG, "conversationAddAccounts:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }

    public void conversationDeleteAccounts(long conversationId, long userId, final ICallBack<Void> callBack) {
        // Removes one account per call, identified by userId, whereas conversationAddAccounts
        // sends a whole list at once.
        Call<MessageBaseBean<Void>> call = mService.conversationDeleteAccounts(conversationId, userId);
        call.enqueue(new Callback<MessageBaseBean<Void>>() {
            @Override
            public void onResponse(Call<MessageBaseBean<Void>> call, Response<MessageBaseBean<Void>> response) {
                MessageBaseBean<Void> bean = response.body();
                if (bean != null && bean.getCode() == 0) {
                    if (callBack != null) {
                        callBack.onSuccess(bean.getSystemTime(), null);
                    }
                } else if (bean != null) {
                    SCLog.d(TAG, "conversationDeleteAccounts:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    SCLog.d(TAG, "conversationDeleteAccounts: bean is null");
                    if (callBack != null) {
                        callBack.onError(new Throwable("bean is null"));
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBaseBean<Void>> call, Throwable t) {
                SCLog.i(TAG, "conversationDeleteAccounts:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }

    public void updateConversationName(long conversationId, String conversationName, final ICallBack<Void> callBack) {
        // Logs through android.util.Log directly instead of SCLog. The callback outcomes match the
        // other Void-returning methods.
        Call<MessageBaseBean<Void>> call = mService.updateConversationName(conversationId, conversationName);
        call.enqueue(new Callback<MessageBaseBean<Void>>() {
            @Override
            public void onResponse(Call<MessageBaseBean<Void>> call, Response<MessageBaseBean<Void>> response) {
                MessageBaseBean<Void> bean = response.body();
                if (bean != null && bean.getCode() == 0) {
                    if (callBack != null) {
                        callBack.onSuccess(bean.getSystemTime(), null);
                    }
                } else if (bean != null) {
                    Log.d(TAG, "updateConversationName:" + bean.getCode() + ",msg:" + bean.getMessage());
                    if (callBack != null) {
                        callBack.onFail(bean.getCode(), bean.getMessage());
                    }
                } else {
                    Log.d(TAG, "updateConversationName: bean is null");
                    if (callBack != null) {
                        callBack.onError(new Throwable("bean is null"));
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBaseBean<Void>> call, Throwable t) {
                Log.w(TAG, "conversationDeleteAccounts:" + t.toString());
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }

    public void quitConversation(long conversationId, final ICallBack<Void> callBack) {
        // RequestCallback gives the same three outcomes as the hand-written callbacks, with code 0
        // as the only success code.
        Call<MessageBaseBean<Void>> call = mService.quitConversation(conversationId);
        call.enqueue(new RequestCallback<Void>("quitConversation", callBack));
    }

    public void deleteConversation(long conversationId, final ICallBack<Void> callBack) {
        // Uses the same RequestCallback handling as quitConversation; only the endpoint and the
        // log tag differ.
        Call<MessageBaseBean<Void>> call = mService.deleteConversation(conversationId);
        call.enqueue(new RequestCallback<Void>("deleteConversation", callBack));
    }

    // 发布通知公告
    public void sendNotice(long conversationId, String content, String endTime, final ICallBack<Void> callBack) {
        // endTime is sent as the caller's string, and no date parsing or validation happens on
        // this side.
        Call<MessageBaseBean<Void>> call = mService.sendNotice(conversationId, content, endTime);
        call.enqueue(new RequestCallback<Void>("sendNotice", callBack));
    }

    // 修改通知公告
    public void updateNotice(long noticeId, String content, String endTime, final ICallBack<Void> callBack) {
        Call<MessageBaseBean<Void>> call = mService.updateNotice(noticeId, content, endTime);
        // Takes a noticeId rather than a conversationId, but otherwise sends the same content and
        // endTime pair as sendNotice.
        call.enqueue(new RequestCallback<Void>("updateNotice", callBack));
    }

    // 删除通知公告
    public void deleteNotice(long noticeId, final ICallBack<Void> callBack) {
        Call<MessageBaseBean<Void>> call = mService.deleteNotice(noticeId);
        // Success carries no payload, only the server time from the envelope.
        call.enqueue(new RequestCallback<Void>("deleteNotice", callBack));
    }

    // 查询指定时间之后通知公告
    public void queryNoticeAfterTime(long createTime, final ICallBack<List<Notice>> callBack) {
        // The notice list travels in MessageBaseBean's data field, so
        // RequestCallback<List<Notice>> unwraps it with getData. Comments use ListRequestCallback
        // instead because they arrive as a ListBean.
        Call<MessageBaseBean<List<Notice>>> call = mService.queryNoticeAfterTime(createTime);
        call.enqueue(new RequestCallback<List<Notice>>("queryNoticeAfterTime", callBack));
    }

    // 查询指定时间之后通知公告
    public void queryConversationNoticesAfterTime(long conversationId, long createTime, final ICallBack<List<Notice>> callBack) {
        // Narrows queryNoticeAfterTime to one conversation. The envelope type and outcome handling
        // are identical, and only the log tag text differs from the method name.
        Call<MessageBaseBean<List<Notice>>> call = mService.queryConversationNoticesAfterTime(conversationId, createTime);
        call.enqueue(new RequestCallback<List<Notice>>("queryConversationNoticeAfterTime", callBack));
    }

    // 保存通知公告评论
    public void saveNoticeComment(long noticeId, String content, final ICallBack<Void> callBack) {
        Call<MessageBaseBean<Void>> call = mService.saveNoticeComment(noticeId, content);
        // Posts a comment on a notice. Success carries no payload, so callers that need the new
        // comment must query again.
        call.enqueue(new RequestCallback<Void>("saveNoticeComment", callBack));
    }

    // 查询通知公告评论
    public void queryNoticeComment(long noticeId, final ICallBack<List<NoticeComment>> callBack) {
        Call<ListBean<NoticeComment>> call = mService.queryNoticeComment(noticeId);
        // Comments arrive in a ListBean, so ListRequestCallback delivers getList along with the
        // server time.
        call.enqueue(new ListRequestCallback<NoticeComment>("queryNoticeComment", callBack));
    }

    // 标记已阅读通知公告
    public void readNotice(long noticeId, final ICallBack<Void> callBack) {
        Call<MessageBaseBean<Void>> call = mService.readNotice(noticeId);
        // Marks a notice as read for the current token's session. The outcome is reported through
        // RequestCallback like the other Void calls.
        call.enqueue(new RequestCallback<Void>("readNotice", callBack));
    }

    /**
     * Shared handler for MessageBaseBean replies. Code 0 delivers getData with systemTime, any
     * other code goes to onFail, and a null body or a transport or conversion error goes to
     * onError. Being static, it holds no reference to the enclosing instance and relies only on
     * its two fields and the outer static TAG.
     */
    private static class RequestCallback<T> implements Callback<MessageBaseBean<T>> {
        /**
         * Used only to prefix log lines; it never reaches the callback.
         */
        private String tag;
        /**
         * May be null, and every branch checks it before calling, so a request without a listener
         * still runs and only logs.
         */
        private ICallBack<T> callback;

        RequestCallback(String tag, ICallBack<T> callback) {
            this.tag = tag;
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<MessageBaseBean<T>> call, Response<MessageBaseBean<T>> response) {
            MessageBaseBean<T> bean = response.body();
            if (bean != null && bean.getCode() == 0) {
                if (callback != null) {
                    callback.onSuccess(bean.getSystemTime(), bean.getData());
                }
            } else if (bean != null) {
                // A reply with code 5 for deleteNotice, for example, logs as "deleteNotice:5,msg:"
                // followed by the server message. onFail then receives that same code and message.
                Log.d(TAG, tag + ":" + bean.getCode() + ",msg:" + bean.getMessage());
                if (callback != null) {
                    callback.onFail(bean.getCode(), bean.getMessage());
                }
            } else {
                Log.d(TAG, tag + ": bean is null");
                if (callback != null) {
                    // The synthetic Throwable lets callers handle a missing body through the same
                    // path as network errors.
                    callback.onError(new Throwable("bean is null"));
                }
            }
        }

        @Override
        public void onFailure(Call<MessageBaseBean<T>> call, Throwable t) {
            // Logs at warning level, above the debug level used for server-side failure codes, and
            // forwards the original Throwable.
            Log.w(TAG, tag + ":" + t.toString());
            if (callback != null) {
                callback.onError(t);
            }
        }
    }

    /**
     * Applies the same three-way rules as RequestCallback to ListBean envelopes, delivering
     * getList instead of getData.
     */
    private static class ListRequestCallback<T> implements Callback<ListBean<T>> {
        private String tag;
        private ICallBack<List<T>> callback;

        ListRequestCallback(String tag, ICallBack<List<T>> callback) {
            this.tag = tag;
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<ListBean<T>> call, Response<ListBean<T>> response) {
            ListBean<T> bean = response.body();
            if (bean != null && bean.getCode() == 0) {
                if (callback != null) {
                    // The list is passed as returned, so an empty or null list still counts as
                    // success when code is 0.
                    callback.onSuccess(bean.getSystemTime(), bean.getList());
                }
            } else if (bean != null) {
                Log.d(TAG, tag + ":" + bean.getCode() + ",msg:" + bean.getMessage());
                if (callback != null) {
                    callback.onFail(bean.getCode(), bean.getMessage());
                }
            } else {
                Log.d(TAG, tag + ": bean is null");
                if (callback != null) {
                    // A null body, which includes non-2xx HTTP replies, becomes onError rather
                    // than onFail.
                    callback.onError(new Throwable("bean is null"));
                }
            }
        }

        @Override
        public void onFailure(Call<ListBean<T>> call, Throwable t) {
            Log.w(TAG, tag + ":" + t.toString());
            if (callback != null) {
                callback.onError(t);
            }
        }
    }

    /**
     * Applies the same rules to PageBean envelopes. Only getList and systemTime reach the
     * callback, which lets page-style and list-style endpoints share one ICallBack<List<T>>
     * signature.
     */
    private static class PageRequestCallback<T> implements Callback<PageBean<T>> {
        private String tag;
        private ICallBack<List<T>> callback;

        public PageRequestCallback(String tag, ICallBack<List<T>> callback) {
            this.tag = tag;
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<PageBean<T>> call, Response<PageBean<T>> response) {
            PageBean<T> bean = response.body();
            if (bean != null && bean.getCode() == 0) {
                if (callback != null) {
                    // Delivers the page's entries with the server time. Callers page further by
                    // calling again with a higher page number.
                    callback.onSuccess(bean.getSystemTime(), bean.getList());
                }
            } else if (bean != null) {
                Log.d(TAG, tag + ":" + bean.getCode() + ",msg:" + bean.getMessage());
                if (callback != null) {
                    callback.onFail(bean.getCode(), bean.getMessage());
                }
            } else {
                Log.d(TAG, tag + ": bean is null");
                if (callback != null) {
                    // As in the other handlers, a missing body is reported as an error, not as a
                    // failure code.
                    callback.onError(new Throwable("bean is null"));
                }
            }
        }

        @Override
        public void onFailure(Call<PageBean<T>> call, Throwable t) {
            // Transport and conversion failures are logged with the per-request tag before being
            // forwarded unchanged to onError.
            Log.w(TAG, tag + ":" + t.toString());
            if (callback != null) {
                callback.onError(t);
            }
        }
    }

}
