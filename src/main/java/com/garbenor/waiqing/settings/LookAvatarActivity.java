/*
 * The logged-in user's avatar, large.
 */
package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.IMKernel;

public class LookAvatarActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = findViewById(R.id.iv);
		VCardProvider.getInstance().setAvatar(iv, IMKernel.getLocalUser(), true);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.wq_activity_look_avatar;
	}
}
