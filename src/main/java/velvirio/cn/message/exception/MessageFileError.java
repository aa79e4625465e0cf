/*
 * Why a message file upload or download failed: an HTTP status (or 0) and a message.
 */
package velvirio.cn.message.exception;

public class MessageFileError extends Exception {

    private final int code;

    public MessageFileError(int code, String message) {
        super(message);
        this.code = code;
    }

    public MessageFileError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "MessageFileError{code=" + code + ", message=" + getMessage() + "}";
    }
}
