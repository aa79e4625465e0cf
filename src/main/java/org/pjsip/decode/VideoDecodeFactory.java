/*
 * Chooses an IVideoDecoder implementation for a TextureView and classifies RTP packets that carry
 * H.264 or H.265 video. The getVideoDecode overloads pick a hardware or software H.264 decoder
 * depending on whether the device's codec list has an H.264 decoder. getVideoDecoder instead picks
 * codec and mode from SIP configuration. The rtpPayload methods read the payload type from the
 * packet at pos and pass the payload offset to the matching H.264 or H.265 parser; the shared
 * static onlyH265 flag, when set, skips that check and always parses as H.265.
 */
package org.pjsip.decode;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.view.TextureView;

import cn.jaldevel.sc_sip.SipConfigurationService;
import cn.jaldevel.sc_sip.SipContext;

import java.util.ArrayList;
import java.util.HashMap;

import org.pjsip.decode.h264.BaseH264Decoder;
import org.pjsip.decode.h264.H264HardDecoder;
import org.pjsip.decode.h264.H264SoftDecoder;
import org.pjsip.decode.h265.BaseH265Decoder;
import org.pjsip.decode.h265.H265HardDecoder;
import org.pjsip.decode.h265.H265SoftDecoder;
import org.pjsip.socket.RtpPacket;

public final class VideoDecodeFactory {
    public static final String MIME_TYPE_H264 = "video/avc";
    public static final String MIME_TYPE_H265 = "video/hevc";

    public static final int RTP_PAY_LOAD_TYPE_H264 = 98;
    public static final int RTP_PAY_LOAD_TYPE_H265 = 96;

    public static final String SDP_TYPE_H264 = "H264/90000";
    public static final String SDP_TYPE_H265 = "H265/90000";

    /**
     * When true, every rtpPayload method parses packets as H.265 whatever their RTP payload type.
     */
    public static boolean onlyH265 = false;

    /**
     * Tries each mime type in list order and returns the first decoder built. Since the
     * single-type overload always returns a decoder, a non-empty list yields one for its first
     * entry, and an empty list yields null; payType 0 selects the decoders' default constructors.
     */
    public static IVideoDecoder getVideoDecode(ArrayList<String> mimeTypes,TextureView textureView) {
        IVideoDecoder iVideoDecoder = null;
        for (String mimeType : mimeTypes) {
            iVideoDecoder = getVideoDecode(0, mimeType, textureView);
            if (iVideoDecoder != null) {
                return iVideoDecoder;
            }
        }
        return null;
    }

    /**
     * Same search as the overload above, with payType passed to each attempt; a positive payType
     * reaches the decoder constructor.
     */
    public static IVideoDecoder getVideoDecode(int payType, ArrayList<String> mimeTypes,TextureView textureView) {
        IVideoDecoder iVideoDecoder = null;
        for (String mimeType : mimeTypes) {
            iVideoDecoder = getVideoDecode(payType, mimeType, textureView);
            if (iVideoDecoder != null) {
                return iVideoDecoder;
            }
        }
        return null;
    }

    /**
     * The choice rests only on hasH264HardDecode: a hardware H.264 decoder when the device lists
     * an H.264 decoder, otherwise the software one.
     */
    public static IVideoDecoder getVideoDecode(String mimeType,TextureView textureView) {
        IVideoDecoder videoDecoder = null;
        if(hasH264HardDecode()){
            videoDecoder = new H264HardDecoder(textureView);
        }else{
            videoDecoder = new H264SoftDecoder(textureView);
        }
        return videoDecoder;
    }

    /**
     * A positive payType is handed to the decoder constructor; zero or a negative value uses the
     * constructor without it. Either way an H.264 decoder is returned, never null.
     */
    public static IVideoDecoder getVideoDecode(int payType, String mimeType,TextureView textureView) {
        IVideoDecoder videoDecoder = null;
        if (payType > 0) {
            if(hasH264HardDecode()){
                videoDecoder = new H264HardDecoder(payType, textureView);
            }else{
                videoDecoder = new H264SoftDecoder(payType, textureView);
            }
        } else {
            if(hasH264HardDecode()){
                videoDecoder = new H264HardDecoder(textureView);
            }else{
                videoDecoder = new H264SoftDecoder(textureView);
            }
        }
        return videoDecoder;
    }

    /**
     * Unlike the overloads above, this does not check the device's codec list; the two
     * configuration flags alone decide, defaulting to hardware decoding and H.264 when unset. For
     * example, H.265 enabled with hard decoding off yields an H265SoftDecoder.
     */
    public static IVideoDecoder getVideoDecoder(SipContext sipContext, TextureView textureView){
        IVideoDecoder iVideoDecoder = null;
        SipConfigurationService sipConfigurationService = sipContext.getConfigurationService();
        boolean useHardDecode = sipConfigurationService.getBoolean("GENERAL_USE_HARD_DECODESipConfigurationEntry", true);
        boolean useH265Codec = sipConfigurationService.getBoolean("GENERAL_USE_H265_CODECSipConfigurationEntry", false);
        if(useH265Codec){
            if(useHardDecode){
                iVideoDecoder = new H265HardDecoder(textureView);
            }else{
                iVideoDecoder = new H265SoftDecoder(textureView);
            }
        }else{
            if(useHardDecode){
                iVideoDecoder = new H264HardDecoder(textureView);
            }else{
                iVideoDecoder = new H264SoftDecoder(textureView);
            }
        }
        return iVideoDecoder;
    }

    public static boolean hasH264HardDecode(){
        return hasHardDecode(MIME_TYPE_H264);
    }

    public static boolean hasH265HardDecode(){
        return hasHardDecode(MIME_TYPE_H265);
    }

    /**
     * The argument is lowercased before lookup, so it matches only if the codec list reports the
     * type in lower case. The result is true when any non-encoder codec in the regular list
     * reports the type, and the list is queried again on every call.
     */
    public static boolean hasHardDecode(String mimeType){
        return getDecoderMap().keySet().contains(mimeType.toLowerCase());
    }

    /**
     * Maps each mime type to the capabilities of a decoder that supports it; when several decoders
     * share a type, the last one listed overwrites the earlier entries. MediaCodecList with
     * REGULAR_CODECS needs API level 21 or later.
     */
    private static HashMap<String, MediaCodecInfo.CodecCapabilities> getDecoderMap(){
        HashMap<String, MediaCodecInfo.CodecCapabilities> result = new HashMap<>();
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] infos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if(!info.isEncoder()){
                String[] supportedTypes = info.getSupportedTypes();
                for(String type : supportedTypes){
                    result.put(type,info.getCapabilitiesForType(type));
                }
            }
        }
        return result;
    }

    // The payload checks below start right after the 12-byte fixed RTP header.

    public static int rtpPayloadType(int pos, byte[] data) {
        // Reads the payload type from the header of the packet that starts at pos; RtpPacket does
        // the field extraction.
        return RtpPacket.getPayloadTypeFromRtpData(pos, data);
    }

    /**
     * Unknown payload types fall back to H.264 parsing here, whereas the boolean checks below
     * return false for them.
     */
    public static int rtpPayloadNalUnitType(int pos, byte[] data) {
        if(onlyH265){
            return BaseH265Decoder.getNalUnitType(pos + 12, data);
        }else{
            int payloadType = RtpPacket.getPayloadTypeFromRtpData(pos, data);
            if (payloadType == RtpPacket.PayloadType.H264.getType()) {
                return BaseH264Decoder.getNalUnitType(pos + 12, data);
            } else if (payloadType == RtpPacket.PayloadType.H265.getType()) {
                return BaseH265Decoder.getNalUnitType(pos + 12, data);
            } else {
                return BaseH264Decoder.getNalUnitType(pos + 12, data);
            }
        }
    }

    /**
     * The H.265 check covers VPS as well as SPS and PPS, while the H.264 check covers only SPS and
     * PPS; any other payload type returns false unless onlyH265 is set.
     */
    public static boolean rtpPayloadIsSpsPpsFrame(int pos, byte[] data) {
        if(onlyH265){
            return BaseH265Decoder.isPayloadVPSSPSPPSFrame(pos + 12, data);
        }else{
            int payloadType = RtpPacket.getPayloadTypeFromRtpData(pos, data);
            if (payloadType == RtpPacket.PayloadType.H264.getType()) {
                return BaseH264Decoder.isPayloadSPSPPSFrame(pos + 12, data);
            } else if (payloadType == RtpPacket.PayloadType.H265.getType()) {
                return BaseH265Decoder.isPayloadVPSSPSPPSFrame(pos + 12, data);
            } else {
                return false;
            }
        }
    }

    /**
     * Same dispatch as above for IDR detection: the parser for the packet's payload type decides,
     * and any other type returns false unless onlyH265 forces the H.265 check.
     */
    public static boolean rtpPayloadIsIdrFrame(int pos, byte[] data) {
        if(onlyH265){
            return BaseH265Decoder.isPayloadIDRFrame(pos + 12, data);
        }else{
            int payloadType = RtpPacket.getPayloadTypeFromRtpData(pos, data);
            if (payloadType == RtpPacket.PayloadType.H264.getType()) {
                return BaseH264Decoder.isPayloadIDRFrame(pos + 12, data);
            } else if (payloadType == RtpPacket.PayloadType.H265.getType()) {
                return BaseH265Decoder.isPayloadIDRFrame(pos + 12, data);
            } else {
                return false;
            }
        }
    }

    /**
     * The fragment start and end checks below call this first, so a packet that is not a
     * fragmentation unit is never asked for its start or end.
     */
    public static boolean rtpPayloadIsFUs(int pos, byte[] data) {
        if(onlyH265){
            return BaseH265Decoder.isPayloadFUsFrame(pos + 12, data);
        }else{
            int payloadType = RtpPacket.getPayloadTypeFromRtpData(pos, data);
            if (payloadType == RtpPacket.PayloadType.H264.getType()) {
                return BaseH264Decoder.isPayloadFUsFrame(pos + 12, data);
            } else if (payloadType == RtpPacket.PayloadType.H265.getType()) {
                return BaseH265Decoder.isPayloadFUsFrame(pos + 12, data);
            } else {
                return false;
            }
        }
    }

    /**
     * True only for a fragmentation unit that the codec parser reports as a start; the payload
     * type is read again here after rtpPayloadIsFUs has already read it.
     */
    public static boolean rtpPayloadIsFUsStart(int pos, byte[] data) {
        if (rtpPayloadIsFUs(pos, data)) {
            if(onlyH265){
                return BaseH265Decoder.isFUStart(pos + 12, data);
            }else{
                int payloadType = RtpPacket.getPayloadTypeFromRtpData(pos, data);
                if (payloadType == RtpPacket.PayloadType.H264.getType()) {
                    return BaseH264Decoder.isFUStart(pos + 12, data);
                } else if (payloadType == RtpPacket.PayloadType.H265.getType()) {
                    return BaseH265Decoder.isFUStart(pos + 12, data);
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Mirrors the start check for the end of a fragmented unit; a packet that is not a
     * fragmentation unit returns false from both checks.
     */
    public static boolean rtpPayloadIsFUsEnd(int pos, byte[] data) {
        if (rtpPayloadIsFUs(pos, data)) {
            if(onlyH265){
                return BaseH265Decoder.isFUEnd(pos + 12, data);
            }else{
                int payloadType = RtpPacket.getPayloadTypeFromRtpData(pos, data);
                if (payloadType == RtpPacket.PayloadType.H264.getType()) {
                    return BaseH264Decoder.isFUEnd(pos + 12, data);
                } else if (payloadType == RtpPacket.PayloadType.H265.getType()) {
                    return BaseH265Decoder.isFUEnd(pos + 12, data);
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

}
