/*
 * Reply of the video server with a list of camera tree nodes: code 0 is success.
 */
package velvirio.sc_video.model;

import java.util.List;

public class VideoResponse {

    private int code;
    private String message;
    private List<VideoLayerInfo> list;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<VideoLayerInfo> getList() {
        return list;
    }

    public void setList(List<VideoLayerInfo> list) {
        this.list = list;
    }

}
