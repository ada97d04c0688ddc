/*
 * Form page for basic body data: gender, birth year, month and day, height, weight and a
 * percentage value. All values live in fields of the hosting BodyEvaluateActivity. initView copies
 * them into labels and loads the avatar and nickname from shared preferences. Each tap opens an
 * AlertDialog holding a WheelView list built on the spot, and only a confirmed pick is written
 * back to the activity and its label. The day list is sized from the year and month already
 * stored, so those picks affect the next day dialog.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.BodyEvaluateActivity;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class EvaluateFragment0 extends Fragment implements View.OnClickListener{
	
	/**
	 * Shared with the host activity: this fragment reads its start values from it and writes every
	 * confirmed pick back into it.
	 */
	BodyEvaluateActivity mActivity;

	private ImageView mIvHeader;
	private TextView mTvNicker;
	TextView mGender;
	RelativeLayout mYear, mMonth, mDay;
	
	TextView mTvYear, mTvMonth, mTvDay, mHeight, mWeight, mTZL;
	
	@Nullable 
	@Override 
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_evaluate0, container, false);
		
		initView(view);
		
		return view;
	
	}
	
	
	private void initView(View view) {
		// Throws ClassCastException if the fragment is hosted by any activity other than
		// BodyEvaluateActivity.
		mActivity = (BodyEvaluateActivity)getActivity();
		
		mIvHeader = (ImageView)view.findViewById(R.id.iv_header);
		mTvNicker = (TextView)view.findViewById(R.id.tv_nicker);
		
		mGender = (TextView)view.findViewById(R.id.tv_gender);
		mYear = (RelativeLayout)view.findViewById(R.id.rl_year);
		mMonth = (RelativeLayout)view.findViewById(R.id.rl_month);
		mDay = (RelativeLayout)view.findViewById(R.id.rl_day);
		
		mTvYear = (TextView)view.findViewById(R.id.tv_year);
		mTvMonth = (TextView)view.findViewById(R.id.tv_month);
		mTvDay = (TextView)view.findViewById(R.id.tv_day);
	
		mHeight = (TextView)view.findViewById(R.id.tv_height);
		mWeight = (TextView)view.findViewById(R.id.tv_weight);
		mTZL = (TextView)view.findViewById(R.id.tv_tzl);
		
		mGender.setOnClickListener(this);
		mYear.setOnClickListener(this);
		mMonth.setOnClickListener(this);
		mDay.setOnClickListener(this);
		
		mHeight.setOnClickListener(this);
		mWeight.setOnClickListener(this);
		mTZL.setOnClickListener(this);
		
		mGender.setText(mActivity.m_strGender);
		mTvYear.setText(mActivity.m_nYear+"");
		mTvMonth.setText(mActivity.m_nMonth+"");
		mTvDay.setText(mActivity.m_nDay+"");
		
		mHeight.setText(mActivity.m_nHeight+" cm");
		mWeight.setText(mActivity.m_nWeight+" kg");
		// -1 marks an unknown value; the same sentinel is written by onTZL when its first entry is
		// chosen.
		if (mActivity.m_nTZL == -1){
			mTZL.setText("不清楚");
		}else{
			mTZL.setText(mActivity.m_nTZL+"");
		}
		
		// Avatar address and nickname are read from shared preferences under the keys "header" and
		// "nicker"; the image loader draws the avatar with the circle options from
		// PlanApplication.
		String header = PlanSharedPref.getInstance(mActivity).readString("header");
		ImageLoader.getInstance().displayImage(header, mIvHeader, PlanApplication.options_circle);
		String nicker = PlanSharedPref.getInstance(mActivity).readString("nicker");
		mTvNicker.setText(nicker);
	}

	@Override
	public void onClick(View v) {
		// The switch has no default case, so clicks from other views are ignored.
		switch (v.getId()){
		case R.id.tv_gender:
			onGender();
			break;
		case R.id.tv_height:
			onHeight();
			break;
		case R.id.tv_weight:
			onWeight();
			break;
		case R.id.tv_tzl:
			onTZL();
			break;
		case R.id.rl_year:
			onYear();
			break;
		case R.id.rl_month:
			onMonth();
			break;
		case R.id.rl_day:
			onDay();
			break;
		}
		
	}
	
	
	public void onGender(){
		final String[] items = { "女", "男" };
		View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
		final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
		// Item 1 in items is "男", so index 1 passed to setSeletion points at that entry.
		wv.setOffset(1);
		wv.setItems(Arrays.asList(items));
		wv.setSeletion(1);
		// Only 确定 writes the activity field and updates the label; a dismissed dialog changes
		// nothing. The other pickers here work the same way.
		
		new AlertDialog.Builder(getActivity())
		.setTitle("性别")
		.setView(outerView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Gender is stored as the chosen display string itself ("女" or "男"), not as a
				// number.
				mActivity.m_strGender = wv.getSeletedItem();
				mGender.setText(mActivity.m_strGender);
			}
		}).show();
	}
	
	private void onYear(){
		ArrayList<String> strList = new ArrayList<String>();
		// Builds 56 years, 1960 through 2015; index 27 passed below is 1960 + 27 = 1987.
		for (int i = 1960; i < 2016; i++){
			strList.add(i+"");
		}
		
		View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
		final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(strList);
		wv.setSeletion(27);
		
		new AlertDialog.Builder(getActivity())
		.setTitle("出生年份")
		.setView(outerView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every item is a digit string, so Integer.valueOf cannot fail on any entry of
				// this list.
				mActivity.m_nYear = Integer.valueOf(wv.getSeletedItem());
				mTvYear.setText(mActivity.m_nYear+"");
			}
		}).show();
	}
	
	private void onMonth(){
		ArrayList<String> strList = new ArrayList<String>();
		// Months are 1-based strings, so index 1 below is "2".
		for (int i = 1; i <= 12; i++){
			strList.add(i+"");
		}
		
		View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
		final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(strList);
		wv.setSeletion(1);
		
		new AlertDialog.Builder(getActivity())
		.setTitle("出生月份")
		.setView(outerView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.m_nMonth = Integer.valueOf(wv.getSeletedItem());
				mTvMonth.setText(mActivity.m_nMonth+"");
			}
		}).show();
	}
	
	private void onDay(){
		Calendar time = Calendar.getInstance();
		// clear() resets every field, so only year and month count; Calendar months start at 0,
		// hence m_nMonth - 1. Example: year 2000, month 2 gives MONTH 1 and a maximum of 29, while
		// year 1999 gives 28.
		time.clear();
		time.set(Calendar.YEAR, mActivity.m_nYear);
		time.set(Calendar.MONTH, mActivity.m_nMonth - 1);
		int totalDay = time.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		ArrayList<String> strList = new ArrayList<String>();
		for (int i = 1; i <= totalDay; i++){
			strList.add(i+"");
		}
		
		View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
		final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(strList);
		// Index 2 in the day list is "3".
		wv.setSeletion(2);
		
		new AlertDialog.Builder(getActivity())
		.setTitle("出生某天")
		.setView(outerView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.m_nDay = Integer.valueOf(wv.getSeletedItem());
				mTvDay.setText(mActivity.m_nDay+"");
			}
		}).show();
	}
	
	private void onHeight(){
		ArrayList<String> strList = new ArrayList<String>();
		// Heights 140 to 200 cm, 61 entries; index 35 is 140 + 35 = 175.
		for (int i = 140; i <= 200; i++){
			strList.add(i+"");
		}
		
		View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
		final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(strList);
		wv.setSeletion(35);
		
		new AlertDialog.Builder(getActivity())
		.setTitle("身高")
		.setView(outerView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.m_nHeight = Integer.valueOf(wv.getSeletedItem());
				mHeight.setText(mActivity.m_nHeight+" cm");
			}
		}).show();
	}
	
	private void onWeight(){
		ArrayList<String> strList = new ArrayList<String>();
		// Weights 40 to 150 kg, 111 entries; index 35 is 40 + 35 = 75.
		for (int i = 40; i <= 150; i++){
			strList.add(i+"");
		}
		
		View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
		final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(strList);
		wv.setSeletion(35);
		
		new AlertDialog.Builder(getActivity())
		.setTitle("体重")
		.setView(outerView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.m_nWeight = Integer.valueOf(wv.getSeletedItem());
				mWeight.setText(mActivity.m_nWeight+" kg");
			}
		}).show();
	}
	
	private void onTZL(){
		ArrayList<String> strList = new ArrayList<String>();
		// The placeholder takes index 0, so index k holds the number k; the index 1 passed below
		// is "1".
		strList.add("不知道");
		for (int i = 1; i <= 50; i++){
			strList.add(i+"");
		}
		
		View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
		final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(strList);
		wv.setSeletion(1);
		
		new AlertDialog.Builder(getActivity())
		.setTitle("体脂率")
		.setView(outerView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The placeholder is found by comparing strings and mapped to -1, the value
				// initView tests for; any other entry is a digit string parsed into the field.
				if (wv.getSeletedItem().equals("不知道")){
					mActivity.m_nTZL = -1;
					mTZL.setText("不清楚");
				}else{
					mActivity.m_nTZL = Integer.valueOf(wv.getSeletedItem());
					mTZL.setText(mActivity.m_nTZL+" %");
				}
			}
		}).show();
	}
}
