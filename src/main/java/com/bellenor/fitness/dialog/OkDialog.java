/*
 * Shows a fixed-size dialog with a title and a single tappable body line. Tapping the body either
 * goes to a BtnClickListener or closes the dialog.
 */
package com.bellenor.fitness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellenor.fitness.R;
import com.bellenor.fitness.constant.PlanApplication;

public class OkDialog extends Dialog implements android.view.View.OnClickListener {
	
	int theme = R.style.dialog_no_frame;
	BtnClickListener bodyListener;
	TextView tvTitle, tvBody;
	Context context;
	String title;
	
	public OkDialog(Context context, int theme, String title) {
		super(context, theme);
		this.context = context;
		this.title = title;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ok);
		initView();
		setProperty();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_okdialog_title);
		tvBody = (TextView) findViewById(R.id.tv_okdialog_body);
		
		tvBody.setOnClickListener(this);
		
		tvTitle.setText(title);
	}
	private void setProperty() {
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Size is set in dp and converted to pixels, so at density 2.0 the window is 460 by 200
		// px.
		lp.width = PlanApplication.dip2px(context, 230);
		lp.height = PlanApplication.dip2px(context, 100);
		window.setAttributes(lp);
		
		setCanceledOnTouchOutside( false);
	}
	public void setListener(BtnClickListener listener) {
		this.bodyListener = listener;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_okdialog_body:
			// When a listener is set, the dialog stays open and the listener decides whether to
			// dismiss it; with no listener, the tap only closes the dialog.
			if (bodyListener != null) {
				bodyListener.onBtnClick(this, R.id.tv_okdialog_body);
				break;
			}
			dismiss();
			break;
		}
	}
	
	public static interface BtnClickListener {
		public void onBtnClick(Dialog dialog, int btnID);
	}
}
