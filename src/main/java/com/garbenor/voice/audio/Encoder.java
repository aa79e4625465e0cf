/*
 * Accepts a slice of a byte array for encoding; AudioCodec implements it.
 */
package com.garbenor.voice.audio;

public interface Encoder {
    void encoder(byte[] data, int offsetInBytes, int sizeInBytes);
}
