package com.garbenor.core.module;

import com.garbenor.core.BaseActivity;

/** Told when a BaseActivity is destroyed. */
public interface ActivityDestoryListener extends AppBaseListener {
	void onActivityDestory(BaseActivity activity);
}
