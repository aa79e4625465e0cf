/*
 * File message upload replies.
 */
package velvirio.cn.message.http.dto;

public class SendFileDto {

    /** The reply to a file upload: code 0 is success, data the sent message. */
    public static class SendFileResultDto {
        private int code;
        private String message;
        private SendMessageDto data;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public SendMessageDto getData() {
            return data;
        }
    }
}
