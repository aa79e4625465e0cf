/*
 * Relative API paths that the runners prefix with host and port.
 */
package com.garbenor.videolive.video;

public class EasyUrl {

    public static final String List = "/api/v1/getrtsplivesessions";
    public static final String List2 = "/rtsp/list";
}
