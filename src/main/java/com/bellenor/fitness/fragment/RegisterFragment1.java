/*
 * Runs the first registration step: entering a phone number and an SMS verification code. Asking
 * for a code requires an 11-character phone number, and on success a 59-second countdown disables
 * the get-code button. Next is enabled only while the code field holds exactly four characters.
 * Pressing it copies the phone and code into RegisterActivity's fields and asks the server to
 * check them, switching the activity to fragment index 1 on success. mActivity is set in
 * onActivityCreated, and the response callbacks show their toasts through it.
 */
package com.bellenor.fitness.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.RegisterActivity;
import com.bellenor.fitness.bean.ErrRetBean;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.UIUtils;

public class RegisterFragment1 extends Fragment implements View.OnClickListener {

	/**
	 * Set in onActivityCreated and null before then; it receives the phone and code and performs
	 * the step switch.
	 */
	private RegisterActivity mActivity;
	
	private EditText mEtPhone;      //手机号
	private EditText mEtCode;     //验证码
	private TextView mTvGetCode;  //获取验证码
	private TextView mTvNext;   //点击下一步
	
	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_1, container, false);
		
		initView(view);
		
		return view;
	}
	
	private void initView(View view){
		mEtPhone = (EditText)view.findViewById(R.id.et_registerfrag1_phone);
		mEtCode  = (EditText)view.findViewById(R.id.et_registerfrag1_verifycode);
		mTvGetCode = (TextView)view.findViewById(R.id.tv_registerfrag1_getcode);
		mTvNext  = (TextView)view.findViewById(R.id.tv_registerfrag1_next);
		mTvGetCode.setOnClickListener(this);
		mTvNext.setOnClickListener(this);
		// Next starts disabled, and the text watcher below is the only code that re-enables it.
		mTvNext.setEnabled(false);
		
		mEtCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the length is checked, not the characters. For example, "123" leaves Next
				// grey and disabled, "1234" turns it blue and enabled, and "12345" disables it
				// again.
				if(s != null && s.length() == 4){
					mTvNext.setEnabled(true);
					mTvNext.setBackgroundResource(R.drawable.bg_round_blue);
				} else {
					mTvNext.setEnabled(false);
					mTvNext.setBackgroundResource(R.drawable.bg_round_grey);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The cast ties this fragment to RegisterActivity; hosting it in any other activity throws
		// ClassCastException here.
		mActivity = (RegisterActivity)getActivity();
	}
	
	@Override
	public void onDestroyView() {
		// Cancelling the timer stops ticks from writing into mTvGetCode after the fragment's view
		// is destroyed.
		mTimer.cancel();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tv_registerfrag1_getcode:
			onGetVeyifyCode();
			break;
		case R.id.tv_registerfrag1_next:
			onNext();
			break;
		}
	}
	
	private void onNext(){
		
		final String phone = mEtPhone.getText().toString();
		final String verifyCode = mEtCode.getText().toString();
		
		// The values are stored before the emptiness check, so the activity's fields are
		// overwritten even when no request is sent.
		mActivity.mPhone = phone;
		mActivity.mVerifyCode = verifyCode;
		
		// Next is enabled only with a four-character code, so in practice this mainly catches an
		// empty phone field.
		if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)){
			Toast.makeText(getActivity(), "手机号或者验证码为空", Toast.LENGTH_SHORT).show();
		} else {
			
			RequestParams params = new RequestParams();
			
			params.put("phone", phone);
			params.put("verfiycode", verifyCode);
			
			params.setUseJsonStreamer(true);
			
			
			
			client.post(getActivity(), "https://203.0.113.10/bellenor/index.php/home/Verify/checkVerfiyCode", params, new PlanJsonResponseHandler<ErrRetBean>(ErrRetBean.class) {
				@Override
				public void success(int code, ErrRetBean t, String result) {
					// The step advances only after the server accepts the phone and code pair.
					mActivity.setCurrentFragment(1);
				}

				@Override
				public void failure(int code, Throwable e) {
					Toast.makeText(mActivity, "失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void error(int code, int errno, String errmsg, String usermsg) {
					Toast.makeText(mActivity, usermsg, Toast.LENGTH_SHORT).show();
				}
			});
			
		}
	}
	
	private void onGetVeyifyCode(){
		final String phone = mEtPhone.getText().toString();
		// Only emptiness and a length of exactly 11 are checked; non-digit input of that length
		// still gets sent.
		if(!TextUtils.isEmpty(phone) && phone.length()==11){
			RequestParams params = new RequestParams();
			
			params.put("phone", phone);
			
			params.setUseJsonStreamer(true);
			
			client.post(getActivity(), "https://203.0.113.10/bellenor/index.php/home/Verify/getVerifyCode", params, new PlanJsonResponseHandler<ErrRetBean>(ErrRetBean.class) {

				@Override
				public void success(int code, ErrRetBean t, String result) {
					Toast.makeText(mActivity, "发送验证码成功，请注意查收", Toast.LENGTH_SHORT).show();
					// The countdown starts only on success, so after a failed send the button
					// stays clickable for an immediate retry.
					startCountDown();
				}

				@Override
				public void failure(int code, Throwable e) {
					Toast.makeText(mActivity, "请检查网络或者手机号是否正确", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void error(int code, int errno, String errmsg,
						String usermsg) {
					Toast.makeText(mActivity, usermsg, Toast.LENGTH_SHORT).show();
				}
			});
			
		} else {
			UIUtils.showShortToast("请输入正确的手机号码");
		}
		
	}
	
	/**
	 * The timer runs 59000 ms in total with a 1000 ms tick. Integer division truncates the
	 * remaining time, so 58990 ms left shows "58s".
	 */
	private CountDownTimer mTimer = new CountDownTimer(59000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			mTvGetCode.setText(millisUntilFinished / 1000L + "s");
		}
		
		@Override
		public void onFinish() {
			// When the countdown ends, the button shows the resend text and becomes clickable
			// again.
			mTvGetCode.setText("重发");
			mTvGetCode.setEnabled(true);
		}
	};
	
	public void startCountDown(){
		// The button is disabled before the timer starts, so no second code request can be made
		// during the countdown.
		mTvGetCode.setEnabled(false);
		mTimer.start();
	}
	
	public void stopCountDown(){
		// This ends the countdown early and leaves the button in the same state onFinish produces.
		mTimer.cancel();
		mTvGetCode.setText("重发");
		mTvGetCode.setEnabled(true);
	}
	
	
}
