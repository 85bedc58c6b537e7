/*
 * A password input with a clear button, a show/hide toggle and an optional underline, built by
 * inflating password_input_layout into this FrameLayout. The hint and underline come from
 * PasswordView attributes. The clear button is hidden while the text is empty, and the toggle
 * flips the field between visible and masked input. Other code reads and watches the text only
 * through the inner EditText.
 */
package com.transsion.passort.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.transsion.passort.lib.R;

public class PasswordView extends FrameLayout {

	/**
	 * False means the text is masked; pwdShow flips it together with the icon and the input type.
	 */
	public boolean openEye = false;
	public EditText passwordView;
	public ImageView actionView;

	public PasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PasswordView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View inflate = inflate(context, R.layout.password_input_layout, this);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasswordView);
		String hintText = typedArray.getString(R.styleable.PasswordView_hint_resource);
		// show_line defaults to true, so the underline shows unless the attribute says false.
		boolean showLine = typedArray.getBoolean(R.styleable.PasswordView_show_line, true);
		View lineView = inflate.findViewById(R.id.line_view);
		final View deleteView = inflate.findViewById(R.id.delete_view);
		actionView = inflate.findViewById(R.id.action_view);
		lineView.setVisibility(showLine ? VISIBLE : INVISIBLE);

		passwordView = inflate.findViewById(R.id.password_view);
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordView.setText("");
			}
		});

		actionView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdShow();
			}
		});

		passwordView.setHint(hintText);
		passwordView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Runs on every change, so clear() and the delete button hide it again. Until the
				// first change, its visibility is whatever the layout sets.
				deleteView.setVisibility(isNullOrEmpty(s) ? INVISIBLE : VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Recycled only after every attribute has been read.
		typedArray.recycle();
	}

	private void pwdShow() {
		CharSequence text = passwordView.getText();
		int inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		// The icon, openEye and the input type change together, even when the field is empty.
		if (!openEye) {
			openEye = true;
			actionView.setImageResource(R.drawable.ic_show);
		} else {
			openEye = false;
			actionView.setImageResource(R.drawable.ic_hide);
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		passwordView.setInputType(inputType);
		// setInputType can move the cursor, so it is put back after the last character; an empty
		// field has nothing to select.
		if (!isNullOrEmpty(text)) {
			passwordView.setSelection(text.length());
		}
	}

	public CharSequence getText() {
		return passwordView.getText();
	}

	public void addTextWatcher(TextWatcher textWatcher) {
		passwordView.addTextChangedListener(textWatcher);
	}

	public boolean isNullOrEmpty(CharSequence s) {
		return s == null || s.length() <= 0;

	}

	public void clear() {
		passwordView.setText("");
	}
}
