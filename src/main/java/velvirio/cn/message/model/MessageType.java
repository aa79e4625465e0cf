/*
 * Kinds of chat message, with the numeric type the message server uses (its wire value).
 */
package velvirio.cn.message.model;

public enum MessageType {
    TYPE_TEXT(0),
    TYPE_IMAGE(1),
    TYPE_VOICE(2),
    TYPE_VIDEO(3),
    TYPE_LOCATION(4),
    TYPE_OTHER_FILE(5),
    TYPE_CAMERA(6),
    TYPE_THUMBNAIL(7);

    private final int id;

    MessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant with this id; unknown ids give TYPE_TEXT. */
    public static MessageType convert(int id) {
        for (MessageType item : values()) {
            if (item.id == id) {
                return item;
            }
        }
        return TYPE_TEXT;
    }

    /** Messages that carry a file (image, voice, video, other file). */
    public static boolean isFileMessage(MessageType type) {
        return type == TYPE_IMAGE || type == TYPE_VOICE || type == TYPE_VIDEO || type == TYPE_OTHER_FILE;
    }

    /** Messages shown in a conversation: text, location and file messages. */
    public static boolean isNormalMessage(MessageType type) {
        return type == TYPE_TEXT || type == TYPE_LOCATION || isFileMessage(type);
    }
}
