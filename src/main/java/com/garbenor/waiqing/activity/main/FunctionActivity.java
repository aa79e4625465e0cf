/*
 * Main function list screen that assembles its behavior from plugins for the list, tips and title.
 * The layout id set in onInitAttribute must contain the R.id.lv list, because onCreate finds it
 * after super.onCreate. Back sends the app to the home screen rather than closing this activity,
 * and permissions are checked once creation is finished.
 */
package com.garbenor.waiqing.activity.main;

import android.os.Bundle;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.utils.SystemUtils;

public class FunctionActivity extends BaseActivity{
	
	/**
	 * A static flag shared by all instances; when it is false, the title comes from the launching
	 * intent's "tab" extra.
	 */
	public static boolean UseHomeNameTitle = true;
	
	ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mListView = findViewById(R.id.lv);
		registerPlugin(new FunctionListActivityPlugin(mListView));
		registerPlugin(new MainTipActivityPlugin());
		if(UseHomeNameTitle){
			registerPlugin(new HomeNameActivityPlugin());
		}else{
			mTextViewTitle.setText(getIntent().getStringExtra("tab"));
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.main_activity_function;
	}
	
	@Override
	public void onXBackPressed() {
		SystemUtils.launchHome(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		PermissionManager.getInstance().checkAndRequestPermission(this);
	}
}
