/*
 * Declares the Retrofit endpoints of the messaging service: paged message queries, conversation
 * create, rename, delete and membership changes, notices with their comments, and sending or
 * forwarding messages. Each method only builds a Call; nothing is sent until the caller executes
 * or enqueues it, and each relative path resolves against the Retrofit base URL. GET endpoints put
 * every argument in the query string. The POST endpoints are form-encoded: ids go in the URL query
 * and the free text (content, titles) goes in the form body. Lists of ids are passed as one
 * pre-joined String, so callers must build that string themselves.
 */
package velvirio.cn.message.http;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import velvirio.cn.message.http.dto.ConvrAccountDto;
import velvirio.cn.message.http.dto.ListBean;
import velvirio.cn.message.http.dto.MessageBaseBean;
import velvirio.cn.message.http.dto.MessageBean;
import velvirio.cn.message.http.dto.NoticeComment;
import velvirio.cn.message.http.dto.PageBean;
import velvirio.cn.message.http.dto.SendMessageDto;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.Notice;

public interface MessageApi {
    /**
     * Pages through the messages exchanged with one object, selected by objectType plus objectId;
     * orderAsc chooses the sort direction of the returned page.
     */
    @GET("message/getMsgsEachOther")
    Call<PageBean<MessageBean>> getMsgByPage(@Query("objectType") int objectType, @Query("objectId") long objectId, @Query("pageNumber") int pageNumber,
                                             @Query("pageSize") int pageSize, @Query("orderAsc") boolean orderAsc);

    /**
     * Fetches the current user's messages newer than startTime, paged by pageNumber and pageSize.
     */
    @GET("message/getMsgForSelfAfterTime")
    Call<PageBean<MessageBean>> getMsgAfterTime(@Query("startTime") long startTime, @Query("pageNumber") int pageNumber,
                                                @Query("pageSize") int pageSize);

    @GET("message/updateConversationName")
    Call<MessageBaseBean<Void>> updateConversationName(@Query("id") long conversationId, @Query("name") String name);

    /**
     * Despite its name, this calls message/changeConversation with the conversation id and a
     * message id.
     */
    @GET("message/changeConversation")
    Call<MessageBaseBean<Void>> updateMsgHasLoad(@Query("id") long conversationId, @Query("messageId") long messageId);

    @GET("message/queryConversationMessage")
    Call<PageBean<MessageBean>> queryConversationMessage(@Query("conversationId") long conversationId, @Query("time") long time,
                                                         @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize);

    @GET("message/delConversationMessage")
    Call<MessageBaseBean<Void>> deleteConversationMessage(@Query("conversationId") Long conversationId,
                                                          @Query("messageIds") String messageId,
                                                          @Query("convrShow") int convrShow);

    @GET("message/delConversation")
    Call<MessageBaseBean<Void>> deleteConversation(@Query("conversationId") long conversationId);

    @GET("message/conversationDeleteAccount")
    Call<MessageBaseBean<Void>> conversationDeleteAccounts(@Query("conversationId") long conversationId, @Query("objectId") long accountId);

    /**
     * Several accounts are added in one call; accountIds is forwarded unchanged as the objectIds
     * query value.
     */
    @GET("message/conversationAddAccounts")
    Call<MessageBaseBean<Void>> conversationAddAccounts(@Query("conversationId") long conversationId, @Query("objectIds") String accountIds);

    @GET("message/getConversationAccounts")
    Call<ListBean<ConvrAccountDto>> getConversationAccounts(@Query("conversationId") long conversationId);

    @GET("message/getConversationInfo")
    Call<MessageBaseBean<Conversation>> getConversationInfo(@Query("conversationId") long conversationId);

    @GET("message/createSingleConversation")
    Call<MessageBaseBean<Conversation>> createSingleConversation(@Query("objectId")long account);

    /**
     * Takes the member ids as a single joined string, unlike createSingleConversation, which takes
     * one numeric account.
     */
    @GET("message/createMultiConversation")
    Call<MessageBaseBean<Conversation>> createMultiConversation(@Query("objectIds") String acounts);

    @GET("message/queryNoticeComment")
    Call<ListBean<NoticeComment>> queryNoticeComment(@Query("noticeId") long noticeId);

    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("message/saveNoticeComment")
    Call<MessageBaseBean<Void>> saveNoticeComment(@Query("noticeId") long noticeId, @Field("content") String content);

    /**
     * The new notice is tied to conversationId in the query string; its title and content are sent
     * as form fields.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("message/saveNotice")
    Call<MessageBaseBean<Void>> sendNotice(@Query("conversationId") long conversationId, @Field("noticeTitle") String noticeTitle,
                                           @Field("noticeContent") String noticeContent);

    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("message/updateNotice")
    Call<MessageBaseBean<Void>> updateNotice(@Query("noticeId") long noticeId, @Field("noticeTitle") String noticeTitle,
                                             @Field("noticeContent") String noticeContent);

    @GET("message/queryNoticeByToken")
    Call<MessageBaseBean<List<Notice>>> queryNoticeAfterTime(@Query("time") long time);

    /**
     * Same result type as queryNoticeAfterTime but limited to one conversation; the path string
     * must match the server route exactly as written.
     */
    @GET("message/querytNotice")
    Call<MessageBaseBean<List<Notice>>> queryConversationNoticesAfterTime(@Query("conversationId") long conversationId, @Query("time") long time);

    @GET("message/readNotice")
    Call<MessageBaseBean<Void>> readNotice(@Query("noticeId") long noticeId);

    @GET("message/delNotice")
    Call<MessageBaseBean<Void>> deleteNotice(@Query("noticeId") long noticeId);

    @GET("message/quitConversation")
    Call<MessageBaseBean<Void>> quitConversation(@Query("conversationId") long conversationId);

    /**
     * receivers, conversationId and atIds ride in the query string; only the message text is
     * form-encoded in the body.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("message/txtMsg")
    Call<MessageBaseBean<SendMessageDto>> sendText(@Query("receivers") String accounts, @Query("conversationId") long conversationId,
                                                   @Query("atIds")String atIds, @Field("content") String content);

    /**
     * Posts to the same txtMsg route as sendText but sends messageType and no conversationId or
     * atIds, so the server tells the two apart by these parameters.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("message/txtMsg")
    Call<MessageBaseBean<SendMessageDto>> sendLocation(@Query("receivers") String accounts, @Query("messageType") int messageType, @Field("content") String content);

    /**
     * Copies the messages in msgIds from the conversation fromConvrId into every conversation
     * listed in toConvrIds.
     */
    @GET("message/forwardMessages")
    Call<MessageBaseBean<Void>> transmitMessages(@Query("conversationId") long fromConvrId, @Query("objectConversationIds")String toConvrIds,
                                                 @Query("messageIds")String msgIds);

    @GET("message/createGroupConversation")
    Call<MessageBaseBean<Conversation>> createGroupConversation(@Query("groupId") long groupAccountId);
}
