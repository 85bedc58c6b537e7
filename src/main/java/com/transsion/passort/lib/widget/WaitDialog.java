/*
 * A busy dialog, not cancelled by outside touches, showing a rotating image and an optional
 * message. The views are built on first show in onCreate. Every show reapplies the animation and
 * message, and dismiss stops the animation.
 */
package com.transsion.passort.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.passort.lib.R;

public class WaitDialog extends Dialog {

	public ImageView circleImg;

	/**
	 * Null leaves the layout's own text. Set it before show to display it, including on a later
	 * show.
	 */
	public String msg;
	public Animation animation;
	public Context context;
	public TextView msgTV;

	public WaitDialog(Context context) {
		super(context, R.style.wait_dialog);
		this.context = context;
	}


	public WaitDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	private void showAnimation() {
		circleImg.setAnimation(animation);
		if (msg != null) {
			msgTV.setText(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_dialog);
		circleImg = findViewById(R.id.circleImg);
		animation = AnimationUtils.loadAnimation(context, R.anim.wait_rotate);
		circleImg.setAnimation(animation);
		msgTV = findViewById(R.id.content);
		if (msg != null) {
			msgTV.setText(msg);
		}
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show(), which creates the views on first use, so circleImg and msgTV
		// exist here.
		showAnimation();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		circleImg.clearAnimation();
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
