/*
 * Feeds a plan detail list with four row kinds, chosen by each item's itemType: coach card (0),
 * title (1), intro with icon (2) and head with cover image (3). getView first inflates the layout
 * and matching holder for that type when no recycled view is given, then a second switch binds the
 * PlanDetailListItem fields into the holder taken from the tag. Images load through ImageLoader
 * with display options held in PlanApplication. Coach rows get a click listener that opens
 * CoachActivity with the coach id, this adapter's plan id and the coach name in a Bundle.
 */
package com.bellenor.fitness.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.CoachActivity;
import com.bellenor.fitness.bean.PlanDetailListItem;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.utils.UIUtils;

import java.util.ArrayList;

public class PlanDetailAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<PlanDetailListItem> mPlanList;
	/**
	 * Plan id passed unchanged to every coach click listener under the key "pid".
	 */
	private int mPid;
	
	public PlanDetailAdapter(Context context, ArrayList<PlanDetailListItem> planList, int pid){
		this.mContext = context;
		this.mPlanList = planList;
		this.mPid = pid;
	}

	@Override
	public int getCount() {
		return mPlanList!=null?mPlanList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPlanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView uses getItemViewType as an index into recycler arrays sized by this count, so
		// every itemType must lie in 0 to 3.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The row kind comes straight from the item's itemType field.
		return mPlanList.get(position).itemType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int status = getItemViewType(position);
		
		// ListView only hands back a convertView created for the same view type, so the holder
		// cast in the binding switch matches the layout inflated here.
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			switch(status){
			case 0:
				convertView = inflater.inflate(R.layout.plan_detail_coach_info, parent, false);
				ViewHolderCoach holderCoach = new ViewHolderCoach();
				holderCoach.mRlRoot = (RelativeLayout) convertView.findViewById(R.id.iv_coach_root);
				holderCoach.mIvHeader = (ImageView) convertView.findViewById(R.id.iv_coach_header);
				holderCoach.mTvName = (TextView) convertView.findViewById(R.id.tv_coach_name);
				holderCoach.mTvType = (TextView) convertView.findViewById(R.id.tv_coach_type);
				holderCoach.mTvDuration = (TextView) convertView.findViewById(R.id.tv_coach_duration);
				holderCoach.mTvPrice = (TextView) convertView.findViewById(R.id.tv_coach_price);
				convertView.setTag(holderCoach);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.plan_detail_title_info, parent, false);
				ViewHolderTitle holderTitle = new ViewHolderTitle();
				holderTitle.mTvTitle = (TextView) convertView.findViewById(R.id.tv_plan_title);
				convertView.setTag(holderTitle);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.plan_detail_intro_info, parent, false);
				ViewHolderIntro holderIntro = new ViewHolderIntro();
				holderIntro.mIvIntroIcon = (ImageView) convertView.findViewById(R.id.iv_intro_icon);
				holderIntro.mTvIntroTitle = (TextView) convertView.findViewById(R.id.tv_intro_title);
				holderIntro.mTvIntroContent = (TextView) convertView.findViewById(R.id.tv_intro_content);		
				convertView.setTag(holderIntro);
				
				break;
			case 3:
				convertView = inflater.inflate(R.layout.plan_detail_listitem_head, parent, false);
				ViewHolderHead holder = new ViewHolderHead();
				holder.mIvPlanCoverimg = (ImageView) convertView.findViewById(R.id.iv_plan_coverimg);
				holder.mTvPlanTitle = (TextView) convertView.findViewById(R.id.tv_plan_title);
				holder.mTvPlanPeopleNumber = (TextView) convertView.findViewById(R.id.tv_plan_peoplenumber);
				convertView.setTag(holder);
				break;
			}
			
		}
		
		PlanDetailListItem item = mPlanList.get(position);
		// Runs for fresh and recycled rows alike, so every field shown by a row is reset from the
		// current item.
		switch(status){
		case 0:
			ViewHolderCoach holderCoach = (ViewHolderCoach) convertView.getTag();
			ImageLoader.getInstance().displayImage(item.coach.header, holderCoach.mIvHeader, PlanApplication.options_circle);
			holderCoach.mTvName.setText(item.coach.name);
			// Type 1 shows one label; any other value shows the second label.
			holderCoach.mTvType.setText(item.coach.type==1?"健身教练":"营养师");
			holderCoach.mTvDuration.setText("执教"+item.coach.duration+"年");
			// Appending "" turns the number into text; passing an int to setText would be taken as
			// a string resource id.
			holderCoach.mTvPrice.setText(item.coach.price+"");
			// A new listener is attached on every bind so a recycled coach row opens the coach of
			// its current item, not the one it was first built for.
			holderCoach.mRlRoot.setOnClickListener(new CoachOnClickLister(item.coach.coachid,mPid,item.coach.name));
			break;
		case 1:
			ViewHolderTitle holderTitle = (ViewHolderTitle) convertView.getTag();
			holderTitle.mTvTitle.setText(item.title);
			break;
		case 2:
			ViewHolderIntro holderIntro = (ViewHolderIntro) convertView.getTag();
			ImageLoader.getInstance().displayImage(item.intro.icon, holderIntro.mIvIntroIcon, PlanApplication.options_normal_h);
			holderIntro.mTvIntroTitle.setText(item.intro.title);
			holderIntro.mTvIntroContent.setText(item.intro.intro);
			break;
		case 3:
			ViewHolderHead holder = (ViewHolderHead) convertView.getTag();
			ImageLoader.getInstance().displayImage(item.coverimg, holder.mIvPlanCoverimg, PlanApplication.options_normal_h);
			//设置图片获取后图片的大小
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mIvPlanCoverimg.getLayoutParams();
			// Cover keeps an 800:450 ratio at screen width, e.g. width 1080 gives height 1080 *
			// 450 / 800 = 607 after integer division.
			params.width = PlanApplication.screenWidth;
			params.height = PlanApplication.screenWidth * 450 / 800;
			holder.mTvPlanTitle.setText("选教练");
			// INVISIBLE hides the count but keeps its space in the layout, unlike GONE.
			holder.mTvPlanPeopleNumber.setVisibility(View.INVISIBLE);
			break;
		
		}
		
		return convertView;
	}
	
	class ViewHolderHead {
		public ImageView mIvPlanCoverimg;
		public TextView mTvPlanTitle;
		public TextView mTvPlanPeopleNumber;
	}
	
	class ViewHolderTitle {
		public TextView mTvTitle;
	}

	class ViewHolderIntro {
		public ImageView mIvIntroIcon;
		public TextView mTvIntroTitle;
		public TextView mTvIntroContent;
	}
	
	class ViewHolderCoach {
		public ImageView mIvHeader;
		public TextView mTvName;
		public TextView mTvType;
		public TextView mTvDuration;
		public TextView mTvPrice;
		public RelativeLayout mRlRoot;
	}
	
	/**
	 * Captures the coach id, plan id and name at bind time, so clicks use the values of the item
	 * bound when the listener was created.
	 */
	class CoachOnClickLister implements View.OnClickListener {

		private int mCoachId;
		private int mPid;
		private String mCoachName;

		public CoachOnClickLister(int coachid, int pid, String coachname) {
			this.mCoachId = coachid;
			this.mPid = pid;
			this.mCoachName = coachname;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putInt("coachid", mCoachId);
			bundle.putInt("pid", mPid);
			bundle.putString("coachname", mCoachName);
			// Uses the outer adapter's mContext, which this inner class can reach because it is
			// not static.
			UIUtils.openActivity(mContext, CoachActivity.class, bundle);
		}
	}

}
