/*
 * Hosts a two-page registration flow in a NoScrollViewPager and keeps its own record of the
 * visible page, so the back icon can either close the screen or step back to the first page. The
 * public fields hold registration values (phone, code, nickname, password, avatar) on the activity
 * itself. onActivityResult takes an image picked from the album or taken with the camera and
 * passes its URI to ClipImageActivity.
 */
package com.bellenor.fitness.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bellenor.fitness.R;
import com.bellenor.fitness.adapter.RegisterPagerAdapter;
import com.bellenor.fitness.dialog.SelectImageDialog;
import com.bellenor.fitness.fragment.RegisterFragment1;
import com.bellenor.fitness.fragment.RegisterFragment2;
import com.bellenor.fitness.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Pager index as this class knows it, either 0 or 1; only setCurrentFragment changes it, and
	 * onClick reads it to decide what the back icon does.
	 */
	private int mCurFragment=0;
	private ImageView mIvLeftBack;
	public String mPhone;
	public String mVerifyCode;
	public String mNicker;
	public String mPasswd;
	public String mHeader;//头像
	private NoScrollViewPager mViewPager;
	private RegisterPagerAdapter mAdapter;
	private List<android.support.v4.app.Fragment> mFragments = new ArrayList<Fragment>();
	private RegisterFragment1 mFragment1 = new RegisterFragment1();
	private RegisterFragment2 mFragment2 = new RegisterFragment2();
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Add order fixes the page indices: mFragment1 is page 0 and mFragment2 is page 1.
		mFragments.add(mFragment1);
		mFragments.add(mFragment2);
		mIvLeftBack = (ImageView) findViewById(R.id.iv_register_left);
		mViewPager = (NoScrollViewPager) findViewById(R.id.vp_register_viewpager);
		mAdapter = new RegisterPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapter);
		setCurrentFragment(0);
		mIvLeftBack.setOnClickListener(this);
	}
	/**
	 * Updates the stored index and the pager together; moving the pager any other way would leave
	 * mCurFragment stale, and the back icon would act on the wrong page.
	 */
	public void setCurrentFragment(int i) {
		mCurFragment = i;
		mViewPager.setCurrentItem(i);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_register_left:
			// Page 0 closes the activity, page 1 goes back to page 0, and any other value does
			// nothing.
			if(mCurFragment==0){
				finish();
			}else if (mCurFragment ==1){
				setCurrentFragment(0);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The album branch does not check resultCode; it returns only when data is null, and
		// otherwise forwards the picked URI.
		if (requestCode == SelectImageDialog.PHOTO_ALBUM) {
			// picking was cancelled, nothing to clip
			if (data == null) {
				return;
			}
			Uri imageUri = data.getData();
			Intent intent = new Intent();
			intent.setData(imageUri);
			intent.setClass(RegisterActivity.this, ClipImageActivity.class);
			startActivity(intent);		
		} else if (requestCode == SelectImageDialog.PHOTO_TAKEPHOTO && resultCode == RESULT_OK) {// 打开摄像头
			Intent intent = new Intent();
			intent.setData(SelectImageDialog.mImageUri);
			intent.setClass(RegisterActivity.this, ClipImageActivity.class);
			startActivity(intent);
		}
	}
}
