/*
 * Turns an H.265 RTP stream into Annex-B NAL units and hands them to a subclass decoder, while
 * following the TextureView surface lifecycle. handleRtpData assembles each unit in
 * currentFrameBuf, either from a single-NAL packet or from a run of fragmentation units.
 * push2DecodeAndReset then prefixes the start code, waits briefly for the decoder and calls
 * push2Decode. The assembly state (currentFramePos, lastSeq, lastTimestamp, lastFrameIsFull)
 * carries over between calls, so each packet is interpreted against the ones before it. Surface
 * callbacks create, reset or release the decoder through the abstract createDecoder and
 * releaseDecoder.
 */
package org.pjsip.decode.h265;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import cn.jaldevel.utils.ByteRecorder;

import java.util.concurrent.atomic.AtomicInteger;

import org.pjsip.decode.IVideoDecoder;
import org.pjsip.decode.VideoDecoderCallback;
import org.pjsip.socket.RtpPacket;

/**
 * H265解码的 基础类
 * 
 */
public abstract class BaseH265Decoder implements IVideoDecoder, TextureView.SurfaceTextureListener
{
	public static final String TAG = BaseH265Decoder.class.getName();

	/**
	 * NAL unit type values as extracted by getPayloadHdrType; 49 marks a fragmentation-unit
	 * payload whose real type sits in the FU header.
	 */
	public static final int PAYLOAD_HEADER_TYPE_VPS = 32;
	public static final int PAYLOAD_HEADER_TYPE_SPS = 33;
	public static final int PAYLOAD_HEADER_TYPE_PPS = 34;
	public static final int PAYLOAD_HEADER_TYPE_FU = 49;
	public static final int PAYLOAD_HEADER_TYPE_IDR = 20;
	public static final int PAYLOAD_HEADER_TYPE_IDR_RADL = 19;

	protected int lastSeq = -1;
	protected long lastTimestamp = 0;

	/**
	 * True between units and false while a fragmented unit is partly assembled; while it is false,
	 * a sequence gap discards the partial data.
	 */
	protected boolean lastFrameIsFull = true;
	/**
	 * Fixed-capacity assembly buffer; fitsFrameBuffer rejects any copy that would run past its
	 * end.
	 */
	protected byte[] currentFrameBuf = new byte[3110410];
	protected int currentFramePos = 0;
	protected long totalDecodeFrame = 0;

	/**
	 * Stays false until a VPS, SPS or PPS unit is seen; units before that are not passed to the
	 * decoder.
	 */
	protected boolean hasSpsFrame = false;

	protected boolean createDecoder = false;
	protected SurfaceTexture surfaceTexture;
	protected TextureView textureView;

	protected AtomicInteger errorCount = new AtomicInteger(0);
	private ByteRecorder hevcRecorder;

	protected VideoDecoderCallback decoderCallback;
	private int decodeNum;

	/**
	 * Registers as the surface listener and tries to create the decoder at once; if that leaves
	 * createDecoder false, onSurfaceTextureAvailable tries again later.
	 */
	public BaseH265Decoder(int decodeNum, TextureView textureView)
	{
		this.decodeNum = decodeNum;
		this.textureView = textureView;
		textureView.setSurfaceTextureListener(this);
		createDecoder(textureView);
	}

	public BaseH265Decoder(TextureView textureView)
	{
		this.decodeNum = -1;
		this.textureView = textureView;
		textureView.setSurfaceTextureListener(this);
		createDecoder(textureView);
	}

	@Override
	public long getTotalDecodeFrame()
	{
		return totalDecodeFrame;
	}

	@Override
	public TextureView getTextureView()
	{
		return textureView;
	}

	@Override
	public void setTextureView(TextureView textureView)
	{
		// The old view stops calling back here before the new view is attached; resetDecode then
		// rebuilds the decoder against the new view.
		if (this.textureView != null)
		{
			this.textureView.setSurfaceTextureListener(null);
			this.textureView = null;
		}

		this.textureView = textureView;

		if (textureView != null)
		{
			textureView.setSurfaceTextureListener(this);
		}

		resetDecode();
	}

	@Override
	public void setDecoderCallback(VideoDecoderCallback callback)
	{
		this.decoderCallback = callback;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		if (!createDecoder)
		{
			createDecoder(textureView);
		}
		else if (surfaceTexture != surface)
		{
			// A surface that appears after the decoder was created on another one forces a full
			// reset.
			resetDecode();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		if (createDecoder)
		{
			releaseDecoder();
		}
		// Returning false tells TextureView not to release the SurfaceTexture itself.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
		// Called for every frame the view draws, so a swapped surface is caught here even without
		// an available callback.
		if (createDecoder)
		{
			if (surfaceTexture != surface) //Surface改变了，需要重置解码器
			{
				resetDecode();
			}
		}
	}

	@Override
	public synchronized void resetDecode()
	{
		releaseDecoder();

		// Clearing hasSpsFrame means that after a reset, units are dropped again until the next
		// VPS, SPS or PPS arrives; lastSeq and lastFrameIsFull are kept.
		createDecoder = false;
		hasSpsFrame = false;
		currentFramePos = 0;

		lastTimestamp = 0;
		totalDecodeFrame = 0;

		try
		{
			// The calling thread blocks for 200 ms between release and re-creation.
			Thread.sleep(200);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		createDecoder(textureView);
	}

	@Override
	public void destroy()
	{
		releaseDecoder();
		textureView.setSurfaceTextureListener(null);

		textureView = null;
		decoderCallback = null;
	}

	////////////////////////////////////////// rtp //////////////////////////////////////////
	@Override
	public synchronized void handleRtpData(RtpPacket packet)
	{
		if (!packet.isAvailable())
		{
			// drop error packet
			Log.d(TAG, "drop rtp error packet!");
			// An invalid packet also discards any partly assembled unit.
			currentFramePos = 0;
			return;
		}

		long timestamp = packet.getTimestamp();
		// For the first packet, or the first one after resetDecode, its timestamp is adopted so
		// that it is not treated as a frame boundary.
		if (lastTimestamp == 0)
		{
			lastTimestamp = timestamp;
			currentFramePos = 0;
		}

		int seq = packet.getSequenceNumber();
		// A gap matters only while a fragmented unit is open. For example, lastSeq 100 and seq 102
		// with lastFrameIsFull false discard the partial unit, while the same gap between complete
		// units is ignored.
		if (lastSeq != -1 && ((lastSeq + 1) & 0xFFFF) != seq && !lastFrameIsFull) // 比较顺序号，防止丢包
		{
			Log.e(TAG, "drop error seq : " + seq + " lastSeq : " + lastSeq);
			currentFramePos = 0;
		}
		lastSeq = seq;

		// A new timestamp closes the previous frame: any bytes still buffered, such as a
		// fragmented unit whose end packet never came, are pushed as they are and tagged with the
		// new timestamp.
		if (lastTimestamp != timestamp)
		{
			if (currentFramePos != 0)
			{
				push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
			}
			lastTimestamp = timestamp;
		}

		byte[] rtpPayload = packet.getContent();
		if (rtpPayload == null || rtpPayload.length == 0)
		{
			Log.d(TAG, "drop rtp empty payload!");
			currentFramePos = 0;
			return;
		}
		// FU packets carry a 2-byte payload header and a 1-byte FU header before the data. An end
		// or middle fragment that arrives with nothing buffered matches no branch below and is
		// skipped.
		if (getPayloadHdrType(0, rtpPayload) == PAYLOAD_HEADER_TYPE_FU)//FUs
		{
			if (rtpPayload.length < 3)
			{
				Log.d(TAG, "drop rtp short FU payload!");
				currentFramePos = 0;
				return;
			}
			// With nothing buffered after a complete unit, the fragment is treated as a start even
			// without the S bit, for instance when the real start packet was lost.
			boolean isFUsStart = currentFramePos == 0 && lastFrameIsFull;
			if (isFUStart(0, rtpPayload) || isFUsStart)
			{
				// length-1 counts the two rebuilt header bytes plus the length-3 data bytes; for
				// example, a 1400-byte packet needs 1399 bytes of room.
				if (!fitsFrameBuffer(rtpPayload.length - 1))
				{
					Log.e(TAG, "drop oversized frame, seq : " + seq);
					currentFramePos = 0;
					return;
				}
				// FU start, drop FU header, rebuild NALU header, and save data without rtp header
				debugLog("Decoder FUs Start rtp{seq:" + seq + " time:" + timestamp + " payload len:" + rtpPayload.length + "}");
				byte[] payloadHdr = getNALUHeaderByFUs(0, rtpPayload);
				currentFrameBuf[currentFramePos++] = payloadHdr[0];
				currentFrameBuf[currentFramePos++] = payloadHdr[1];
				System.arraycopy(rtpPayload, 3, currentFrameBuf, currentFramePos, rtpPayload.length - 3);
				currentFramePos += rtpPayload.length - 3;
				lastFrameIsFull = false;
			}
			else if (isFUEnd(0, rtpPayload) && currentFramePos != 0)
			{
				if (!fitsFrameBuffer(rtpPayload.length - 3))
				{
					Log.e(TAG, "drop oversized frame, seq : " + seq);
					currentFramePos = 0;
					return;
				}
				// FU end, drop FU header and save data
				debugLog("Decoder FUs End rtp{seq:" + seq + " time:" + timestamp + " payload len:" + rtpPayload.length + "}");
				System.arraycopy(rtpPayload, 3, currentFrameBuf, currentFramePos, rtpPayload.length - 3);
				currentFramePos += rtpPayload.length - 3;
				// The end fragment completes the unit, which is pushed at once rather than waiting
				// for the next timestamp.
				push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
			}
			else if (isFUNormal(0, rtpPayload)// FU normal, drop FU header and save data without rtp header
					&& currentFramePos != 0)
			{
				if (!fitsFrameBuffer(rtpPayload.length - 3))
				{
					Log.e(TAG, "drop oversized frame, seq : " + seq);
					currentFramePos = 0;
					return;
				}
				debugLog("Decoder FUs Normal rtp{seq:" + seq + " time:" + timestamp + " payload len:" + rtpPayload.length + "}");
				System.arraycopy(rtpPayload, 3, currentFrameBuf, currentFramePos, rtpPayload.length - 3);
				currentFramePos += rtpPayload.length - 3;
				lastFrameIsFull = false;
			}
		}
		else// Single NAL Unit Packet: repack NAL header
		{
			// A partly assembled fragmented unit cannot be completed now, so it is discarded.
			currentFramePos = 0;
			if (!fitsFrameBuffer(rtpPayload.length))
			{
				Log.e(TAG, "drop oversized frame, seq : " + seq);
				currentFramePos = 0;
				return;
			}
			debugLog("Decoder Single rtp{seq:" + seq + " time:" + timestamp + " payload len:" + rtpPayload.length + "}");
			// The packet is already a whole NAL unit with its own 2-byte header, so it is copied
			// entire and pushed immediately.
			System.arraycopy(rtpPayload, 0, currentFrameBuf, 0, rtpPayload.length);
			currentFramePos += rtpPayload.length;
			push2DecodeAndReset(currentFrameBuf, 0, currentFramePos, timestamp);
		}
	}

	////////////////////////////////////////// NALU data //////////////////////////////////////////
	protected void push2DecodeAndReset(byte[] nalu, int off, int len, long timestamp)
	{
		// Index 0 is tested instead of off; in this class's calls off is always 0, where the
		// assembled unit's header sits.
		if (!hasSpsFrame && isPayloadVPSSPSPPSFrame(0, nalu)) //第一个包必须是VPS SPS PPS
		{
			hasSpsFrame = true;
		}

		if (hasSpsFrame) // drop data before VPS/SPS/PPS
		{
			// A new array is made for each unit: the 4-byte start code 00 00 00 01 followed by the
			// unit, so a 1399-byte unit becomes 1403 bytes.
			byte[] videoDataBuf = new byte[len + 4]; // add start code
			videoDataBuf[0] = 0;
			videoDataBuf[1] = 0;
			videoDataBuf[2] = 0;
			videoDataBuf[3] = 1;
			System.arraycopy(nalu, off, videoDataBuf, 4, len);

			// 等待解码器创建后推送帧
			synchronized (this)
			{
				debugLog("Push to Decoder nalu{type:" + getPayloadHdrType(off, nalu) + " length:"
						+ videoDataBuf.length + " timestamp:" + timestamp + "}");
				// Up to 50 tries 2 ms apart, about 100 ms, all while holding this object's lock;
				// if the decoder is still not ready, the unit is dropped without notice.
				int dec_num = 0;
				do
				{
					if (isDecoderCreate())
					{
						push2Decode(videoDataBuf, videoDataBuf.length);
						break;
					}
					dec_num++;
					if (dec_num >= 50)
					{
						break;
					}
					try
					{
						Thread.sleep(2);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				} while (true);

			}
		}

		// Every unit that is not a parameter set is counted and reported, including units dropped
		// before the first VPS/SPS/PPS or because the decoder was not ready.
		if (!isPayloadVPSSPSPPSFrame(0, nalu))
		{
			if (decoderCallback != null)
			{
				decoderCallback.decodeFramesOutOfXPS(decodeNum);
			}
			totalDecodeFrame++;
		}
		// Resets assembly for the next unit whether or not the data reached the decoder.
		lastFrameIsFull = true;
		lastTimestamp = timestamp;
		currentFramePos = 0;
	}

	@Override
	public void handleEncodedData(byte[] nalu, int length)
	{
		// Uses the same bounded wait as push2DecodeAndReset, but the data is passed on unchanged
		// and no start code is added.
		int dec_num = 0;
		synchronized (this)// 最多等待50次，每次2ms，等待解码器创建
		{
			do
			{
				if (isDecoderCreate())
				{
					push2Decode(nalu, length);
					break;
				}
				dec_num++;
				if (dec_num >= 50)
				{
					break;
				}
				try
				{
					Thread.sleep(2);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			} while (true);
		}
	}

	////////////////////////////////////////// H265 decode //////////////////////////////////////////
	protected abstract void createDecoder(TextureView textureView);

	protected abstract void releaseDecoder();

	protected abstract void push2Decode(byte[] nalu, int length);

	////////////////////////////////////////// Common //////////////////////////////////////////
	@Override
	public void dropCurrentFrame()
	{
		// Abandons the partly assembled unit, so the next packet starts a new one.
		currentFramePos = 0;
	}

	protected void debugLog(String msg)
	{
		// Logged at error level under the runtime subclass name.
		Log.e(getClass().getCanonicalName(), msg);
	}

	private boolean fitsFrameBuffer(int len)
	{
		// True when len more bytes fit after currentFramePos; for example, with capacity C and
		// position C-10, a 10-byte copy fits and an 11-byte copy does not.
		return currentFramePos >= 0 && len >= 0 && len <= currentFrameBuf.length - currentFramePos;
	}

	////////////////////////////////////////// Tools //////////////////////////////////////////
	public static int getPayloadHdrType(int off, byte[] nalu)
	{
		// Bits 6..1 of the first header byte; for example, 0x62 gives (0x62>>1)&0x3f = 49, the FU
		// type.
		return 	(nalu[off] >> 1) & 0x3f;
	}

	/**
	 * Reads a big-endian 16-bit value from the two bytes after the 3 header bytes of an FU packet,
	 * or after the 2-byte header of any other packet.
	 */
	public static int getDONL(int off, byte[] nalu)
	{
		if(getPayloadHdrType(off, nalu) == PAYLOAD_HEADER_TYPE_FU)
			return ((nalu[off + 3] & 0xff) << 8) | (nalu[off + 4] & 0xff);//FUs: after payload header and FU header
		return ((nalu[off + 2] & 0xff) << 8) | (nalu[off + 3] & 0xff);//others: after payload header
	}

	public static boolean isFUStart(int off, byte[] nalu)
	{
		// Bit 7 of the FU header, the third payload byte, marks the first fragment; bit 6
		// (isFUEnd) marks the last, and neither (isFUNormal) marks a middle one.
		return (nalu[off + 2] & 0x80) == 0x80;
	}

	public static boolean isFUEnd(int off, byte[] nalu)
	{
		return (nalu[off + 2] & 0x40) == 0x40;
	}

	public static boolean isFUNormal(int off, byte[] nalu)
	{
		return (nalu[off + 2] & 0xC0) == 0x00;
	}

	public static int getFUHeaderType(int off, byte[] nalu)
	{
		// FU header bit5-bit0
		return (nalu[off + 2] & 0x3f);
	}

	//FU type用于在NAL header处重组字节
	public static byte[] getNALUHeaderByFUs(int off, byte[] nalu)
	{
		byte[] data = new byte[2];
		// Keeps bits 7 and 0 of the payload header and puts the FU type in bits 6..1. For example,
		// header 0x62 0x01 with FU header 0x93 gives 0x00|(0x13<<1)=0x26, then 0x01, which is a
		// type-19 header.
		data[0] = (byte)(nalu[off] & 0x81 | (nalu[off + 2] & 0x3f) << 1);
		data[1] = nalu[off + 1];
		return data;
	}

	public static int getNalUnitType(int off, byte[] nalu)
	{
		// For FU payloads the type is taken from the FU header, so a fragment reports the type of
		// the unit it belongs to.
		int type = getPayloadHdrType(off, nalu);
		if (type == PAYLOAD_HEADER_TYPE_FU)
		{
			type = getFUHeaderType(off, nalu);
		}
		return type;
	}

	public static boolean isPayloadVPSSPSPPSFrame(int off, byte[] nalu)
	{
		int type = getNalUnitType(off, nalu);
		return type == PAYLOAD_HEADER_TYPE_SPS || type == PAYLOAD_HEADER_TYPE_PPS || type == PAYLOAD_HEADER_TYPE_VPS;
	}

	public static boolean isPayloadIDRFrame(int off, byte[] nalu)
	{
		int type = getNalUnitType(off, nalu);
		// Types 20 and 19 are both accepted as IDR units.
		return type == PAYLOAD_HEADER_TYPE_IDR || type == PAYLOAD_HEADER_TYPE_IDR_RADL;
	}

	public static boolean isPayloadFUsFrame(int off, byte[] nalu)
	{
		return getPayloadHdrType(off, nalu) == PAYLOAD_HEADER_TYPE_FU;
	}
}
