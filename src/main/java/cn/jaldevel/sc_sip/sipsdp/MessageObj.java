/*
 * Splits a raw SIP message text into a start line, header lines and body lines, and parses an SDP
 * body into an SdpInfo when the Content-Type is application/sdp. The constructor fills titleLine,
 * msgHeader and msgBody; every getter and rebuild method then reads them, and nothing changes them
 * afterwards. Header lookups return the first line that starts with a header name exactly as
 * written, case included. The rebuild methods write a new message from the stored start line and
 * headers, replacing or dropping chosen headers, and for SDP bodies they add a newly built SDP
 * with a matching Content-Length.
 */
package cn.jaldevel.sc_sip.sipsdp;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MessageObj {
    public static final String LINE_SPLIT = "\r\n";
    private static final String CONTENT_SPLIT = "\r\n\r\n";

    private String                titleLine;
    private ArrayList<String>     msgHeader;
    private ArrayList<String>     msgBody;
    private SdpInfo sdpInfo;

    public MessageObj( String messageObj, boolean isReceiveSip ) {
        titleLine = "";
        msgHeader = new ArrayList<>();
        msgBody = new ArrayList<>();

        // Only the first two parts are used: the text before the first blank line is the header
        // block, and the text up to the next blank line is the body.
        String[] msgArray = messageObj.split(CONTENT_SPLIT);
        String   headerContent;
        String bodyContent   = "";

        if ( msgArray.length == 1 ) {
            headerContent = msgArray[0];
        } else if ( msgArray.length < 2 ) {
            return;
        } else {
            headerContent = msgArray[0];
            bodyContent = msgArray[1];
        }

        String[] msgHeaderArray = headerContent.split(LINE_SPLIT);
        // For a message with no body, bodyContent stays "" and split returns one empty string, so
        // msgBody ends up with one element rather than none; hasSdpMessage therefore depends on
        // Content-Type to tell the two apart.
        String[] msgBodyArray = bodyContent.split(LINE_SPLIT);

        // A header block with only a start line and at most one header leaves titleLine empty and
        // both lists empty, so every lookup returns "" or false and sdpInfo stays null.
        if ( msgHeaderArray.length <= 2 ) {
            return;
        }

        titleLine = msgHeaderArray[0];
        // The whole array is copied and the start line is then removed, so msgHeader holds header
        // lines only.
        msgHeader.addAll(Arrays.asList(msgHeaderArray));
        msgHeader.remove(0);
        msgBody.addAll(Arrays.asList(msgBodyArray));
        // Must run after both lists are filled, because hasSdpMessage reads the Content-Type from
        // msgHeader and the size of msgBody.
        if ( hasSdpMessage() ) {
            sdpInfo = new SdpInfo(msgBody);
        }
    }

    /**
     * @return boolean
     * @Description: 判断请求类型
     * @param: [method]
     */
    public boolean isRequest( SipRequestMethod method ) {
        // Whatever getMethod returns is compared as a prefix of the start line.
        return !TextUtils.isEmpty(titleLine) && titleLine.startsWith(method.getMethod());
    }

    /**
     * @return boolean
     * @Description: 判断响应类型
     * @param: [responseStatus]
     */
    public boolean isResponse( SipResponseStatus responseStatus ) {
        if ( !TextUtils.isEmpty(titleLine) && titleLine.startsWith("SIP/") ) {
            // For "SIP/2.0 200 OK" the first space is at index 7, so responseDetail is "200 OK"; a
            // start line with no space passes "" to matchers.
            int    index          = titleLine.indexOf(" ");
            String responseDetail = index == -1 ? "" : titleLine.substring(index + 1);
            return responseStatus.matchers(responseDetail);
        }
        return false;
    }

    /**
     * @return java.lang.String
     * @Description: 获取sip消息Call-ID字段
     * @param: []
     */
    public String getCallIDString() {
        for ( String line : msgHeader ) {
            if ( line.startsWith("Call-ID") ) {

                // Skips the 8 characters of "Call-ID:" and trims, so it expects the colon directly
                // after the name.
                return line.substring(8).trim();
            }
        }
        return "";
    }

    /**
     * @return java.lang.String
     * @Description: 获取sip消息subject字段
     * @param: []
     */
    public String getSubject() {
        for ( String line : msgHeader ) {
            if ( line.startsWith("Subject") ) {
                // The same 8-character skip, here for "Subject:".
                return line.substring(8).trim();
            }
        }
        return "";
    }

    /**
     * @return java.lang.String
     * @Description: 获取sip消息Content-Type字段
     * @param: []
     */
    public String getContentType() {

        for ( String string : msgHeader ) {
            if ( string.startsWith("Content-Type") ) {
                // 13 is the length of "Content-Type:".
                return string.substring(13).trim();

            }
        }
        return "";
    }

    /**
     * @return java.lang.String
     * @Description: 获取sip消息Expires字段
     * @param: []
     */
    public String getExpires() {

        for ( String string : msgHeader ) {
            if ( string.startsWith("Expires") ) {
                // Returns the whole header line, name included; getExpiresVal returns just the
                // value.
                return string;

            }
        }
        return "";
    }

    /**
     * @return java.lang.String
     * @Description: 获取sip消息Expires字段值
     * @param: []
     */
    public String getExpiresVal() {

        for ( String string : msgHeader ) {
            if ( string.startsWith("Expires") ) {
                return string.substring(8).trim();

            }
        }
        return "";
    }

    /**
     * @return boolean
     * @Description: 判断是否携带sdp消息
     * @param: []
     */
    public boolean hasSdpMessage() {
        // The content type is trimmed and lowercased first, so "Application/SDP" also counts.
        return msgBody.size() > 0 && TextUtils.equals(getContentType().trim().toLowerCase(), "application/sdp");
    }

    /**
     * @return boolean
     * @Description: 判断是否是视频
     * @param: []
     */
    public boolean hasVideoSdpMessage() {
        // True only when the parsed SDP holds an m=video section.
        return hasSdpMessage() &&
                sdpInfo != null &&
                sdpInfo.getVideoInfo() != null;
    }

    /**
     * @return cn.jaldevel.sc_sip.sipsdp.SessionMediaInfo
     * @Description: 创建一个session媒体会话实例
     * @param: []
     */
    public SessionMediaInfo buildSessionMediaInfo() {
        // isVideoCall comes from hasVideoSdpMessage; with no sdpInfo the result keeps null
        // addresses, zero ports and false UDP flags.
        SessionMediaInfo sessionMediaInfo = new SessionMediaInfo(hasVideoSdpMessage());

        SdpMediaInfo audioMedia;
        SdpMediaInfo videoMedia;

        if ( sdpInfo != null ) {
            audioMedia = sdpInfo.getAudioInfo();
            videoMedia = sdpInfo.getVideoInfo();

            if ( audioMedia != null ) {
                sessionMediaInfo.setAudioIp(audioMedia.getIp());
                sessionMediaInfo.setAudioPort(audioMedia.getPort());
                // Counts as UDP only when the a=pro: value is exactly "udp"; a missing a=pro line
                // or "tcp" gives false.
                sessionMediaInfo.setAudioSocketUdp(TextUtils.equals("udp", audioMedia.getSocketType()));
                sessionMediaInfo.setAudioSdp(audioMedia);
            }
            if ( videoMedia != null ) {
                sessionMediaInfo.setVideoIp(videoMedia.getIp());
                sessionMediaInfo.setVideoPort(videoMedia.getPort());
                sessionMediaInfo.setVideoSocketUdp(TextUtils.equals("udp", videoMedia.getSocketType()));
                sessionMediaInfo.setVideoSdp(videoMedia);
            }
        }
        return sessionMediaInfo;
    }

    /**
     * @return java.lang.String
     * @Description: 重新构建接收的sip消息
     * @param: []
     */
    public String rebuildReceiveSip() {
        StringBuilder buffer = new StringBuilder();

        // Returns "" unless an SDP body was parsed, so a message without SDP yields nothing to
        // send.
        if ( msgBody == null || msgBody.size() == 0 || sdpInfo == null ) {
            return buffer.toString();
        }
        buffer.append(titleLine).append(LINE_SPLIT);

        // The new body holds the original session lines plus only the audio section; any video
        // section is left out.
        String newSdp = sdpInfo.buildMsgNoVideo();
        for ( String mLine : msgHeader ) {
            if ( mLine.startsWith("Content-Length") ) {
                // Content-Length is recomputed from the new SDP; "% 5d" pads to width 5 with a
                // leading space, so a length of 312 is written as "  312".
                buffer.append("Content-Length: ").append(String.format(Locale.CHINA, "% 5d", newSdp.length()))
                        .append(LINE_SPLIT);
            } else {
                buffer.append(mLine).append(LINE_SPLIT);
            }

        }
        // The extra LINE_SPLIT produces the blank line that separates the headers from the SDP.
        return   buffer.append(LINE_SPLIT).append(newSdp).toString();
    }

    /**
     * @return java.lang.String
     * @Description: 重新构建发送的sip消息
     * @param: [hasVideo, audioIsUdp, videoIsUdp, port]
     */
    public String rebuildSendSip( boolean hasVideo, boolean audioIsUdp, boolean videoIsUdp, int port ) {
        StringBuilder buffer = new StringBuilder();

        if ( msgBody == null || msgBody.size() == 0 || sdpInfo == null ) {
            return buffer.toString();
        }
        buffer.append(titleLine).append(LINE_SPLIT);

        // A 200 OK start line marks the SDP as an answer; this flag reaches buildLocalVideoSdp as
        // senderIsLeft and keeps H265 out of the video section.
        boolean isResponse = isResponse(SipResponseStatus.S200OK);

        String newSdp = sdpInfo.buildSendMsg(hasVideo, audioIsUdp, videoIsUdp, port, isResponse);

        for ( String mLine : msgHeader ) {
            // Content-Length again follows the length of the rebuilt SDP, in the same padded
            // format as rebuildReceiveSip.
            if ( mLine.startsWith("Content-Length") ) {
                buffer.append("Content-Length: ").append(String.format(Locale.CHINA, "% 5d", newSdp.length()))
                        .append(LINE_SPLIT);
                continue;
            }

            // Subject行不拼接
            if ( mLine.startsWith("Subject") ) {
                continue;
            }
            buffer.append(mLine).append(LINE_SPLIT);
        }
        return   buffer.append(LINE_SPLIT).append(newSdp).toString();
    }


    /**
     * @return java.lang.String
     * @Description: 构建响应基于Expires字段的sip消息
     * @param: [expires]
     */
    public String rebuildByExpires( String expires ) {
        // Unlike the SDP rebuilds, this method has no empty-body check and writes no body. The
        // result ends with the blank line after the last header line, and any Content-Length
        // header is written as zero.
        StringBuilder buffer = new StringBuilder();
        buffer.append(titleLine).append(LINE_SPLIT);
        for ( String mLine : msgHeader ) {
            if ( mLine.startsWith("Content-Length") ) {
                buffer.append("Content-Length: ").append(String.format(Locale.CHINA, "% 5d", 0))
                        .append(LINE_SPLIT);
                continue;
            }
            if ( mLine.startsWith("Expires") ) {
                // Every Expires line is replaced by one carrying the given value, so "3600" gives
                // "Expires: 3600".
                buffer.append("Expires: ").append(expires).append(LINE_SPLIT);
                continue;
            }
            // Subject行不拼接
            if ( mLine.startsWith("Subject") ) {
                continue;
            }
            buffer.append(mLine).append(LINE_SPLIT);
        }
        return   buffer.append(LINE_SPLIT).toString();
    }
    /**
     * @return java.lang.String
     * @Description: 获取sip消息Call-Info字段值
     * @param: []
     */
    public String getCallInfo() {
        for ( String line : msgHeader ) {
            if ( line.startsWith("Call-Info") ) {
                Log.d(MessageObj.class.getCanonicalName(),"getCallInfo MutilTest 111");
                // Skips the 10 characters of "Call-Info:".
                return line.substring(10).trim();
            }
        }
        return "";
    }

    /**
     * @return boolean
     * @Description: 判断是否是多平台会议邀请（Call-Info中包含multi_screen）
     * @param: []
     */
    public boolean isMultiMeetingInvite( ) {

        String callInfo = getCallInfo();
        Log.d(MessageObj.class.getCanonicalName()," MutilTest 222 callInfo=="+ callInfo);

        // A plain substring test on the Call-Info value, so multi_screen anywhere in it counts.
        return  !TextUtils.isEmpty(callInfo)&&  callInfo.contains("multi_screen");
    }

}
