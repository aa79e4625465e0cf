/*
 * Holds one media buffer with its type, valid length and timestamp.
 */
package com.garbenor.videolive.video;

public  class  ByteArrayWrapter{

    byte  []buffer;
    int type;
    int length;
    /**
     * 音视频的打包时间
     */
    long pts;


}
