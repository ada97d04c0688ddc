/*
 * Hosts the two main pages, plan and my, as fragments in a ViewPager, with two image buttons
 * acting as the tab bar. Tab taps move the pager. Every page change, from a tap or a swipe, goes
 * through onPageSelected to setTab, which repaints both icons. setTab(0) at the end of onCreate
 * paints the starting state, since no page-selected event fires for the first page.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bellenor.fitness.R;
import com.bellenor.fitness.adapter.RegisterPagerAdapter;
import com.bellenor.fitness.fragment.MyFragment;
import com.bellenor.fitness.fragment.MyPlanFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：计划、我的 两个标签页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private ImageView mIvTabPlan, mIvTabMy;
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mViewPager = (ViewPager) findViewById(R.id.vp_main_tablist);
		mIvTabPlan = (ImageView) findViewById(R.id.iv_tab_plan);
		mIvTabMy = (ImageView) findViewById(R.id.iv_tab_my);
		// The order here fixes the page indices used by setTab and onClick: 0 is the plan page and
		// 1 the my page.
		mFragments.add(new MyPlanFragment());
		mFragments.add(new MyFragment());
		mViewPager.setAdapter(new RegisterPagerAdapter(getSupportFragmentManager(), mFragments));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}
		});
		mIvTabPlan.setOnClickListener(this);
		mIvTabMy.setOnClickListener(this);
		setTab(0);
	}

	/**
	 * Highlights the icon that matches position and greys the other one. Any position other than 0
	 * or 1 greys both.
	 */
	private void setTab(int position) {
		mIvTabPlan.setImageResource(position == 0 ? R.drawable.plan_tab_blue : R.drawable.plan_tab_grey);
		mIvTabMy.setImageResource(position == 1 ? R.drawable.my_tab_blue : R.drawable.my_tab_grey);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tab_plan:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.iv_tab_my:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
