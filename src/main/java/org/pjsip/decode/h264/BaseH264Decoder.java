/*
 * Turns a stream of H264 RTP packets into Annex-B NAL data and feeds it to a decoder supplied by a
 * subclass. handleRtpData, or the alternate handler selected by a VideoManager flag, unpacks
 * single-unit, STAP and FU payloads into the shared currentFrameBuf, writing the 00 00 00 01 start
 * code before each NAL unit. push2DecodeAndReset copies the assembled bytes out and forwards them
 * only once an SPS or PPS has passed, then rewinds the cursor. The TextureView surface callbacks
 * create, reset and release the decoder through the abstract createDecoder and releaseDecoder.
 * Pushes poll isDecoderCreate for a short time and drop the data if no decoder appears.
 */
package org.pjsip.decode.h264;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import cn.jaldevel.sc_sip.VideoManager;
import cn.jaldevel.utils.ByteRecorder;

import java.util.concurrent.atomic.AtomicInteger;

import org.pjsip.decode.IVideoDecoder;
import org.pjsip.decode.VideoDecoderCallback;
import org.pjsip.socket.RtpPacket;

/**
 * Reassembles H264 RTP payloads into Annex-B NAL units and hands them to the decoder.
 * The NAL unit type is encoded in the low 5 bits of the first byte.
 *  +------------------+----------+
 *  | NAL Unit Type    | Value    |
 *  +------------------+----------+
 *  | NON-IDR slice    |  1       |
 *  | IDR slice        |  5       |
 *  | SPS              |  7       |
 *  | PPS              |  8       |
 *  | STAP-A   单一时间组合包       |  24
 *  | STAP-B   单一时间组合包       |  25
 *  | FU-A     分片单元            |  28
 *  | FU-B     分片单元            |  29
 *  +------------------+----------+
 */
public abstract class BaseH264Decoder implements IVideoDecoder, TextureView.SurfaceTextureListener {

    /**
     * Uses the fully qualified name of this base class. The alternate handler and debugLog use the
     * runtime class's canonical name instead.
     */
    private static final String TAG = BaseH264Decoder.class.getName();

    /*****H264 Payload Structure*****/
    public static final int NAL_TYPE_NON_IDR = 1;  //Coded slice of a non-IDR picture
    public static final int NAL_TYPE_IDR = 5;  //primary I Frame
    public static final int NAL_TYPE_SPS = 7;  //Sequence parameter
    public static final int NAL_TYPE_PPS = 8;  //Picture parameter set
    /**
     * Values 24 to 29 are aggregation and fragmentation packet types rather than picture data.
     * getNalUnitType looks through them to the type of the NAL unit they carry.
     */
    public static final int NAL_TYPE_STAP_A = 24;
    public static final int NAL_TYPE_STAP_B = 25;
    public static final int NAL_TYPE_FU_A = 28;
    public static final int NAL_TYPE_FU_B = 29;

    protected TextureView textureView;
    /**
     * This class only reads this field. The surface callbacks compare it with the texture they
     * receive, and a mismatch triggers resetDecode.
     */
    protected SurfaceTexture surfaceTexture;
    /**
     * Passed to decodeFramesOutOfXPS so the callback can tell decoders apart. The single-argument
     * constructor sets it to -1.
     */
    private int decodeNum;
    private ByteRecorder avcRecorder;

    protected int rtpPayload;

    /*
     * defined current frame data
     */
    protected int lastSeq = -1;  //上一个RTP包的序列号
    /**
     * A value of 0 means no packet has been seen yet. handleRtpData compares it with each packet's
     * timestamp to detect that a new frame has started.
     */
    protected long lastTimestamp = 0;  //上一帧时间戳
    /**
     * Raw header type, the low 5 bits of byte 0, of the previous packet. In handleRtpData a change
     * of this type also closes the buffered frame.
     */
    protected int lastHeaderType = -1;  //上一帧的类型
    /**
     * False while a fragment run is open, and set back to true by every push2DecodeAndReset.
     * Together with a sequence gap, it decides whether the partial frame is discarded.
     */
    protected boolean lastFrameIsFull = true;  //上一帧是否完整

    /**
     * Single reusable assembly buffer. Each pushed frame is copied out of it, so bytes left behind
     * after a reset are simply overwritten by the next packet.
     */
    protected byte[] currentFrameBuf = new byte[3110410];  //一帧的最大长度
    /**
     * Count of valid bytes in currentFrameBuf and also the next write index. A value of 0 means no
     * frame is in progress.
     */
    protected int currentFramePos = 0;  //解包集合的记录游标

    protected VideoDecoderCallback decoderCallback;
    /**
     * Counts every non-parameter-set buffer passed to push2DecodeAndReset, including ones
     * discarded before the first SPS or PPS. resetDecode sets it back to 0.
     */
    protected long totalDecodeFrame = 0;
    /**
     * Decoding gate: until an SPS or PPS unit reaches push2DecodeAndReset, assembled buffers are
     * discarded rather than decoded.
     */
    protected boolean hasSpsFrame = false;
    /**
     * This class only reads this flag and clears it in resetDecode. The surface callbacks use it
     * to choose between creating the decoder and resetting it.
     */
    protected boolean createDecoder = false;
    protected AtomicInteger errorCount = new AtomicInteger(0);


    /**
     * default video decoder
     *
     * @param decodeNum
     * @param textureView
     */
    public BaseH264Decoder(int decodeNum, TextureView textureView) {
        this.decodeNum = decodeNum;
        this.textureView = textureView;
        // The listener is registered before createDecoder so that later surface availability or
        // destruction reaches this object. Because createDecoder is abstract and called from this
        // constructor, subclass fields set in the subclass's own constructor are not yet assigned
        // when it runs.
        textureView.setSurfaceTextureListener(this);
        createDecoder(textureView);
    }

    public BaseH264Decoder(TextureView textureView) {
        // -1 marks a decoder with no assigned number, and that is the value decodeFramesOutOfXPS
        // receives.
        this.decodeNum = -1;
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(this);
        createDecoder(textureView);
    }

    @Override
    public long getTotalDecodeFrame() {
        return this.totalDecodeFrame;
    }

    @Override
    public TextureView getTextureView() {
        return this.textureView;
    }

    @Override
    public void setTextureView(TextureView textureView) {

        // Detaches the old view first so it no longer drives this decoder's create and release
        // cycle.
        if (this.textureView != null) {
            this.textureView.setSurfaceTextureListener(null);
            this.textureView = null;
        }

        this.textureView = textureView;

        if (textureView != null) {
            textureView.setSurfaceTextureListener(this);
        }

        // Always resets, even when the new view is null, in which case createDecoder receives
        // null.
        resetDecode();

    }

    @Override
    public void setDecoderCallback(VideoDecoderCallback decoderCallback) {
        this.decoderCallback = decoderCallback;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {


        // The first available surface creates the decoder. If a decoder already exists, a
        // SurfaceTexture that differs from the stored one forces a full reset.
        if (!createDecoder) {
            createDecoder(this.textureView);
        } else {
            if (this.surfaceTexture != surfaceTexture) {
                resetDecode();
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

        // Releases the decoder but leaves the createDecoder flag unchanged, so a later
        // onSurfaceTextureAvailable goes to the reset branch rather than the create branch.
        if (createDecoder)
            releaseDecoder();

        // Returning false means the TextureView does not release the SurfaceTexture itself after
        // this call.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        // Runs on every frame update, so a texture mismatch is caught as soon as the next frame
        // renders.
        if (createDecoder) {
            if (this.surfaceTexture != surfaceTexture) {
                resetDecode();
            }
        }
    }

    @Override
    public synchronized void resetDecode() {
        // Clears the timestamp, cursor, SPS gate and frame counter, but keeps lastSeq,
        // lastHeaderType and lastFrameIsFull. Decoding then waits for a fresh SPS or PPS.
        releaseDecoder();
        createDecoder = false;
        hasSpsFrame = false;
        currentFramePos = 0;
        lastTimestamp = 0;
        totalDecodeFrame = 0;

        try {
            // The 200 ms sleep runs while this object's lock is held, so handleRtpData,
            // push2DecodeAndReset and handleEncodedData all block until the decoder is recreated.
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        createDecoder(this.textureView);
    }

    @Override
    public void destroy() {
        // Unlike resetDecode, this creates no new decoder. Clearing the callback stops
        // decodeFramesOutOfXPS notifications.
        releaseDecoder();
        if (this.textureView != null) {
            this.textureView.setSurfaceTextureListener(null);
        }
        this.textureView = null;
        this.decoderCallback = null;
    }

    protected abstract void createDecoder(TextureView textureView);

    protected abstract void releaseDecoder();

    /**
     * From push2DecodeAndReset, frame is a fresh copy of exactly len bytes holding one or more
     * start-code-prefixed units. From handleEncodedData, it is the caller's array as given.
     */
    protected abstract void push2Decode(byte[] frame, int len);

    /**
     * Receive RtpPacket
     *
     * @param rtpObj
     */
    @Override
    public synchronized void handleRtpData(RtpPacket rtpObj) {
        // When the VideoManager flag is set, every packet goes to the alternate handler. That
        // handler never closes a frame because the timestamp or header type changed.
        if (VideoManager.DingDingVideo){
            handleRtpDataForDingDing(rtpObj);
            return;
        }

        Log.i(TAG, "[UdpSocket Decoder] Received handleRtpData");
        // An invalid packet discards the partial frame but leaves lastSeq as it was, so the next
        // packet's gap check still compares against the last valid one.
        if (!rtpObj.isAvailable()) {  //error rtp
            Log.d(TAG, "drop rtp error packet!");
            currentFramePos = 0;
            return;
        }

        //get value
        long timestamp = rtpObj.getTimestamp();
        //lastTimestamp is 0 until the first packet was received
        if (lastTimestamp == 0) {
            lastTimestamp = timestamp;
            currentFramePos = 0;
        }
        int curSeq = rtpObj.getSequenceNumber();
        //a sequence gap inside an unfinished frame drops that frame
        boolean mark = rtpObj.getMark();
        // Sequence numbers wrap at 16 bits: after lastSeq 65535 the expected value is (65535 + 1)
        // & 0xFFFF = 0. A gap only matters while a fragment run is open; a gap between complete
        // units is ignored.
        if ((lastSeq != -1) && (((lastSeq + 1) & 0xFFFF) != curSeq) && (!lastFrameIsFull)) {
            Log.e(TAG, "drop error seq : " + curSeq + " lastSeq : " + lastSeq);
            currentFramePos = 0;
        }
        lastSeq = curSeq;
        byte[] payload = rtpObj.getContent();
        //handle with header type
        int headerType = getPayloadHdrType(0, payload);
        //getNalUnitType
        int nalUnitType = getNalUnitType(0, payload);

        //complete a frame
        if ((lastTimestamp != timestamp) || (lastHeaderType != headerType)) {
            // A change of timestamp or header type flushes whatever is buffered as the previous
            // frame, under the old timestamp. For example, single-unit packets at timestamp 9000
            // with mark unset are pushed together when the first packet at 12000 arrives.
            if (currentFramePos != 0) {
                push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, lastTimestamp);
            }
            lastTimestamp = timestamp;
            currentFramePos = 0;
        }
        lastHeaderType = headerType;

        if (headerType == NAL_TYPE_FU_A || headerType == NAL_TYPE_FU_B) {
            // With nothing buffered and no open fragment run, a fragment counts as a start even
            // without the S bit. A lost first fragment therefore still opens a unit from the next
            // fragment that arrives.
            boolean isStart = (currentFramePos == 0) && lastFrameIsFull;
            if (isFUStart(0, payload) || isStart) {
                debugLog("Decoder FUs Start rtp{seq:" + curSeq
                        + " nalu:" + nalUnitType + " time:" + timestamp + " payload len:" + payload.length
                        + "}");
                //FU-A nalu header set
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x01;
                // The FU indicator supplies the F and NRI bits (0xe0) and the FU header supplies
                // the type (0x1f). For example, indicator 0x7C with header 0x85 gives 0x60 | 0x05
                // = 0x65.
                currentFrameBuf[currentFramePos++] = getNALUHeaderByFUs(0, payload);  //nal_unit_type
                //append the data
                System.arraycopy(payload, 2, currentFrameBuf, currentFramePos, payload.length - 2);
                // The copy starts at offset 2, skipping the FU indicator and FU header, because
                // the rebuilt one-byte header above replaces them.
                currentFramePos += (payload.length - 2);
                lastFrameIsFull = false;

            } else if (isFUEnd(0, payload)) {
                // An end fragment with nothing buffered is ignored, because its start was lost or
                // dropped. Otherwise the unit is pushed at once, without waiting for the marker
                // bit.
                if (currentFramePos != 0) {
                    debugLog("Decoder FUs End rtp{seq:" + curSeq
                            + " nalu:" + nalUnitType + " time:" + timestamp + " payload len:" + payload.length
                            + "}");
                    System.arraycopy(payload, 2, currentFrameBuf, currentFramePos, payload.length - 2);
                    currentFramePos += (payload.length - 2);
                    //push2decode
                    push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
                }

            } else if (isFUNormal(0, payload)) {
                // Middle fragments only extend a unit that was already started. With nothing
                // buffered they are dropped.
                if (currentFramePos != 0) {
                    debugLog("Decoder FUs Normal rtp{seq:" + curSeq + " nalu:" + nalUnitType
                            + " time:" + timestamp + " payload len:" + payload.length + "}");
                    System.arraycopy(payload, 2, currentFrameBuf, currentFramePos,
                            payload.length - 2);
                    currentFramePos += (payload.length - 2);
                    lastFrameIsFull = false;
                }
            }
            // FU packets never fall through to the STAP or single-unit handling below.
            return;
        }

        if ((headerType == NAL_TYPE_STAP_A) || (headerType == NAL_TYPE_STAP_B)) {
            debugLog("Decoder STAPs rtp{seq:" + curSeq + ", mark=" + mark + " nalu:" + nalUnitType
                    + " time:" + timestamp + " payload len:" + payload.length + "}");
            // Byte 0 is the aggregation header, and each carried unit is preceded by a 16-bit
            // size. STAP-B parsing starts one byte later than STAP-A.
            int startPos = 1;
            if (headerType == NAL_TYPE_STAP_B)
                startPos = 2;
            // The loop needs room for a size field and one more byte. For a 20-byte STAP-A whose
            // first size is 7, it copies payload[3..9] and leaves startPos at 10, which is below
            // 18, so parsing continues.
            while (startPos < payload.length - 2) {
                int curPacketNaluSize = getStapNALUSize(startPos, payload);
                startPos += 2;
                // A size running past the payload abandons the rest of the packet. Units already
                // appended from it stay buffered.
                if (startPos + curPacketNaluSize > payload.length)
                    return;  //illegal access
                //nalu header set
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x01;
                //append the data
                System.arraycopy(payload, startPos, currentFrameBuf, currentFramePos,
                        curPacketNaluSize);
                currentFramePos += curPacketNaluSize;
                startPos += curPacketNaluSize;

                // Each unit that leaves room for another is pushed on its own. The last unit is
                // pushed only with the marker bit; otherwise it waits for the next timestamp or
                // header-type change.
                if ((startPos < payload.length - 2) || (mark)) {
                    push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
                }
            }

        } else {
            debugLog("Decoder Single rtp{seq:" + curSeq + " nalu:" + nalUnitType + " time:" + timestamp
                    + " payload len:" + payload.length + "}");
            //assign to decoder buffer
            currentFrameBuf[currentFramePos++] = 0x00;
            currentFrameBuf[currentFramePos++] = 0x00;
            currentFrameBuf[currentFramePos++] = 0x00;
            currentFrameBuf[currentFramePos++] = 0x01;
            // A single-unit packet is copied whole, header byte included. Without the marker bit,
            // several such units build up in one buffer.
            System.arraycopy(payload, 0, currentFrameBuf, currentFramePos, payload.length);
            currentFramePos += payload.length;

            if (mark) {
                push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
            }
        }
    }

    /**
     * Callers here always pass startPos 0. After the push, the cursor, lastFrameIsFull and
     * lastTimestamp are reset even when the buffer was discarded.
     */
    protected void push2DecodeAndReset(byte[] data, int startPos, int len, long time) {
        //decoding starts only once an SPS/PPS frame was seen
        if ((!hasSpsFrame) && isPayloadSPSPPSFrame(4, data)) {
            // Offset 4 skips the start code, so only the first unit's header is checked. A buffer
            // starting with an SPS followed by an IDR opens the gate and is treated as a
            // parameter-set frame.
            hasSpsFrame = true;
        }
        if (hasSpsFrame) {
            // A copy is taken because currentFrameBuf is overwritten by the very next packet.
            byte[] currentPackBuf = new byte[len];
            System.arraycopy(data, startPos, currentPackBuf, 0, len);
            debugLog("Push to Decoder nalu{type:" + getPayloadHdrType(startPos + 4, data) + " length:" + len + " timestamp:"
                    + time + "}");

            //push to decoder buffer
            int wait_count = 0;
            // The lock is held while polling: 49 sleeps of 2 ms, about 98 ms, before the 50th
            // failed check gives up and the unit is silently dropped.
            synchronized (this) {
                while (true) {
                    if (isDecoderCreate()) {
                        //send to decoder
                        push2Decode(currentPackBuf, len);
                        break;
                    } else {
                        wait_count++;
                        if (wait_count >= 50) {
                            break;
                        }

                        try {
                            Thread.sleep(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

        //frame type handle
        if (!isPayloadSPSPPSFrame(4, data)) {
            if (decoderCallback != null)
                decoderCallback.decodeFramesOutOfXPS(decodeNum);
            totalDecodeFrame += 1;
        }

        lastFrameIsFull = true;
        lastTimestamp = time;
        currentFramePos = 0;
    }

    /*
     * handle with outside data,just put in the input buffer
     */
    @Override
    public void handleEncodedData(byte[] data, int length) {

        // Takes pre-assembled data and skips RTP reassembly, the SPS gate and the frame counters.
        // It follows the same wait-then-drop rule as push2DecodeAndReset.
        int wait_count = 0;
        synchronized (this) {
            while (true) {
                if (isDecoderCreate()) {
                    //send to decoder
                    push2Decode(data, length);
                    break;
                } else {
                    wait_count++;
                    if (wait_count >= 50) {
                        break;
                    }

                    try {
                        Thread.sleep(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /*
     * drop the data of the frame being assembled
     */
    @Override
    public void dropCurrentFrame() {
        // Only rewinds the cursor. lastFrameIsFull, lastSeq and lastTimestamp keep their values.
        this.currentFramePos = 0;
    }

    protected void debugLog(String msg) {
        // Logs at error level under the runtime class's canonical name, so subclass output is
        // tagged separately.
        String tag = getClass().getCanonicalName();
        Log.e(tag, msg);
    }

    /***** rtp utils ******/
    public static int getPayloadHdrType(int offset, byte[] payload) {
        // Low 5 bits of the byte at offset. For example, 0x67 & 0x1f = 7 (SPS) and 0x7C & 0x1f =
        // 28 (FU-A).
        return payload[offset] & 0x1f;
    }

    public static boolean isFUStart(int offset, byte[] payload) {
        // The FU header sits one byte after the indicator. A header with both S and E set counts
        // as a start, because the handlers test isFUStart first.
        return (payload[offset + 1] & 0x80) == 0x80;
    }

    public static boolean isFUEnd(int offset, byte[] payload) {
        return (payload[offset + 1] & 0x40) == 0x40;
    }

    public static boolean isFUNormal(int offset, byte[] payload) {
        return (payload[offset + 1] & 0xC0) == 0x00;
    }

    public static int getFUHeaderType(int offset, byte[] payload) {
        return payload[offset + 1] & 0x1f;
    }

    /**
     * Combine the origin type in rtp with the forbidden_zero_bit and  nal_ref_idc
     *
     * @param offset
     * @param payload
     * @return
     */
    public static byte getNALUHeaderByFUs(int offset, byte[] payload) {
        return (byte) ((payload[offset] & 0xe0) | (payload[offset + 1] & 0x1f));
    }

    public static int getStapNALUSize(int offset, byte[] payload) {
        // Big-endian 16-bit size: bytes 0x01 0x2C give 300. Masking with 0xff keeps a byte such as
        // 0x80 from sign-extending to a negative number.
        int sz = (payload[offset] & 0xff) << 8;
        sz = sz | (payload[offset + 1] & 0xff);
        return sz;
    }

    public static int getStapAFirstNALUType(int offset, byte[] payload) {
        // Offset + 3 passes the STAP-A header and the 2-byte size to reach the first unit's
        // header. The STAP-B variant reads 5 bytes in.
        return payload[offset + 3] & 0x1f;
    }

    public static int getStapBFirstNALUType(int offset, byte[] payload) {
        return payload[offset + 5] & 0x1f;
    }

    /**
     * Classify the frame type depended on its header
     *
     * @param offset
     * @param payload
     * @return
     */
    public static int getNalUnitType(int offset, byte[] payload) {
        // An FU returns the fragment's real type from its FU header, a STAP returns its first
        // unit's type, and any other packet returns its own header type.
        int type = getPayloadHdrType(offset, payload);
        if ((type == NAL_TYPE_FU_A) || (type == NAL_TYPE_FU_B)) {
            return getFUHeaderType(offset, payload);
        } else if (type == NAL_TYPE_STAP_A) {
            return getStapAFirstNALUType(offset, payload);
        } else if (type == NAL_TYPE_STAP_B) {
            return getStapBFirstNALUType(offset, payload);
        }

        return type;
    }

    public static boolean isPayloadSPSPPSFrame(int offset, byte[] payload) {
        // Called with offset 4 on assembled buffers, where the byte after the start code is a
        // plain NAL header.
        int type = getNalUnitType(offset, payload);
        return (type == NAL_TYPE_PPS) || (type == NAL_TYPE_SPS);
    }

    public static boolean isPayloadIDRFrame(int offset, byte[] payload) {
        int type = getNalUnitType(offset, payload);
        return (type == NAL_TYPE_IDR);
    }

    public static boolean isPayloadFUsFrame(int offset, byte[] payload) {
        int type = getNalUnitType(offset, payload);
        return (type == NAL_TYPE_FU_A) || (type == NAL_TYPE_FU_B);
    }


    /**
     * Shares the fragment, STAP and single-unit unpacking of handleRtpData. It differs in what
     * closes a frame: the marker bit and the carried unit types, never a timestamp or header-type
     * change.
     */
    public void handleRtpDataForDingDing(RtpPacket rtpObj) {
        Log.i(getClass().getCanonicalName(), "[UdpSocket Decoder] Received handleRtpData");
        if (!rtpObj.isAvailable()) {  //error rtp
            Log.d(getClass().getCanonicalName(), "drop rtp error packet!");
            currentFramePos = 0;
            return;
        }

        //get value
        long timestamp = rtpObj.getTimestamp();
        //lastTimestamp is 0 until the first packet was received
        if (lastTimestamp == 0) {
            lastTimestamp = timestamp;
            currentFramePos = 0;
        }
        int curSeq = rtpObj.getSequenceNumber();
        //a sequence gap inside an unfinished frame drops that frame
        boolean mark = rtpObj.getMark();
        if ((lastSeq != -1) && (((lastSeq + 1) & 0xFFFF) != curSeq) && (!lastFrameIsFull)) {
            Log.e(getClass().getCanonicalName(), "drop error seq : " + curSeq + " lastSeq : " + lastSeq);
            currentFramePos = 0;
        }
        lastSeq = curSeq;
        byte[] payload = rtpObj.getContent();
        //handle with header type
        int headerType = getPayloadHdrType(0, payload);
        //getNalUnitType
        int nalUnitType = getNalUnitType(0, payload);

        // Recorded here but never compared in this handler, so a change of header type does not
        // flush the buffer.
        lastHeaderType = headerType;

        if (headerType == NAL_TYPE_FU_A || headerType == NAL_TYPE_FU_B) {//含FU的即为分片
            boolean isStart = (currentFramePos == 0) && lastFrameIsFull;
            if (isFUStart(0, payload) || isStart) {
                debugLog("Decoder FUs Start rtp{seq:" + curSeq
                        + " nalu:" + nalUnitType + " time:" + timestamp + " payload len:" + payload.length
                        + " headerType:" + headerType + "}");
                //FU-A nalu header set
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x01;
                currentFrameBuf[currentFramePos++] = getNALUHeaderByFUs(0, payload);  //nal_unit_type
                //append the data
                System.arraycopy(payload, 2, currentFrameBuf, currentFramePos, payload.length - 2);
                currentFramePos += (payload.length - 2);
                lastFrameIsFull = false;
            } else if (isFUEnd(0, payload)) {
                if (currentFramePos != 0) {
                    debugLog("Decoder FUs End rtp{seq:" + curSeq
                            + " nalu:" + nalUnitType + " time:" + timestamp + " payload len:" + payload.length
                            + "}");
                    System.arraycopy(payload, 2, currentFrameBuf, currentFramePos, payload.length - 2);
                    currentFramePos += (payload.length - 2);
                    //push2decode only when the marker bit is set
                    if (mark) {
                        push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
                    }

                }

            } else if (isFUNormal(0, payload)) {
                if (currentFramePos != 0) {
                    debugLog("Decoder FUs Normal rtp{seq:" + curSeq + " nalu:" + nalUnitType
                            + " time:" + timestamp + " payload len:" + payload.length + "}");
                    System.arraycopy(payload, 2, currentFrameBuf, currentFramePos, payload.length - 2);
                    currentFramePos += (payload.length - 2);
                    lastFrameIsFull = false;
                }
            }
            return;
        }

        if ((headerType == NAL_TYPE_STAP_A) || (headerType == NAL_TYPE_STAP_B)) {
            debugLog("Decoder STAPs rtp{seq:" + curSeq + ", mark=" + mark + " nalu:" + nalUnitType
                    + " time:" + timestamp + " payload len:" + payload.length + " headerType:" + headerType + "}");
            int startPos = 1;
            if (headerType == NAL_TYPE_STAP_B)
                startPos = 2;

            while (startPos < payload.length - 2) {
                //获取 payload[startPos] , payload[startPos+1]）从字节数组中组成一个长度，+2，即帧数据真正开始的位置
                int curPacketNaluSize = getStapNALUSize(startPos, payload);
                startPos += 2;
                // Read before the bounds check. It decides below whether the unit is pushed now or
                // kept buffered.
                int son_nalUnitType = getPayloadHdrType(startPos, payload);

                if (startPos + curPacketNaluSize > payload.length) {
                    return;  //illegal access
                }

                //write position of the current nalu in the frame buffer
                int naluStartPos = currentFramePos;
                //nalu header set
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x00;
                currentFrameBuf[currentFramePos++] = 0x01;
                //append the data 放在分配好的内存之后
                System.arraycopy(payload, startPos, currentFrameBuf, currentFramePos, curPacketNaluSize);

                Log.i(getClass().getCanonicalName(), "Decoder STAPs www rtp{son_nalUnitType:" + son_nalUnitType + " content.length=" + payload.length + " currentFramePos=" + currentFramePos);

                currentFramePos += curPacketNaluSize;
                startPos += curPacketNaluSize;

                if ((startPos < payload.length)) {//后面还有NALU
                    Log.i(getClass().getCanonicalName(), "Decoder STAPs rtp{startPos:" + naluStartPos + " readPos=" + startPos + " mark=" + mark + " currentFramePos=" + currentFramePos);
                    // For a unit that is not last, a non-IDR slice stays buffered so later units
                    // join it. Any other type pushes everything buffered so far.
                    if (son_nalUnitType == NAL_TYPE_NON_IDR) {
                        Log.i(getClass().getCanonicalName(), "Decoder STAPs 非I帧 rtp{startPos:" + naluStartPos + " readPos=" + startPos + " son_nalUnitType=" + son_nalUnitType + " currentFramePos=" + currentFramePos);
                        continue;
                    }

                    push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
                } else if (startPos >= payload.length) {
                    //最后一个是否是可以解压的
                    if (son_nalUnitType == NAL_TYPE_IDR) {
                        // A final IDR stays buffered for a later push. For a STAP carrying SPS,
                        // PPS and IDR, the SPS and PPS are each pushed alone and the IDR remains
                        // in the buffer.
                        Log.i(getClass().getCanonicalName(), "Decoder STAPs 最后一帧是I帧 rtp{startPos:" + naluStartPos + " readPos=" + startPos + " son_nalUnitType=" + son_nalUnitType + " currentFramePos=" + currentFramePos);
                        continue;
                    } else if (son_nalUnitType == NAL_TYPE_NON_IDR) {
                        // A final non-IDR slice is pushed only when the marker bit ends the
                        // picture. Any other final type is pushed at once.
                        Log.e(getClass().getCanonicalName(), "Decoder STAPs 最后一帧 非I帧 rtp{mark:" + mark + " readPos=" + startPos + " son_nalUnitType=" + son_nalUnitType + " currentFramePos=" + currentFramePos);
                        if (mark) {
                            push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
                        }
                        continue;
                    } else {
                        push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
                    }
                }
            }
        } else {//如果是1个单独的帧
            debugLog("Decoder Single rtp{seq:" + curSeq + " nalu:" + nalUnitType + " time:" + timestamp
                    + " payload len:" + payload.length + " headerType:" + headerType + " , currentFramePos=" + currentFramePos + "}");
            //assign to decoder buffer
            currentFrameBuf[currentFramePos++] = 0x00;
            currentFrameBuf[currentFramePos++] = 0x00;
            currentFrameBuf[currentFramePos++] = 0x00;
            currentFrameBuf[currentFramePos++] = 0x01;
            System.arraycopy(payload, 0, currentFrameBuf, currentFramePos, payload.length);
            currentFramePos += payload.length;

            Log.i(getClass().getCanonicalName(), "Decoder Single rtp{seq:" + curSeq + " nalu:" + nalUnitType + " time:" + timestamp + " payload len:" + payload.length + " currentFramePos:" + currentFramePos + " mark:" + mark + "}");

            // Without the marker bit the unit stays buffered. Because this handler has no
            // timestamp flush, the next packets are appended to it.
            if (mark) {
                push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
            }
        }
    }
}
