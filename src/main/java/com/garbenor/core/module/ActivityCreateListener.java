package com.garbenor.core.module;

import com.garbenor.core.BaseActivity;

/** Told when a BaseActivity is created. */
public interface ActivityCreateListener extends AppBaseListener {
	void onActivityCreate(BaseActivity activity);
}
