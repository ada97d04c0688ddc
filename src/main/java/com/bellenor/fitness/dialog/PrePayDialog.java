/*
 * Pre-payment form dialog that collects a name, a phone number and a gender, shows an amount, and
 * reports the pay tap to a listener. Callers preset values with setName, setPhone, setMoney and
 * setGender. show() copies them into the views before displaying and then sizes the window. The
 * listener reads the entered values back through getName, getPhone and getGender.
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

public class PrePayDialog extends Dialog implements View.OnClickListener {
	TextView mTvMoney;
	EditText mEtName;
	EditText mEtPhone;
	ImageView mIvBoy;
	ImageView mIvGirl;
	TextView mTvPayMoney;
	Context mContext;

	/**
	 * Preset values copied into the edit fields by show(); typing in the fields does not change
	 * them.
	 */
	private String m_strName = "";
	private String m_strPhone = "";
	/**
	 * 0 marks the first (boy) option and 1 the second; the default 0 means the boy option shows as
	 * checked.
	 */
	private int mGender;
	private int mMoney;
	int mTheme;

	BtnClickListener mBtnListener;

	public PrePayDialog(Context context) {
		super(context);
		mContext = context;
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pre_pay);

		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		mTvMoney = (TextView) findViewById(R.id.tv_money);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mIvBoy = (ImageView) findViewById(R.id.iv_boy);
		mIvGirl = (ImageView) findViewById(R.id.iv_girl);
		mTvPayMoney = (TextView) findViewById(R.id.tv_pay_money);

		mIvBoy.setOnClickListener(this);
		mIvGirl.setOnClickListener(this);
		mTvPayMoney.setOnClickListener(this);
	}
	
	public void setBtnListener(BtnClickListener listener) {
		mBtnListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_boy) {
			setGender(0);
		} else if (v.getId() == R.id.iv_girl) {
			setGender(1);
		} else if (v.getId() == R.id.tv_pay_money) {
			onPayMoney();
		}
	}

	private void onPayMoney() {
		if(mBtnListener != null){
			// The id passed is R.id.tv_pay, not the id of the clicked view, so listeners must
			// compare against R.id.tv_pay.
			mBtnListener.onBtnClick(this, R.id.tv_pay);
		}
	}

	public String getName() {
		String name = mEtName.getText().toString();
		// Empty input and the literal text "null" both give "". Otherwise the text is trimmed
		// after the check, so "  abc " gives "abc" and spaces alone give "".
		return (!TextUtils.isEmpty(name) && !TextUtils.equals(name, "null")) ? name.trim() : "";
	}

	public void setName(String name) {
		this.m_strName = name;
	}

	public String getPhone() {
		String phone = mEtPhone.getText().toString();
		return (!TextUtils.isEmpty(phone) && !TextUtils.equals(phone, "null")) ? phone.trim() : "";
	}

	public void setPhone(String phone) {
		this.m_strPhone = phone;
	}

	public int getGender() {
		return mGender;
	}

	/**
	 * Values other than 0 and 1 are stored but leave both icons as they were.
	 */
	public void setGender(int gender) {
		this.mGender = gender;
		if (mGender == 0) {
			mIvBoy.setBackgroundResource(R.drawable.pay_checked_icon);
			mIvGirl.setBackgroundResource(R.drawable.pay_blank_icon);
		} else if (mGender == 1) {
			mIvBoy.setBackgroundResource(R.drawable.pay_blank_icon);
			mIvGirl.setBackgroundResource(R.drawable.pay_checked_icon);
		}
	}

	public void setMoney(int money) {
		mMoney = money;
	}

	public int getMoney() {
		return this.mMoney;
	}

	public void setDialogSize() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Height comes from screenHeight and width from screenWidth. For 1080 by 1920 px this
		// gives 918 wide by 1344 high.
		lp.height = (int) (PlanApplication.screenHeight * 0.7);
		lp.width = (int) (PlanApplication.screenWidth * 0.85);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}

	@Override
	public void show() {

		// A null, empty or "null" preset clears the field, so text left from an earlier showing
		// does not carry over.
		if (!TextUtils.isEmpty(m_strName) && !TextUtils.equals(m_strName, "null")) {
			mEtName.setText(m_strName);
		} else {
			mEtName.setText("");
		}

		if (!TextUtils.isEmpty(m_strPhone) && !TextUtils.equals(m_strPhone, "null")) {
			mEtPhone.setText(m_strPhone);
		} else {
			mEtPhone.setText("");
		}

		// The amount is shown as a whole number after the yuan sign, for example 99 becomes "￥99".
		mTvMoney.setText("￥" + mMoney);

		if (mGender == 0) {
			mIvBoy.setBackgroundResource(R.drawable.pay_checked_icon);
			mIvGirl.setBackgroundResource(R.drawable.pay_blank_icon);
		} else if (mGender == 1) {
			mIvBoy.setBackgroundResource(R.drawable.pay_blank_icon);
			mIvGirl.setBackgroundResource(R.drawable.pay_checked_icon);
		}

		super.show();
		// Called after super.show() so the size is set on the window once it has been shown.
		setDialogSize();
	}
	
	public static interface BtnClickListener {
		public void onBtnClick(Dialog dialog, int btnID);
	}

}
