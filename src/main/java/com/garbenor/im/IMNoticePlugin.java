/*
 * Manager that handles IM notices (event elements in messages); IMSystem hands each one to every
 * registered IMNoticePlugin on the main thread.
 */
package com.garbenor.im;

import com.garbenor.core.module.AppBaseListener;

public interface IMNoticePlugin extends AppBaseListener {

	void onHandleIMNotice(IMNotice notice);
}
