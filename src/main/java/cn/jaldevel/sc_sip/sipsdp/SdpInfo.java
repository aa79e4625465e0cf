/*
 * Parses the SDP body lines of a message into a list of SdpMediaInfo sections and builds new SDP
 * text from them. Parsing follows line order: each m= line opens a section, and the c=, b= and a=
 * lines after it attach to the most recent section. A c= line before any m= is kept as a session
 * address and applied to sections opened later. sdpBody keeps the raw lines so the builders can
 * copy the session part, everything before the first m=, unchanged, then write only the audio
 * section back and, when asked, a locally generated video section.
 */
package cn.jaldevel.sc_sip.sipsdp;

import android.text.TextUtils;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.pjsip.decode.VideoDecodeFactory;

public class SdpInfo {
    private static final String SDP_LINE_MEDIA_TYPE     = "m=";
    private static final String SDP_LINE_CONNECTION_DATA     = "c=";
    private static final String SDP_LINE_BANDWIDTH_TYPE = "b=";
    private static final String SDP_LINE_ATTRIBUTES     = "a=";
    private static final String SDP_LINE_SPACE          = " ";

    private ArrayList<SdpMediaInfo> mediaInfos = new ArrayList<>();
    private ArrayList<String> sdpBody = new ArrayList<>();

    /**
     * A null or empty list leaves both lists empty, so getAudioInfo and getVideoInfo return null.
     */
    public SdpInfo( List<String> bodyMsg ) {

        if ( bodyMsg == null || bodyMsg.size() == 0 ) {
            return;
        }
        sdpBody.addAll(bodyMsg);
        String globalConnectData = null;
        for ( String msgItem : bodyMsg ) {
            SdpMediaInfo currentMedia;
            if ( msgItem.startsWith(SDP_LINE_MEDIA_TYPE) ) {
                // 解析m=行
                SdpMediaInfo audioInfo = new SdpMediaInfo(msgItem);
                // The session address is set when the section is created; a c= line inside the
                // section later replaces it through setConnectionData.
                if ( !TextUtils.isEmpty(globalConnectData) ) {
                    // 添加全局ip
                    audioInfo.setIp(globalConnectData);
                }
                mediaInfos.add(audioInfo);
            } else if ( msgItem.startsWith(SDP_LINE_CONNECTION_DATA) ) {
                // 媒体下一行 c=...
                currentMedia = mediaInfos.size() > 0 ? mediaInfos.get(mediaInfos.size() - 1) : null;
                if ( currentMedia != null ) {
                    currentMedia.setConnectionData(msgItem);
                } else {
                    // 获取全局ip c=在m=之前
                    globalConnectData = SdpMediaInfo.parserConnectionData(msgItem);
                }
            } else if ( msgItem.startsWith(SDP_LINE_BANDWIDTH_TYPE) ) {
                // 下一行 b=...
                currentMedia = mediaInfos.size() > 0 ? mediaInfos.get(mediaInfos.size() - 1) : null;
                // b= and a= lines that come before any m= are not parsed; they survive only as
                // session lines in sdpBody.
                if ( currentMedia != null ) {
                    currentMedia.setBandwidthType(msgItem);
                }
            } else if ( msgItem.startsWith(SDP_LINE_ATTRIBUTES) ) {
                currentMedia = mediaInfos.size() > 0 ? mediaInfos.get(mediaInfos.size() - 1) : null;
                if ( currentMedia != null ) {
                    currentMedia.setAttribute(msgItem);
                }
            }
        }
    }

    public SdpMediaInfo getAudioInfo( ) {
        // Returns the first audio section; later audio sections are never returned.
        for ( SdpMediaInfo m : mediaInfos ) {
            if ( TextUtils.equals(SdpMediaInfo.TYPE_AUDIO, m.getType()) ) {
                return m;
            }
        }
        return null;
    }

    public SdpMediaInfo getVideoInfo( ) {
        for ( SdpMediaInfo m : mediaInfos ) {
            if ( TextUtils.equals(SdpMediaInfo.TYPE_VIDEO, m.getType()) ) {
                return m;
            }
        }
        return null;    }


    /**
     * Copies the session lines verbatim, then writes the audio section in a fixed order: m=, c=,
     * b=, then attributes as received. Other kinds of lines inside the section are not kept, and
     * because c= and b= are stored as single fields, only the last of each survives.
     */
    public String buildMsgNoVideo() {
        StringBuilder buffer = new StringBuilder();
        for ( String s : sdpBody ) {
            // Stops at the first m= line, so lines from there on are written only through the
            // parsed audio section.
            if ( s.startsWith(SDP_LINE_MEDIA_TYPE) ) {
                break;
            }
            buffer.append(s).append(MessageObj.LINE_SPLIT);
        }
        SdpMediaInfo audioInfo = getAudioInfo();
        if ( audioInfo != null ) {
            // The session address applied at parse time sets only ip, not connectionData, so an
            // audio section without its own c= line is written without one.
            buffer.append(audioInfo.mediaTypeLine).append(MessageObj.LINE_SPLIT);

            if ( !TextUtils.isEmpty(audioInfo.connectionData) ) {
                buffer.append(audioInfo.connectionData).append(MessageObj.LINE_SPLIT);
            }
            if ( !TextUtils.isEmpty(audioInfo.bandwidthType) ) {
                buffer.append(audioInfo.bandwidthType).append(MessageObj.LINE_SPLIT);
            }
            for ( String attribute : audioInfo.attributes ) {
                buffer.append(attribute).append(MessageObj.LINE_SPLIT);
            }
        }
        return buffer.toString();
    }


    /**
     * Uses the same layout as buildMsgNoVideo, plus an a=pro line for audio and, if hasVideo is
     * set, a freshly built local video section instead of the received one.
     */
    public String buildSendMsg( boolean hasVideo, boolean audioIsUdp, boolean videoIsUdp, int port, boolean senderIsLeft ) {
        StringBuilder buffer = new StringBuilder();
        for ( String s : sdpBody ) {
            if ( s.startsWith(SDP_LINE_MEDIA_TYPE) ) {
                break;
            }
            buffer.append(s).append(MessageObj.LINE_SPLIT);
        }
        SdpMediaInfo audioInfo = getAudioInfo();
        if ( audioInfo != null ) {
            buffer.append(audioInfo.mediaTypeLine).append(MessageObj.LINE_SPLIT);

            if ( !TextUtils.isEmpty(audioInfo.connectionData) ) {
                buffer.append(audioInfo.connectionData).append(MessageObj.LINE_SPLIT);
            }
            if ( !TextUtils.isEmpty(audioInfo.bandwidthType) ) {
                buffer.append(audioInfo.bandwidthType).append(MessageObj.LINE_SPLIT);
            }
            for ( String attribute : audioInfo.attributes ) {
                if ( attribute.startsWith("a=pro:") ) {
                    continue;
                }
                buffer.append(attribute).append(MessageObj.LINE_SPLIT);
            }
            // 音频
            if ( audioIsUdp ) {
                // Appended after the received attributes; any received a=pro line is left out,
                // so only this one is written.
                buffer.append("a=pro:udp").append(MessageObj.LINE_SPLIT);
            } else {
                buffer.append("a=pro:tcp").append(MessageObj.LINE_SPLIT);
            }
        }

        //判断是否是视频呼叫
        if ( hasVideo ) {
            // With no audio section, the video section follows the session lines directly.
            buildLocalVideoSdp(videoIsUdp, port, buffer, senderIsLeft);
        }
        return buffer.toString();
    }

    /**
     * Payload numbers that appear both in the m=video line and in the matching a=rtpmap lines.
     */
    private static final int PT_H265        = 96;
    private static final int PT_H264        = 98;
    /**
     * @return void
     * @Description: 构建本地视频sdp
     * @param: [tcpOrUdp, port, sb, senderIsLeft]
     */
    private void buildLocalVideoSdp( boolean tcpOrUdp, int port, StringBuilder sb, boolean senderIsLeft ) {

        // H265 is offered only when this returns true and the SDP is not an answer.
        boolean hasH265 = VideoDecodeFactory.hasH265HardDecode() ;

        // For port 5000 with H265 offered this writes "m=video 5000 RTP/AVP 96 98"; an answer gets
        // "m=video 5000 RTP/AVP 98".
        sb.append(SDP_LINE_MEDIA_TYPE)
                .append(SdpMediaInfo.TYPE_VIDEO)
                .append(SDP_LINE_SPACE).append(port)
                .append(SDP_LINE_SPACE).append("RTP/AVP");

        //答复sdp中不需要添加h265
        if ( !senderIsLeft && hasH265 ) {
            sb.append(SDP_LINE_SPACE).append(PT_H265);
        }
        sb.append(SDP_LINE_SPACE).append(PT_H264)
                .append(MessageObj.LINE_SPLIT);
        // The connection address is this device's IPv4 address from getHostIP, not the address
        // from the received SDP.
        sb.append(SDP_LINE_CONNECTION_DATA).append("IN IP4 ").append(getHostIP())
                .append(MessageObj.LINE_SPLIT);

        // 固定码率
        sb.append("b=TIAS:2048000").append(MessageObj.LINE_SPLIT);

        sb.append("a=sendrecv")
                .append(MessageObj.LINE_SPLIT);

        //答复sdp中不需要添加h265
        if ( !senderIsLeft && hasH265 ) {
            sb.append("a=rtpmap:").append(PT_H265).append(SDP_LINE_SPACE).append("H265/90000")
                    .append(MessageObj.LINE_SPLIT);
        }
        sb.append("a=rtpmap:").append(PT_H264).append(SDP_LINE_SPACE).append("H264/90000")
                .append(MessageObj.LINE_SPLIT);

        // A true tcpOrUdp means UDP.
        if ( tcpOrUdp ) {
            sb.append("a=pro:udp").append(MessageObj.LINE_SPLIT);
        } else {
            sb.append("a=pro:tcp").append(MessageObj.LINE_SPLIT);
        }
    }

    /**
     * @return java.lang.String
     * @Description: 获取本机IPv4地址（非回环）
     * @param: []
     */
    public static String getHostIP( ) {
        String hostIp = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress  ia;
            while ( hostIp == null && nis.hasMoreElements() ) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias
                        = ni.getInetAddresses();
                while ( ias.hasMoreElements() ) {
                    ia = ias.nextElement();
                    if ( ia instanceof Inet6Address ) {
                        continue;// skip ipv6
                    }
                    String ip = ia.getHostAddress();
                    if ( !"127.0.0.1".equals(ip) ) {
                        hostIp = ia.getHostAddress();
                        // This break leaves the address loop, and the outer loop stops once an
                        // address is found, so the result comes from the first interface that
                        // has one.
                        break;
                    }
                }
            }
        } catch ( SocketException e ) {
            Log.i("MessageObj", "SocketException" + e.getMessage());
            e.printStackTrace();
        }
        return hostIp;
    }

}
