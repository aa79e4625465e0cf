/* Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, not served): result of creating an engine. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
