/*
 * Dialog asking the user to agree to a location upload. Agreeing sends the AgreeLocus request and
 * closes only when it succeeds; refusing stops the locate service, runs Notify_UploadLocation with
 * the LocateInfo carried in the "data" extra, and closes at once.
 */
package com.garbenor.locate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbenor.common.DialogActivity;
import com.garbenor.core.Event;

public class UploadLocationAgreeActivity extends DialogActivity{
	
	public static void launch(Context context,LocateInfo info){
		Intent intent = new Intent(context,UploadLocationAgreeActivity.class);
		// NEW_TASK lets launch be called with a non-Activity context, such as a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("data", info);
		
		intent.putExtra("title", context.getString(R.string.home_common_dialog_agree_title));
		intent.putExtra("content", info.getUploadTimeShow()+"\n"+context.getString(R.string.home_common_dialog_agree_msg));
		intent.putExtra("yes", context.getString(R.string.approval_agree));
		intent.putExtra("no", context.getString(R.string.approval_disagree));
		
		context.startActivity(intent);
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE){
            pushEvent(LocateUrl.AgreeLocus);
        }else{
        	LocateManager.stopLocateService();
            mEventManager.runEvent(LocateEvent.Notify_UploadLocation,getIntent().getSerializableExtra("data"));
            finish();
        }
    }
	
	@Override
	public void onEventRunEnd(Event event) {
	    super.onEventRunEnd(event);
	    if(event.isEventCode(LocateUrl.AgreeLocus) 
	            && event.isSuccess()){
	        finish();
	    }
	}
}
