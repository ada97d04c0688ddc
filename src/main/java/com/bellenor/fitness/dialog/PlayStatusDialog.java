/*
 * Full-screen dialog shown after an exercise, with the action's name and cover image and three
 * rating buttons (easy, ok, hard) plus a continue or back button. The constructor fills the views
 * from its arguments. Each tap highlights the chosen rating and calls the listener set for that
 * button. The continue or back button closes the dialog and then reports the tap. showDialog can
 * change that button's picture before showing again.
 */
package com.bellenor.fitness.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.constant.PlanApplication;

public class PlayStatusDialog extends Dialog implements android.view.View.OnClickListener {
	
	BtnClickListener easyBtnListener;
	BtnClickListener okBtnListener;
	BtnClickListener hardBtnListener;
	BtnClickListener continueBackBtnListener;
	
	Context context;
	
	ImageView ivActionCoverimg;
	ImageView ivMengBan;
	TextView tvActionName;
	ImageView ivEasy;
	ImageView ivOk;
	ImageView ivHard;
	ImageView ivContinueBack;
	
	String mActionName;
	String mCoverimgUrl;
	boolean isContinue = false;
	
	public PlayStatusDialog(Context context, String actionName, String coverimgUrl, boolean isContinue) {
		super(context, R.style.Dialog_Fullscreen);
		// The context is cast to Activity, so passing any other context throws ClassCastException.
		setOwnerActivity((Activity) context);  
		this.context = context;
		this.mActionName = actionName;
		this.mCoverimgUrl = coverimgUrl;
		this.isContinue = isContinue;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_play_status);
		initView();
		setProperty();
	}

	private void initView() {
		ivActionCoverimg = (ImageView) findViewById(R.id.iv_action_coverimg);
		ivMengBan = (ImageView) findViewById(R.id.iv_mengban);
		tvActionName = (TextView) findViewById(R.id.tv_action_name);
		ivEasy = (ImageView) findViewById(R.id.iv_easy);
		ivOk = (ImageView) findViewById(R.id.iv_ok);
		ivHard = (ImageView) findViewById(R.id.iv_hard);
		ivContinueBack = (ImageView) findViewById(R.id.iv_continue_back);
		
		ivEasy.setOnClickListener(this);
		ivOk.setOnClickListener(this);
		ivHard.setOnClickListener(this);	
		ivContinueBack.setOnClickListener(this);	
		
		// An empty name or URL leaves the layout's default text or picture in place.
		if (!TextUtils.isEmpty(mActionName)) {
			tvActionName.setText(mActionName);
		}
		if (!TextUtils.isEmpty(mCoverimgUrl)) {
			// Uses the shared options built by PlanApplication, so the application must have
			// started first.
			ImageLoader.getInstance().displayImage(mCoverimgUrl, ivActionCoverimg, PlanApplication.options_normal_h);
		}
		// true selects the continue picture and false the back picture; showDialog uses the same
		// mapping.
		if (isContinue) {
			ivContinueBack.setBackgroundResource(R.drawable.btn_continue);
		} else {
			ivContinueBack.setBackgroundResource(R.drawable.btn_back);
		}
	}
	
	private void setProperty() {
		setCanceledOnTouchOutside( false);
	}
	
	public void setEasyBtnListener(BtnClickListener l) {
		this.easyBtnListener = l;
	}
	public void setOkBtnListener(BtnClickListener l) {
		this.okBtnListener = l;
	}
	public void setHardBtnListener(BtnClickListener l) {
		this.hardBtnListener = l;
	}
	public void setContinueBackBtnListener(BtnClickListener l) {
		
		this.continueBackBtnListener = l;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each rating case shows its own button with the normal picture and the other two with the
		// "prey" variants, so exactly one rating looks selected. The dialog stays open.
		case R.id.iv_ok:
			ivOk.setBackgroundResource(R.drawable.do_ok);
			ivEasy.setBackgroundResource(R.drawable.do_easy_prey);
			ivHard.setBackgroundResource(R.drawable.do_hard_prey);
			if (okBtnListener != null) {
				okBtnListener.onBtnClick(this, R.id.iv_ok);
			}
			break;
		case R.id.iv_easy:
			ivEasy.setBackgroundResource(R.drawable.do_easy);
			ivOk.setBackgroundResource(R.drawable.do_ok_prey);
			ivHard.setBackgroundResource(R.drawable.do_hard_prey);
			if (easyBtnListener != null) {
				easyBtnListener.onBtnClick(this, R.id.iv_easy);
			}
			break;
		case R.id.iv_hard:
			ivHard.setBackgroundResource(R.drawable.do_hard);
			ivOk.setBackgroundResource(R.drawable.do_ok_prey);
			ivEasy.setBackgroundResource(R.drawable.do_easy_prey);
			if (hardBtnListener != null) {
				hardBtnListener.onBtnClick(this, R.id.iv_hard);
			}
			break;
		case R.id.iv_continue_back:
			// Dismissed before the listener runs, so the listener sees an already closed dialog.
			dismiss();
			if (continueBackBtnListener != null) {
				continueBackBtnListener.onBtnClick(this, R.id.iv_continue_back);
			}
			break;
		}
	}
	
	public static interface BtnClickListener {
		public void onBtnClick(Dialog dialog, int btnID);
	}

	/**
	 * Only stores the value; the text view was filled during construction and is not updated here.
	 */
	public void setActionName(String actionName) {
		this.mActionName = actionName;
	}

	/**
	 * Only stores the URL; no image is loaded by this call.
	 */
	public void setCoverimg(String url) {
		this.mCoverimgUrl = url;
	}

	/**
	 * Picks the button picture for this showing, then shows the dialog.
	 */
	public void showDialog(boolean isContinue) {
		int bgImage = R.drawable.btn_back;
		if (isContinue) {
			bgImage = R.drawable.btn_continue;
		}
		ivContinueBack.setBackgroundResource(bgImage);
		show();
	}
	
}
