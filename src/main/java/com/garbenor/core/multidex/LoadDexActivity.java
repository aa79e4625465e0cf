/*
 * Shows a screen while MultiDex installs on a background task, then ends the process. The UI comes
 * from the listener set in XMultiDex, or a red notice if none is set. Back presses are ignored, so
 * the screen stays until the install ends.
 */
package com.garbenor.core.multidex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class LoadDexActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(XMultiDex.sListener != null){
			XMultiDex.sListener.onLoadDexActivityCreated(this);
		}else{
			TextView tv = new TextView(this);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			int red = 0xffff0000 ;
			tv.setTextColor(red);
			tv.setGravity(Gravity.CENTER);
			StringBuffer sb = new StringBuffer();
			sb.append("Please Set LoadDexActivity UI\n");
			sb.append("com.garbenor.core.multidex.XMultiDex:\n");
			sb.append("setXMultiDexListner");
			tv.setText(sb);
			setContentView(tv);
		}
		
		new LoadDexTask().execute();
	}
	
	@Override
	public void onBackPressed() {
	}
	
	private class LoadDexTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try{
				MultiDex.install(getApplication());
				System.out.println("loadDex:install finish");
				// Runs only if install threw nothing; on an exception the trace is printed and the
				// process still exits.
				XMultiDex.installFinish(getApplication());
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			finish();
			// Stops the whole process, not just this activity.
			System.exit(0);
		}
	}
}
