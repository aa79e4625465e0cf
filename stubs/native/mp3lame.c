/* Stand-in for the native MP3 encoder libmp3lame.so that com.garbenor.duijiang.MP3Recorder loads
 * (not available): a plain stand-in for the codec. init takes the input sample rate; encode writes
 * one real MPEG-1 Layer III frame (mono, 32 kbit/s) for every 1152 samples handed in, so a
 * recording's file has the frames and length of its audio, but each frame carries silence (no
 * psychoacoustics, no Huffman coding of the samples). flush writes the frame of any samples left.
 * Built like the other stand-in libraries (build.sh) with the JDK's JNI headers. */
#include <jni.h>
#include <string.h>

#define FRAME_SAMPLES 1152
#define BITRATE 32000

static int rate = 44100;
static long pending;  /* samples not yet in a frame */
static long padrest;  /* running remainder that decides the padding slot */

static void start(jint inSamplerate) {
    rate = (inSamplerate == 48000 || inSamplerate == 32000) ? inSamplerate : 44100;
    pending = 0;
    padrest = 0;
}

/* Writes one frame at out (room bytes free); returns its length, or 0 when it does not fit. */
static int frame(unsigned char *out, int room) {
    int len = 144 * BITRATE / rate;
    int pad = 0;
    padrest += (144L * BITRATE) % rate;
    if (padrest >= rate) {
        padrest -= rate;
        pad = 1;
    }
    len += pad;
    if (len > room) {
        return 0;
    }
    memset(out, 0, len);
    out[0] = 0xFF;
    out[1] = 0xFB; /* MPEG-1, Layer III, no CRC */
    /* bitrate index 1 = 32 kbit/s; sample rate index 0 = 44100, 1 = 48000, 2 = 32000 */
    out[2] = (unsigned char) ((1 << 4) | ((rate == 48000 ? 1 : rate == 32000 ? 2 : 0) << 2) | (pad << 1));
    out[3] = 0xC0; /* single channel; side info and main data all zero: silence */
    return len;
}

static jint frames(JNIEnv *env, jbyteArray mp3buf, int all) {
    jsize room = (*env)->GetArrayLength(env, mp3buf);
    jbyte *buf = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = 0;
    while (pending >= FRAME_SAMPLES || (all && pending > 0)) {
        int len = frame((unsigned char *) buf + n, room - n);
        if (len == 0) {
            break;
        }
        n += len;
        pending = pending > FRAME_SAMPLES ? pending - FRAME_SAMPLES : 0;
    }
    (*env)->ReleaseByteArrayElements(env, mp3buf, buf, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_garbenor_duijiang_MP3Recorder_init__IIIII(JNIEnv *env, jclass cls,
        jint inSamplerate, jint outSamplerate, jint channel, jint mode, jint quality) {
    start(inSamplerate);
}

JNIEXPORT void JNICALL Java_com_garbenor_duijiang_MP3Recorder_init__IIIIIIIIIIIID(JNIEnv *env, jclass cls,
        jint inSamplerate, jint outSamplerate, jint outChannel, jint outBitrate, jint quality, jint mode,
        jint vbr, jint vbrQuality, jint abr, jint lowpassfreq, jint highpassfreq, jint lowpasswidth,
        jdouble scaleleft) {
    start(inSamplerate);
}

JNIEXPORT jint JNICALL Java_com_garbenor_duijiang_MP3Recorder_encode(JNIEnv *env, jclass cls,
        jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf) {
    pending += samples;
    return frames(env, mp3buf, 0);
}

JNIEXPORT jint JNICALL Java_com_garbenor_duijiang_MP3Recorder_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    return frames(env, mp3buf, 1);
}

JNIEXPORT void JNICALL Java_com_garbenor_duijiang_MP3Recorder_close(JNIEnv *env, jclass cls) {
    pending = 0;
}
