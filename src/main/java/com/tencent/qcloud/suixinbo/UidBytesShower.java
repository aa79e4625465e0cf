/*
 * Turns a TextView into a tap-to-toggle traffic meter. While it is running, a self-reposting
 * one-second Runnable reads the cumulative byte counters from UIUtils. It shows the received and
 * sent Kb since the previous tick, and the average rate since the baseline.
 */
package com.tencent.qcloud.suixinbo;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.utils.UIUtils;

public class UidBytesShower {

	private long ft;
	private long fr;

	public UidBytesShower(final TextView network) {
		this.network = network;
		network.setText(String.format("↓:%.2fkb ↑:%.2fkb =%.2fkb 开始",0f,0f,0f));
		
		final Runnable timer = new Runnable() {

			@Override
			public void run() {
				// Reposting first keeps the ticks going every second. A tap stops them through
				// removeCallbacks.
				network.postDelayed(this, 1000);
				long pr = r;
				long pt = t;
				r = UIUtils.RxBytes();
				t = UIUtils.TxBytes();
				long time2 = System.currentTimeMillis()-time;
				// The first tick after a tap only records the baseline, because fr and ft were
				// reset to 0. The stale pr and pt values are ignored there.
				if (fr==0||ft==0) {
					fr = r;
					ft = t;
					network.setText(String.format("↓:%.2fKb ↑:%.2fKb =%.2fKb %.2fS 停止",0f,0f,0f,0f));
				} else {
					int dr = (int)(r-pr);
					int dt = (int)(t-pt);
					// Example: 102400 bytes received since baseline over 10 s gives 100 Kb / 10 s
					// = 10.000 Kb per second.
					network.setText(String.format("↓:%.3fKb ↑:%.3fKb =%.3fKb %.2fS 停止",dr/1024f,dt/1024f,((r-fr)+(t-ft))/1024f/(time2/1000f),time2/1000f));
				}
			}
		};

		network.setOnClickListener(new View.OnClickListener() {
			
			boolean start = false;
			
			@Override
			public void onClick(View v) {
				start = !start;
				fr = 0;
				ft = 0;
				time = System.currentTimeMillis();
				// Removing before posting ensures only one timer runs, even after repeated taps.
				network.removeCallbacks(timer);
				if (start) {
					network.post(timer);
				}else{
					network.setText(String.format("↓:%.2fkb ↑:%.2fkb =%.2fkb 开始",0f,0f,0f));
				}
			}
		});
	}


	private TextView network;

	private long time;
	private long r;
	private long t;

}
