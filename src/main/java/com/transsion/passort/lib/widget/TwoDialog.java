/*
 * A two-button confirmation dialog whose message is copied into the layout in onCreate, so it must
 * be set before the dialog is first shown. Either button first tells the optional listener and
 * then dismisses the dialog.
 */
package com.transsion.passort.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.transsion.passort.lib.R;

public class TwoDialog extends Dialog implements View.OnClickListener {
	public String okText = "OK";
	public String cancelText = "CANCEL";
	public OnOperationListener operationListener;

	/**
	 * Read only in onCreate, so setMsg after the dialog has been created does not change the shown
	 * text.
	 */
	public String messageText = "";

	public TwoDialog(@NonNull Context context) {
		super(context, R.style.CDialog);
	}

	public interface OnOperationListener {
		void onOk();

		void onCancel();
	}

	// Dialog width is four fifths of the screen width
	private void initSize() {
		WindowManager wm = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Integer maths truncates: a 1080-pixel-wide screen gives 864, and 1001 gives 800.
		params.width = dm.widthPixels * 4 / 5;
		getWindow().setAttributes(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_dialog);
		initSize();
		TextView okTV = findViewById(R.id.ok);
		okTV.setOnClickListener(this);
		TextView cancelTV = findViewById(R.id.cancel);
		cancelTV.setOnClickListener(this);
		TextView messageTV = findViewById(R.id.message);
		messageTV.setText(messageText);
	}

	@Override
	public void onClick(View view) {
		// Clicks on views other than ok and cancel are ignored.
		if (view.getId() == R.id.cancel) {
			// With no listener the button just dismisses.
			if (operationListener != null) {
				operationListener.onCancel();
			}
			dismiss();
		} else if (view.getId() == R.id.ok) {
			if (operationListener != null) {
				operationListener.onOk();
			}
			dismiss();
		}
	}

	public void setMsg(String msg) {
		this.messageText = msg;
	}

	public void setOkText(String okText) {
		this.okText = okText;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public void setOperationListener(OnOperationListener operationListener) {
		this.operationListener = operationListener;
	}
}
