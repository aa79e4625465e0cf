/* Stand-in for the native MP3 encoder libmp3lame.so that com.garbenor.duijiang.MP3Recorder loads
 * (not available): a plain stand-in for the codec. init and close keep no state; encode and flush
 * produce no MP3 bytes (they return 0), so a recording ends up as an empty MP3 file. Built like the
 * other stand-in libraries (build.sh) with the JDK's JNI headers. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_garbenor_duijiang_MP3Recorder_init__IIIII(JNIEnv *env, jclass cls,
        jint inSamplerate, jint outSamplerate, jint channel, jint mode, jint quality) {
}

JNIEXPORT void JNICALL Java_com_garbenor_duijiang_MP3Recorder_init__IIIIIIIIIIIID(JNIEnv *env, jclass cls,
        jint inSamplerate, jint outSamplerate, jint outChannel, jint outBitrate, jint quality, jint mode,
        jint vbr, jint vbrQuality, jint abr, jint lowpassfreq, jint highpassfreq, jint lowpasswidth,
        jdouble scaleleft) {
}

JNIEXPORT jint JNICALL Java_com_garbenor_duijiang_MP3Recorder_encode(JNIEnv *env, jclass cls,
        jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_garbenor_duijiang_MP3Recorder_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_garbenor_duijiang_MP3Recorder_close(JNIEnv *env, jclass cls) {
}
