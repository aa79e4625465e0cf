/*
 * What the user last chose in one chat room: the last message read and whether the voice input
 * was open. greenDAO entity of table CHAT_ROOM_PERSON_OPERATION, one row per conversation.
 */
package cn.velvirio.sc_uni_app.vo;

import cn.velvirio.sc_uni_app.dao.DaoSession;

public class ChatRoomPersonOperation {
    private Long id;
    private long conversationId;
    private Long lastReadMessageId;
    private boolean isOpenAudioInput;

    public ChatRoomPersonOperation() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public long getConversationId() { return conversationId; }
    public void setConversationId(long conversationId) { this.conversationId = conversationId; }
    public Long getLastReadMessageId() { return lastReadMessageId; }
    public void setLastReadMessageId(Long lastReadMessageId) { this.lastReadMessageId = lastReadMessageId; }
    public boolean getIsOpenAudioInput() { return isOpenAudioInput; }
    public void setIsOpenAudioInput(boolean isOpenAudioInput) { this.isOpenAudioInput = isOpenAudioInput; }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
    }
}
