/*
 * Shows a comment box for a coach and hands non-empty text to a listener. The constructor loads
 * the layout, looks up the views and sizes the window. The caller sets the uid, coachid and coach
 * name, then shows the dialog. Pressing send passes the text and both ids back through
 * BtnSendClickListener.
 */
package com.bellenor.fitness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenor.fitness.R;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.utils.UIUtils;

public class CommentDialog extends Dialog implements View.OnClickListener {
	
	int uid;
	int coachid;
	Context context;
	TextView tvCoachName;
	ImageView ivClose;
	EditText etContent;
	TextView tvSend;
	String coachName;
	
	private BtnSendClickListener sendListener;
	
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}	
	public int getCoachid() {
		return coachid;
	}
	public void setCoachid(int coachid) {
		this.coachid = coachid;
	}
	/**
	 * Writes to the view straight away, which works because the constructor has already looked up
	 * tvCoachName.
	 */
	public void setCoachName(String coachName) {
		this.coachName = coachName;
		tvCoachName.setText(this.coachName);
	}
	
	public CommentDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_comment);
		
		initView();
		setProperty();
	}

	private void initView() {
		ivClose = (ImageView) findViewById(R.id.iv_close);
		tvCoachName = (TextView) findViewById(R.id.tv_coach_name);
		etContent = (EditText) findViewById(R.id.et_content);
		tvSend = (TextView) findViewById(R.id.tv_send);
		
		ivClose.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}
	private void setProperty() {
		Window window = this.getWindow();
		WindowManager.LayoutParams p = window.getAttributes(); 
		// Both sides come from screenWidth. On a 1080 px wide screen this gives 648 px high by 918
		// px wide.
		p.height = (int) (PlanApplication.screenWidth * 0.6);
		p.width = (int) (PlanApplication.screenWidth * 0.85); 
		// With TOP gravity this moves the window 20 px down from the top edge.
		p.y = 20;
		
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		window.setAttributes(p);
		
		setCanceledOnTouchOutside( false);
	}
	
	public void setSendListener(BtnSendClickListener listener) {
		this.sendListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.tv_send:
			String content = etContent.getText().toString();
			// Empty text shows a toast and stops there, so the listener is never called with "".
			if (TextUtils.isEmpty(content)) {
				UIUtils.showShortToast("没有输入评论内容");
				break;
			} 
			
			if (sendListener != null) {
				// The dialog stays open; the listener gets the dialog and must dismiss it.
				sendListener.onBtnClick(this, R.id.tv_send, content, uid, coachid);
			}
			break;
		}
	}
	
	public static interface BtnSendClickListener {
		public void onBtnClick(Dialog dialog, int btnID, String content, int uid, int coachid);
	}
}
