/*
 * Declares a video-module subclass of EventCode that adds no members.
 */
package com.garbenor.videolive;

import com.garbenor.core.EventCode;

public class VideoEventCode extends EventCode {
}
