/*
 * Empty IMSystem subclass that ZhifaVideoIMManager registers with the IM kernel.
 */
package com.garbenor.zhifa_video.im;

import com.garbenor.im.IMSystem;

public class ZhifaVideoIMSystem extends IMSystem {
}
