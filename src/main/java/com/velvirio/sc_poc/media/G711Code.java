/*
 * G.711 A-law: 16-bit little-endian PCM to A-law bytes and back (one byte per sample).
 */
package com.velvirio.sc_poc.media;

public class G711Code {

    private static byte linearToAlaw(int pcm) {
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0) {
            pcm = -pcm;
        }
        if (pcm > 32635) {
            pcm = 32635;
        }
        int exponent = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = exponent == 0 ? (pcm >> 4) & 0x0F : (pcm >> (exponent + 3)) & 0x0F;
        int alaw = (exponent << 4) | mantissa;
        return (byte) ((alaw | (sign ^ 0x80)) ^ 0x55);
    }

    private static short alawToLinear(byte alaw) {
        int a = (alaw ^ 0x55) & 0xFF;
        int exponent = (a & 0x70) >> 4;
        int mantissa = a & 0x0F;
        int sample = exponent == 0 ? (mantissa << 4) + 8 : ((mantissa << 4) + 0x108) << (exponent - 1);
        return (short) ((a & 0x80) != 0 ? sample : -sample);
    }

    /** Encodes length bytes of PCM from offset into out (length / 2 A-law bytes). */
    public static void encode(byte[] pcm, int offset, int length, byte[] out) {
        for (int i = 0, j = 0; i + 1 < length; i += 2, j++) {
            int sample = (short) ((pcm[offset + i] & 0xFF) | (pcm[offset + i + 1] << 8));
            out[j] = linearToAlaw(sample);
        }
    }

    /** Decodes length A-law bytes from offset into out (2 * length PCM bytes). */
    public static void decode(byte[] alaw, int offset, int length, byte[] out) {
        for (int i = 0; i < length; i++) {
            short sample = alawToLinear(alaw[offset + i]);
            out[2 * i] = (byte) sample;
            out[2 * i + 1] = (byte) (sample >> 8);
        }
    }
}
