/*
 * Stand-in for the native AMR-NB encoder (io.kvh.media.amr.AmrEncoder, a JNI codec not served):
 * a plain stand-in that keeps the file format valid: every 160-sample frame becomes an AMR
 * "NO_DATA" frame (one header byte, no speech bits), so recordings play as silence.
 */
package io.kvh.media.amr;

public class AmrEncoder {

    public enum Mode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX
    }

    private static boolean initialized;

    public static void init(int dtx) {
        initialized = true;
    }

    /** Encodes one frame of 160 samples into out; returns the bytes written. */
    public static int encode(int mode, short[] in, byte[] out) {
        if (!initialized || out.length < 1) {
            return 0;
        }
        out[0] = (byte) ((15 << 3) | 0x04);
        return 1;
    }

    public static void exit() {
        initialized = false;
    }
}
