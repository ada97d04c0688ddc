/*
 * Runs the last registration step: the user picks a profile image and enters a nickname and
 * password, and one tap on the complete button starts a chain of network calls. The chain checks
 * the fields, fetches upload parameters, uploads the image, registers the user on the server, and
 * then creates a chat account on a worker thread. Only after all of that are the user's details
 * saved and the main screen opened. Data is shared through fields on the host RegisterActivity
 * (phone, verify code, nickname, password, header) and through the static SelectImageDialog.mPath,
 * which the EventUserHeader handler fills in. One loading dialog stays up across the whole chain,
 * and every failure branch dismisses it.
 */
package com.bellenor.fitness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.AllPlanActivity;
import com.bellenor.fitness.activity.RegisterActivity;
import com.bellenor.fitness.bean.LoginBean;
import com.bellenor.fitness.bean.UpYunBean;
import com.bellenor.fitness.bean.UploadResponse;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.dialog.LoadingDialog;
import com.bellenor.fitness.dialog.SelectImageDialog;
import com.bellenor.fitness.eventbus.EventUserHeader;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.CommonUtis;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 填写信息：
 * 1. 头像
 * 2. 昵称
 * 3. 密码
 */
public class RegisterFragment2 extends Fragment implements
		View.OnClickListener {

	/**
	 * Overlay view that onHeader tints while the image picker is open; the picker's dismiss
	 * listener sets it back to transparent.
	 */
	private View mRootView;// 蒙板图层
	/**
	 * Assigned in onActivityCreated, so it is null until then; register and the network callbacks
	 * read and write registration data through it.
	 */
	private RegisterActivity mActivity;

	private SelectImageDialog mSelectDialog;
	private ImageView mIvHeader;
	private EditText mEtNicker;
	private EditText mEtPasswd;
	private TextView mTvComplete;

	private LoadingDialog mLoadingDialog;

	/**
	 * Shared client instance used for all three posts in the chain.
	 */
	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so EventUserHeader events reach
		// onEventMainThread only while this view exists.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_register_2, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mIvHeader = (ImageView) view.findViewById(R.id.iv_fragment2_header);
		mEtNicker = (EditText) view.findViewById(R.id.et_fragment_nicker);
		mEtPasswd = (EditText) view.findViewById(R.id.et_fragment_passwd);
		mTvComplete = (TextView) view.findViewById(R.id.tv_fragment_complete);
		mRootView = view.findViewById(R.id.v_mengban);

		mIvHeader.setOnClickListener(this);
		mTvComplete.setOnClickListener(this);

		mSelectDialog = new SelectImageDialog(getActivity());
		// Undoes the tint that onHeader applies, however the picker gets closed.
		mSelectDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mRootView.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
		});

		mLoadingDialog = new LoadingDialog(getActivity());
		mLoadingDialog.setTitle("正在为你注册，请稍等...");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast means this fragment works only inside RegisterActivity; any other host throws
		// ClassCastException here.
		mActivity = (RegisterActivity) getActivity();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragment2_header:
			onHeader();
			break;
		case R.id.tv_fragment_complete:
			onComplete();
			break;

		default:
			break;
		}
	}

	private void onComplete() {
		register();
	}

	private void onHeader() {
		// Dims the background and hides the keyboard from both fields before the picker slides up
		// from the bottom, offset 8 pixels.
		mRootView.setBackgroundResource(R.color.mengban40);
		// 隐藏键盘
		PlanApplication.hideKeyborad(mEtNicker);
		PlanApplication.hideKeyborad(mEtPasswd);
		mSelectDialog.showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 8);
	}

	private void register() {
		// 将昵称和密码保存到注册Activity
		mActivity.mNicker = mEtNicker.getText().toString();
		mActivity.mPasswd = mEtPasswd.getText().toString();

		// Nickname and password are written to the activity before this check, even when it fails.
		// For example, nickname "a" with an empty password shows the toast, and no request is sent
		// and no dialog is shown.
		if (TextUtils.isEmpty(mActivity.mNicker) || TextUtils.isEmpty(mActivity.mPasswd)) {
			Toast.makeText(getActivity(), "昵称或者密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// 获取上传图片的参数
			getUpYunParams();
		}
	}

	/**
	 * Shows the loading dialog, which stays visible through uploadPhoto and realRegister. Only a
	 * non-null reply with errno 0 moves on to the upload; a null body, a non-zero errno or a
	 * transport failure each dismiss the dialog and show a toast.
	 */
	private void getUpYunParams() {
		mLoadingDialog.show();
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		client.post(mActivity, "https://203.0.113.10/bellenor/index.php/home/File/getImageParam", params,
				new PlanJsonResponseHandler<UpYunBean>(UpYunBean.class) {

					@Override
					public void failure(int errno, Throwable e) {
						mLoadingDialog.dismiss();
						Toast.makeText(mActivity, "获取云参数失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(int statusCode, UpYunBean t, String message) {
						if (t != null) {
							if (t.errno == 0) {
								uploadPhoto(t.data);
							} else {
								mLoadingDialog.dismiss();
								Toast.makeText(mActivity, "获取云参数失败", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							mLoadingDialog.dismiss();
							Toast.makeText(mActivity, "获取云参数失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void error(int errno, int errcode, String errmsg, String usermsg) {
						mLoadingDialog.dismiss();
						Toast.makeText(mActivity, usermsg, Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * Builds the upload from the image path stored by onEventMainThread and from the policy and
	 * signature that getUpYunParams returned. Any exception while adding these parameters
	 * dismisses the dialog and ends the chain with a toast.
	 */
	private void uploadPhoto(final UpYunBean.UpYunData data) {
		RequestParams params = new RequestParams();
		try {
			String path = SelectImageDialog.mPath;// 图片路径
			File file = new File(path);
			params.put("file", file);
			params.put("policy", data.policy);
			params.put("signature", data.signature);
		} catch (Exception e) {// 找不到文件
			mLoadingDialog.dismiss();
			Toast.makeText(mActivity, "上传出现异常", Toast.LENGTH_SHORT).show();
			return;
		}

		// Unlike the other two posts, this one does not enable the JSON streamer, and it goes to
		// the upload URL the parameter call supplied.
		client.post(mActivity, data.upload_url, params,
				new PlanJsonResponseHandler<UploadResponse>(UploadResponse.class) {

					@Override
					public void failure(int errno, Throwable e) {
						mLoadingDialog.dismiss();
						Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(int statusCode, UploadResponse t, String message) {
						if (t != null) {
							// The upload counts as done only when message equals "ok" exactly;
							// TextUtils.equals also handles a null message, which falls to the
							// failure toast.
							if (TextUtils.equals(t.message, "ok")) {
								Toast.makeText(mActivity, "上传头像成功", Toast.LENGTH_SHORT).show();
								// The same data object is passed on so realRegister can use
								// data.url as the stored header address.
								realRegister(data);
							} else {
								mLoadingDialog.dismiss();
								Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							mLoadingDialog.dismiss();
							Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void error(int errno, int errcode, String errmsg, String usermsg) {
						mLoadingDialog.dismiss();
						Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
					}

				});
	}

	protected void realRegister(final UpYunBean.UpYunData data) {
		mActivity.mHeader = data.url;
		RequestParams params = new RequestParams();
		params.put("username", mActivity.mPhone);
		// The password is sent as the value of shaEncode. The chat account creation and the saved
		// "password" preference reuse that same value.
		params.put("password", CommonUtis.shaEncode(mActivity.mPasswd));
		params.put("header", mActivity.mHeader);
		params.put("nicker", mActivity.mNicker);
		params.put("verifycode", mActivity.mVerifyCode);
		// Gender is always sent as 0 at registration.
		params.put("gender", 0);
		params.setUseJsonStreamer(true);
		client.post(mActivity, "https://203.0.113.10/bellenor/index.php/home/User/register", params,
				new PlanJsonResponseHandler<LoginBean>(LoginBean.class) {

					@Override
					public void success(int statusCode, final LoginBean t, String message) {
						// The dialog closes as soon as the server registration succeeds. The chat
						// account step runs on a new thread, and everything it does with the UI
						// goes back through runOnUiThread.
						mLoadingDialog.dismiss();
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									EMChatManager
											.getInstance()
											.createAccountOnServer(
													mActivity.mPhone,
													CommonUtis.shaEncode(mActivity.mPasswd));
									// Preferences are saved and navigation happens only if the
									// chat account is created; on an EaseMobException nothing is
									// stored and the screen stays open.
									mActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// 储存uid，token到SP
											PlanSharedPref.getInstance(mActivity).saveValue(
													"uid", t.data.uid);
											PlanSharedPref.getInstance(mActivity).saveValue(
													"xtoken", t.xtoken);
											PlanSharedPref.getInstance(mActivity).saveValue(
													"username", mActivity.mPhone);
											PlanSharedPref.getInstance(mActivity).saveValue(
													"password",
													CommonUtis.shaEncode(mActivity.mPasswd));
											PlanSharedPref.getInstance(mActivity).saveValue(
													"nicker", t.data.nicker);
											PlanSharedPref.getInstance(mActivity).saveValue(
													"name", t.data.name);
											PlanSharedPref.getInstance(mActivity).saveValue(
													"phone", t.data.phone);
											PlanSharedPref.getInstance(mActivity).saveValue(
													"header", t.data.header);
											PlanSharedPref.getInstance(mActivity).saveValue(
													"gender", t.data.gender);
											// Saved last, after the account fields from the server
											// response, the token and the hashed password.
											PlanSharedPref.getInstance(mActivity).saveValue(
													"isRegistered", true);

											// 跳转到主界面
											UIUtils.openActivity(mActivity, AllPlanActivity.class);

											// 关闭当前注册activity
											mActivity.finish();
										}
									});
								} catch (final EaseMobException e) {
									// 注册失败
									int errorCode = e.getErrorCode();
									// Each of the four listed error codes picks a fixed toast
									// message; any other code shows the exception's own message.
									if (errorCode == -1001) {
										mActivity.runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(mActivity, "网络错误",
														Toast.LENGTH_SHORT).show();
											}
										});
									} else if (errorCode == -1015) {
										mActivity.runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(mActivity, "用户已在在",
														Toast.LENGTH_SHORT).show();
											}
										});
									} else if (errorCode == -1021) {
										mActivity.runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(mActivity, "没有权限",
														Toast.LENGTH_SHORT).show();
											}
										});
									} else if (errorCode == -1025) {
										mActivity.runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(mActivity, "无效的用户名",
														Toast.LENGTH_SHORT).show();
											}
										});
									} else {
										mActivity.runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(mActivity, e.getMessage(),
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							}
						}).start();
					}

					@Override
					public void failure(int errno, Throwable e) {
						mLoadingDialog.dismiss();
						Toast.makeText(mActivity, "注册失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void error(int errno, int errcode, String errmsg, String usermsg) {
						mLoadingDialog.dismiss();
						Toast.makeText(mActivity, usermsg, Toast.LENGTH_SHORT).show();
					}

				});
	}

	public void onEventMainThread(EventUserHeader event) {
		mSelectDialog.dismiss();
		String path = event.getPath();
		SelectImageDialog.mPath = path;
		ImageLoader.getInstance().displayImage("file://" + path, mIvHeader,
				PlanApplication.options_circle);
	}

}
