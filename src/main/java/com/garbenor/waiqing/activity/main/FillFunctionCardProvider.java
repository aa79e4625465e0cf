/*
 * Builds the single action button for a function card. If the function's configuration gives fill
 * text, the button shows that text and opens the fill screen. Otherwise the button reads "look"
 * and opens the function's main screen.
 */
package com.garbenor.waiqing.activity.main;

import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;

import java.util.List;

public class FillFunctionCardProvider implements FunctionCardProvider{
	
	@Override
	public String getFunName() {
		// Returns no function name.
		return null;
	}

	@Override
	public void onCreateFunctionCardButtonInfo(final String funId, final BaseActivity activity,
			List<FunctionCardButtonInfo> listInfo) {
		// Whether the text is empty decides which of the two buttons is added.
		CharSequence text = FunctionManager.getFunctionConfiguration(funId).getFillText(true);
		
		if(TextUtils.isEmpty(text)){
			listInfo.add(new FunctionCardButtonInfo(activity.getString(R.string.look), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FunUtils.launchFunctionActivity(activity, funId);
				}
			}));
		}else{
			listInfo.add(new FunctionCardButtonInfo(text, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FunUtils.launchFillActivity(activity, funId);
				}
			}));
		}
	}
	
	
}
