/*
 * Guide screen that pages through three inflated layouts in a ViewPager and keeps three dot
 * indicators in step with the current page, with register and login buttons that open those
 * screens. initView builds the page list first, the adapter then reads it by position, and the
 * page listener repaints the dots on each selection. mListView is the only source of pages, so its
 * size drives getCount and the order of the add calls sets the page order.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bellenor.fitness.R;
import com.bellenor.fitness.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivityEx extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "GuideActivity";
	
	private Button mbtnRegister;
	private Button mbtnLogin;
	private View guideView1;
	private View guideView2;
	private View guideView3;

	private ImageView mImageViewLeft;
	private ImageView mImageViewMidder;
	private ImageView mImageViewRight;
	ViewPager mViewPager;

	List<View> mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_ex);
		initView();
	}

	private void initView() {
		mbtnRegister = (Button) findViewById(R.id.btn_guide_register);
		mbtnLogin = (Button) findViewById(R.id.btn_guide_login);
		mbtnRegister.setOnClickListener(this);
		mbtnLogin.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp_guide_guidelist);
		// Inflated with attachToRoot false, so the pager's layout params apply but the view is not
		// yet attached; instantiateItem adds it to the container when the page is needed.
		guideView1 = getLayoutInflater().inflate(R.layout.guide_1, mViewPager, false);
		guideView2 = getLayoutInflater().inflate(R.layout.guide_2, mViewPager, false);
		guideView3 = getLayoutInflater().inflate(R.layout.guide_3, mViewPager, false);
		mListView = new ArrayList<View>();
		mListView.add(guideView1);
		mListView.add(guideView2);
		mListView.add(guideView3);
		mImageViewLeft = (ImageView) findViewById(R.id.iv_guide_dot_left);
		mImageViewMidder = (ImageView) findViewById(R.id.iv_guide_dot_midder);
		mImageViewRight = (ImageView) findViewById(R.id.iv_guide_dot_right);
		
		// onPageSelected is not called for the initial page, so the first dot is marked here by
		// hand.
		mImageViewLeft.setBackgroundResource(R.drawable.dot_selected);

		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough to match a view to its key.
				return view == object;
			}

			@Override
			public int getCount() {
				return mListView.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view object is both added and returned, which lets destroyItem cast the
				// key straight back to a View to remove it.
				container.addView(mListView.get(position), 0);
				return mListView.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The page views stay held in mListView after removal, so instantiateItem can add
				// the same view again when the page comes back into range.
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
		};

		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int curIndex) {
				Log.i(TAG, "onPageSelected curIndex=" + curIndex);
				if(0 == curIndex){
					mImageViewLeft.setBackgroundResource(R.drawable.dot_selected);
					mImageViewMidder.setBackgroundResource(R.drawable.dot_nonselected);
					mImageViewRight.setBackgroundResource(R.drawable.dot_nonselected);
				}else if(1 == curIndex){
					mImageViewMidder.setBackgroundResource(R.drawable.dot_selected);
					mImageViewLeft.setBackgroundResource(R.drawable.dot_nonselected);
					mImageViewRight.setBackgroundResource(R.drawable.dot_nonselected);
				}else if(2 == curIndex){
					mImageViewRight.setBackgroundResource(R.drawable.dot_selected);
					mImageViewLeft.setBackgroundResource(R.drawable.dot_nonselected);
					mImageViewMidder.setBackgroundResource(R.drawable.dot_nonselected);
				}
			}

			@Override
			public void onPageScrolled(int curIndex, float percent, int pix) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i(TAG, "onPageScrollStateChanged");
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_register:
			showRegister();
			break;

		case R.id.btn_guide_login:
			showLogin();
			break;
		}
	}

	private void showRegister() {
		UIUtils.openActivity(this, RegisterActivity.class);
	}

	private void showLogin() {
		UIUtils.openActivity(this, LoginActivity.class);
	}
}
