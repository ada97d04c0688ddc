/*
 * A spinner dialog in its own style. setTitle writes the message into the layout's own TextView
 * rather than into the dialog's window title.
 */
package com.bellenor.fitness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bellenor.fitness.R;

/**
 * 加载中对话框：转圈加一行提示文字
 */
public class LoadingDialog extends Dialog {

	private TextView mTvTitle;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_loading);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTvTitle.setText(title);
	}
}
