package com.caldanor.icity.base.eventbus;

/**
 * EventBus 消息
 */
public class MessageEvent {
    private final int code;
    private final String message;

    public MessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MessageEvent{code=" + code + ", message=" + message + "}";
    }
}
