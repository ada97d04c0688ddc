/*
 * Shows the avatar and nickname from shared preferences and copies the user's free-text entry into
 * the host activity's m_strSickness as it is typed. As a result the activity holds the latest text
 * without any submit action. initView assigns mActivity before attaching the watcher, so the
 * watcher's callback finds the activity set.
 */
package com.bellenor.fitness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.BodyEvaluateActivity;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.utils.PlanSharedPref;

/**
 * 身体评估第二步
 * 
 */
public class EvaluateFragment2 extends Fragment {

	private ImageView mIvHeader;
	private TextView mTvNicker;
	private EditText mEtContent;

	private BodyEvaluateActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_evaluate2, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mActivity = (BodyEvaluateActivity) getActivity();

		mIvHeader = (ImageView) view.findViewById(R.id.iv_header);
		mTvNicker = (TextView) view.findViewById(R.id.tv_nicker);
		mEtContent = (EditText) view.findViewById(R.id.et_content);

		String header = PlanSharedPref.getInstance(mActivity)
				.readString("header");
		ImageLoader.getInstance().displayImage(header, mIvHeader,
				PlanApplication.options_circle);

		String nicker = PlanSharedPref.getInstance(mActivity).readString(
				"nicker");
		mTvNicker.setText(nicker);

		// The watcher field is created together with the fragment, so it already exists here;
		// attaching it only after mActivity is assigned keeps its callback from seeing null.
		mEtContent.addTextChangedListener(watcher);
	}

	/**
	 * Only afterTextChanged does work; the other two callbacks are required by the interface and
	 * left empty.
	 */
	private TextWatcher watcher = new TextWatcher() {

		// 在文本改变之后调用，方法里面的参数s表示改变之后的整个字符串
		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed on every change, e.g. "  back pain " is stored as "back pain"; clearing the
			// box stores "" rather than null, and if the user never edits, the field keeps
			// whatever value it had before.
			mActivity.m_strSickness = s.toString().trim() ;
		}

		// 在文本改变前调用，s：改变前字符串，start:字符串开始位置，count：即将改变的字符
		// after:改变以后字符串长度
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// 在文本改变过程中调用。s:改变后字符串；start：字符串开始位置；before:改变前字符数
		// count：改变后字符数
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
}
