/*
 * Send state of an outgoing chat message, stored by its id.
 */
package velvirio.cn.message.model;

public enum SendState {
    STATE_SENDING(0),
    STATE_SEND_SUCCESS(1),
    STATE_SEND_FAILED(2),
    STATE_CANCEL_SEND(3);

    private final int id;

    SendState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant with this id; unknown ids give STATE_SENDING. */
    public static SendState convert(int id) {
        for (SendState item : values()) {
            if (item.id == id) {
                return item;
            }
        }
        return STATE_SENDING;
    }
}
