package com.transsion.passort.lib.view.comm;

import android.view.View;

public abstract class CustomClickListener implements View.OnClickListener {
	public Long mLastClickTime = 0L;
	public Long timeInterval = 1000L;


	// Clicks arriving within timeInterval of the last accepted click are reported as fast clicks
	@Override
	public void onClick(View view) {
		long currentTimeMillis = System.currentTimeMillis();
		// The comparison is strict: with a 1000 ms interval, a click exactly 1000 ms later counts
		// as fast. The first click is always accepted because mLastClickTime starts at 0.
		if (currentTimeMillis - mLastClickTime > timeInterval) {
			onSingleClick(view);
			// Updated only on accepted clicks, so a stream of fast clicks does not extend the
			// window.
			mLastClickTime = currentTimeMillis;
		} else {
			onFastClick(view);
		}
	}

	public abstract void onSingleClick(View v);

	public void onFastClick(View v) {
	}
}
