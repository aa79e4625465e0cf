/*
 * Callback pair: onRun receives a Bundle, onEnd receives a result Bundle.
 */
package com.garbenor.videolive.video;

import android.os.Bundle;

public interface AsynRunListener {

    public  void  onRun(Bundle outerBundle);

    public  void  onEnd(Bundle  extra);
}
