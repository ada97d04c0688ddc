/*
 * Lets the user set seven body girth measurements through wheel-picker dialogs, and shows the
 * user's avatar and nickname from shared preferences. The host BodyEvaluateActivity owns the
 * values. initView copies each of its seven fields into a label with a " cm" suffix. A picker
 * writes back into the same field only when its 确定 button is pressed, then refreshes that label.
 * onClick routes each tapped label by view id to its picker method, while the intro label opens
 * MeasureIntroActivity instead.
 */
package com.bellenor.fitness.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.BodyEvaluateActivity;
import com.bellenor.fitness.activity.MeasureIntroActivity;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;
import com.bellenor.fitness.widget.WheelView;

import java.util.ArrayList;

/**
 * 身体评估第一步
 * 
 */
public class EvaluateFragment1 extends Fragment implements View.OnClickListener {

	private ImageView mIvHeader;
	private TextView mTvNicker, mTvBustWidth, mTvWaistWidth, mTvBreechWidth,
			mTvMeasureIntro, mTvtopbwL, mTvtopbwR, mTvDTL, mTvDTR;

	/**
	 * Host activity whose public measurement fields are both the source of the labels and the
	 * target of every confirmed picker value.
	 */
	private BodyEvaluateActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_evaluate1, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The cast throws ClassCastException if the fragment is attached to any other activity; it
		// must run before the label setup below, which dereferences mActivity.
		mActivity = (BodyEvaluateActivity) getActivity();

		mIvHeader = (ImageView) view.findViewById(R.id.iv_header);
		mTvNicker = (TextView) view.findViewById(R.id.tv_nicker);
		mTvBustWidth = (TextView) view.findViewById(R.id.tv_bustwidth);
		mTvWaistWidth = (TextView) view.findViewById(R.id.tv_waistwidth);
		mTvBreechWidth = (TextView) view.findViewById(R.id.tv_breechwidth);
		mTvtopbwL = (TextView) view.findViewById(R.id.tv_top_bwL);
		mTvtopbwR = (TextView) view.findViewById(R.id.tv_top_bwR);
		mTvDTL = (TextView) view.findViewById(R.id.tv_DTL);
		mTvDTR = (TextView) view.findViewById(R.id.tv_DTR);

		mTvMeasureIntro = (TextView) view.findViewById(R.id.tv_measure_intro);

		mTvBustWidth.setOnClickListener(this);
		mTvWaistWidth.setOnClickListener(this);
		mTvBreechWidth.setOnClickListener(this);
		mTvtopbwL.setOnClickListener(this);
		mTvtopbwR.setOnClickListener(this);
		mTvDTL.setOnClickListener(this);
		mTvDTR.setOnClickListener(this);
		mTvMeasureIntro.setOnClickListener(this);

		// Labels show whatever the activity currently holds, so a re-created view reflects values
		// confirmed earlier rather than the wheels' presets.
		mTvBustWidth.setText(mActivity.m_nBustwidth + " cm");
		mTvWaistWidth.setText(mActivity.m_nWaistwidth + " cm");
		mTvBreechWidth.setText(mActivity.m_nBreechwidth + " cm");
		mTvtopbwL.setText(mActivity.m_nTopBwL + " cm");
		mTvtopbwR.setText(mActivity.m_nTopBwR + " cm");
		mTvDTL.setText(mActivity.m_nDTL + " cm");
		mTvDTR.setText(mActivity.m_nDTR + " cm");

		// Avatar and nickname come from the stored "header" and "nicker" preference keys;
		// ImageLoader loads the image asynchronously with the app's circular display options.
		String header = PlanSharedPref.getInstance(mActivity)
				.readString("header");
		ImageLoader.getInstance().displayImage(header, mIvHeader,
				PlanApplication.options_circle);

		String nicker = PlanSharedPref.getInstance(mActivity).readString(
				"nicker");
		mTvNicker.setText(nicker);
	}

	@Override
	public void onClick(View v) {
		// Only the eight views given this listener in initView reach here, and each has its own
		// case, so none of them falls to the default branch.
		switch (v.getId()) {
		case R.id.tv_bustwidth:
			onBustWidth();
			break;
		case R.id.tv_waistwidth:
			onWaistWidth();
			break;
		case R.id.tv_breechwidth:
			onBreechWidth();
			break;
		case R.id.tv_measure_intro:
			onMeasureIntro();
			break;
		case R.id.tv_top_bwL:
			onTopBWL();
			break;
		case R.id.tv_top_bwR:
			onTopBWR();
			break;
		case R.id.tv_DTL:
			onDTL();
			break;
		case R.id.tv_DTR:
			onDTR();
			break;
		default:
			break;
		}
	}

	/**
	 * 数据测量介绍
	 */
	private void onMeasureIntro() {
		// Only navigates away; no measurement field is touched.
		UIUtils.openActivity(mActivity, MeasureIntroActivity.class);
	}

	/**
	 * 胸围
	 */
	private void onBustWidth() {
		// Values 70 through 119, 50 strings; the wheel works on text, and the confirm handler
		// parses the chosen string back to an int.
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 70; i < 120; i++) {
			items.add(i + "");
		}

		// Inflated with a null parent because the dialog supplies the container; a fresh view and
		// wheel are built on every tap, so no scroll position carries over between openings.
		View outerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView
				.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(items);
		// The index counts from the first item, so 70 + 20 = 90 starts highlighted. This is only a
		// display default: the activity field is not written until 确定 is pressed.
		wv.setSeletion(20);

		// Only a positive button is set, so dismissing the dialog any other way leaves both the
		// activity field and the label unchanged.
		new AlertDialog.Builder(getActivity()).setTitle("胸围")
				.setView(outerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Items are built from ints, so parsing cannot fail. Reading the wheel
						// here also stores the preset value when the wheel was never scrolled.
						mActivity.m_nBustwidth = Integer.valueOf(wv
								.getSeletedItem());
						// Rebuilt from the stored int, so the label shows exactly what the
						// activity now holds.
						mTvBustWidth.setText(mActivity.m_nBustwidth + " cm");
					}
				}).show();
	}

	/**
	 * 腰围
	 */
	private void onWaistWidth() {
		// Values 40 through 149, 110 entries.
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 40; i < 150; i++) {
			items.add(i + "");
		}

		View outerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView
				.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(items);
		// Index 40 preselects 40 + 40 = 80 cm.
		wv.setSeletion(40);

		new AlertDialog.Builder(getActivity()).setTitle("腰围")
				.setView(outerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Written to the activity field first so the label set on the next line
						// shows the just-confirmed value.
						mActivity.m_nWaistwidth = Integer.valueOf(wv
								.getSeletedItem());
						mTvWaistWidth
								.setText(mActivity.m_nWaistwidth + " cm");
					}
				}).show();
	}

	/**
	 * 臀围
	 */
	private void onBreechWidth() {
		// Values 70 through 129, 60 entries.
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 70; i < 130; i++) {
			items.add(i + "");
		}

		View outerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView
				.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(items);
		// Index 15 preselects 70 + 15 = 85 cm.
		wv.setSeletion(15);

		new AlertDialog.Builder(getActivity()).setTitle("臀围")
				.setView(outerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.m_nBreechwidth = Integer.valueOf(wv
								.getSeletedItem());
						mTvBreechWidth.setText(mActivity.m_nBreechwidth
								+ " cm");
					}
				}).show();
	}

	/**
	 * 上臂围左
	 */
	private void onTopBWL() {
		// Values 10 through 49, 40 entries.
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 10; i < 50; i++) {
			items.add(i + "");
		}

		View outerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView
				.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(items);
		// Index 18 preselects 10 + 18 = 28 cm.
		wv.setSeletion(18);

		new AlertDialog.Builder(getActivity()).setTitle("上臂围(左)")
				.setView(outerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.m_nTopBwL = Integer.valueOf(wv
								.getSeletedItem());
						mTvtopbwL.setText(mActivity.m_nTopBwL + " cm");
					}
				}).show();
	}
	
	/**
	 * 上臂围右
	 */
	private void onTopBWR() {
		// Same 10 to 49 range and 28 cm preset as the left arm; only the target field m_nTopBwR
		// and its label differ.
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 10; i < 50; i++) {
			items.add(i + "");
		}

		View outerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView
				.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(items);
		wv.setSeletion(18);

		new AlertDialog.Builder(getActivity()).setTitle("上臂围(右)")
				.setView(outerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.m_nTopBwR = Integer.valueOf(wv
								.getSeletedItem());
						mTvtopbwR.setText(mActivity.m_nTopBwR + " cm");
					}
				}).show();
	}
	
	/**
	 * 大腿围左
	 */
	private void onDTL() {
		// Values 30 through 79, 50 entries.
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 30; i < 80; i++) {
			items.add(i + "");
		}

		View outerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView
				.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(items);
		// Index 20 preselects 30 + 20 = 50 cm.
		wv.setSeletion(20);

		new AlertDialog.Builder(getActivity()).setTitle("大腿围(左)")
				.setView(outerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.m_nDTL = Integer.valueOf(wv
								.getSeletedItem());
						mTvDTL.setText(mActivity.m_nDTL + " cm");
					}
				}).show();
	}
	
	/**
	 * 大腿围右
	 */
	private void onDTR() {
		// Same 30 to 79 range and 50 cm preset as the left thigh; only the target field m_nDTR and
		// its label differ.
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 30; i < 80; i++) {
			items.add(i + "");
		}

		View outerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView
				.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(items);
		wv.setSeletion(20);

		new AlertDialog.Builder(getActivity()).setTitle("大腿围(右)")
				.setView(outerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.m_nDTR = Integer.valueOf(wv
								.getSeletedItem());
						mTvDTR.setText(mActivity.m_nDTR + " cm");
					}
				}).show();
	}
}
