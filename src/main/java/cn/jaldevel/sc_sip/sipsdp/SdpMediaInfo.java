/*
 * Holds one SDP media section: the m= line with its media type and port, the section's c= and b=
 * lines, and its attribute lines in order. SdpInfo creates it from an m= line and feeds it the
 * following lines through the package-private setters. Callers then read the parsed address, port
 * and a=pro transport, look up attributes by prefix, or map the m= line's payload numbers to codec
 * names with getTypes.
 */
package cn.jaldevel.sc_sip.sipsdp;

import android.text.TextUtils;

import java.util.ArrayList;

public class SdpMediaInfo {
    public static final String         ATTRIBUTE_CODEC_TYPE   = "a=rtpmap:";
    public static final String         ATTRIBUTE_SOCKET_TYPE  = "a=pro:";

    static final     String            TYPE_AUDIO             = "audio";
    static final     String            TYPE_VIDEO             = "video";
    private static final String        SDP_MEDIA_TRANS_TYPE_UDP = "RTP/AVP";
    private static final String        SDP_MEDIA_TRANS_TYPE_UDP2 = "RTP/AVP/UDP";
    private static final String        SDP_MEDIA_TRANS_TYPE_TCP = "RTP/AVP/TCP";

    String mediaTypeLine;
    private String               type;
    private String               ip;
    private int                  port;
    private String               socketType;
    String connectionData;
    String bandwidthType;
    ArrayList<String> attributes = new ArrayList<>();

    public SdpMediaInfo( String m ) {
        mediaTypeLine = m;
        // Drops the "m=" prefix, so "m=video 5000 RTP/AVP 96 98" gives type "video" and port 5000;
        // a missing or non-numeric port leaves port at 0.
        String   substring = m.substring(2);
        String[] split     = substring.split(" ");
        type = split.length > 0 ? split[0] : "";
        if ( split.length >= 2 ) {
            try {
                port = Integer.valueOf(split[1]);
            } catch ( NumberFormatException e ) {
                e.printStackTrace();
            }
        }
    }

    void setConnectionData( String connectionData ) {
        this.connectionData = connectionData;
        ip = parserConnectionData(connectionData);
    }
    void setBandwidthType( String bandwidthType ) {
        this.bandwidthType = bandwidthType;
    }

    void setAttribute( String attribute ) {
        attributes.add(attribute);
        if ( attribute.startsWith(ATTRIBUTE_SOCKET_TYPE) ) {
            // Drops the 6 characters of "a=pro:", so "a=pro:udp" stores "udp"; a later a=pro line
            // overwrites an earlier one.
            socketType = attribute.substring(6);
        }
    }

    /**
     * Returns codec names in m= payload order, taking each from the a=rtpmap line whose payload
     * equals the next expected number. With "m=video 5000 RTP/AVP 96 98" and rtpmap lines for 96
     * then 98, it returns ["H265/90000", "H264/90000"]. If the 98 line comes first, it is passed
     * over and only the 96 entry is found. An unknown transport or no payload numbers gives an
     * empty list.
     */
    public  ArrayList<String> getTypes() {
        ArrayList<String> contentTypes = new ArrayList<>(10);

        String[] arr = mediaTypeLine.split(" ");

        if ( arr.length < 4 || !(SDP_MEDIA_TRANS_TYPE_UDP.equalsIgnoreCase(arr[2]) |
                                         SDP_MEDIA_TRANS_TYPE_UDP2.equalsIgnoreCase(arr[2]) |
                                         SDP_MEDIA_TRANS_TYPE_TCP.equalsIgnoreCase(arr[2])) ) {
            return contentTypes;
        }
        // arr[0] is "m=<type>", arr[1] the port and arr[2] the transport, so payload numbers start
        // at index 3.
        int codeIndex = 3;
        for ( String attr : attributes ) {
            if ( codeIndex >= arr.length ) {
                return contentTypes;
            }
            if ( attr.startsWith(ATTRIBUTE_CODEC_TYPE) ) {
                String[] codecType = attr.split(" ");
                String  type       = codecType[0].substring(ATTRIBUTE_CODEC_TYPE.length());
                if ( codecType.length >= 2 && TextUtils.equals(arr[codeIndex], type) ) {
                    contentTypes.add(codecType[1]);
                    codeIndex = codeIndex + 1;
                }
            }
        }
        return contentTypes;
    }

    public static String parserConnectionData( String data ) {
        String[] data1 = data.split(" ");
        // Takes the third space-separated token, so "c=IN IP4 X" gives "X"; fewer than three
        // tokens gives null.
        return data1.length >= 3 ? data1[2] : null;
    }

    public String getType( ) {
        return type;
    }

    public String getIp( ) {
        return ip;
    }

    public void setIp( String ip ) {
        this.ip = ip;
    }

    public int getPort( ) {
        return port;
    }

    public String getSocketType( ) {
        return socketType;
    }

    /**
     * Returns the first attribute that starts with key, or null; because this is a prefix match, a
     * short key can match a longer attribute name.
     */
    public String getAttributeLine( String key ) {
        for ( String attribute : attributes ) {
            if ( attribute.startsWith(key) ) {
                return attribute;
            }
        }
        return null;
    }

    public boolean hasAttributeLine( String key ) {
        return !TextUtils.isEmpty(getAttributeLine(key));
    }

    /**
     * Reads the text after the first colon as an int, so key "a=framerate" on "a=framerate:25"
     * gives 25; a missing line, a missing colon, or text such as "25 x" gives dft.
     */
    public int getAttributeIntValue( String key, int dft ) {
        String line = getAttributeLine(key);
        if ( !TextUtils.isEmpty(line) ) {
            String[] s = line.split(":");
            if ( s.length >= 2 ) {
                try {
                    return Integer.valueOf(s[1]);
                } catch ( NumberFormatException e ) {
                    e.printStackTrace();
                }
            }
        }
        return dft;
    }
}
