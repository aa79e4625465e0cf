/*
 * Answer of the business server's pushVideo call: the stream it started.
 */
package cn.velvirio.sc_uni_app.vo.video;

public class PushExtraBean {
    private String streamUrl;

    public String getStreamUrl() { return streamUrl; }
    public void setStreamUrl(String streamUrl) { this.streamUrl = streamUrl; }
}
