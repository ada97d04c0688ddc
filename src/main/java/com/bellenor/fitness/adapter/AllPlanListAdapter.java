/*
 * ListView adapter for the plan list of an AllPlanBean. It takes the list reference once, in the
 * constructor. Each row is inflated once and its views are cached in a ViewHolder tag. Binding
 * depends on the item's type: type 0 shows the free-plan panel under a short banner, and type 1
 * shows the overlay panel under a taller cover. The image height is scaled from
 * PlanApplication.screenWidth.
 */
package com.bellenor.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.bean.AllPlanBean;
import com.bellenor.fitness.bean.AllPlanListItem;
import com.bellenor.fitness.constant.PlanApplication;

import java.util.ArrayList;

public class AllPlanListAdapter extends BaseAdapter{

	private AllPlanBean mBean;
	private Context mContext;
	private ArrayList<AllPlanListItem> mPlanList;
	public AllPlanListAdapter(Context c, AllPlanBean b){
		mContext = c;
		mBean = b;
		// Only this reference is kept; if the bean's plan_list is later replaced with another
		// list, the adapter keeps showing the old one.
		mPlanList = mBean.plan_list;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return mPlanList!=null?mPlanList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when there is no list.
		return mPlanList!=null?mPlanList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.all_plan_list_item, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.tvPlanName = (TextView)convertView.findViewById(R.id.tv_plan_list_title);
			viewHolder.ivCoverimg = (ImageView)convertView.findViewById(R.id.iv_plan_list_item_coverimg);
			viewHolder.tvPeopleNumber = (TextView)convertView.findViewById(R.id.tv_plan_list_peoplenumber);
			viewHolder.rlMengban = (RelativeLayout)convertView.findViewById(R.id.rl_mengban);
			viewHolder.rlFreePlan = (RelativeLayout)convertView.findViewById(R.id.rl_free_plan);
			viewHolder.tvFreePlanName = (TextView)convertView.findViewById(R.id.tv_freeplan_title);
			viewHolder.tvFreePeopleNumber = (TextView)convertView.findViewById(R.id.tv_freeplan_peoplenumber);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Reads mPlanList directly, without a null check; getCount returns 0 for a null list, so
		// no row is requested then.
		AllPlanListItem planItem = mPlanList.get(position);
		
		// Only types 0 and 1 are bound; with any other type, a recycled row keeps the visibility,
		// text and image from its previous item.
		if(planItem.type==0){
			viewHolder.rlMengban.setVisibility(View.INVISIBLE);
			viewHolder.rlFreePlan.setVisibility(View.VISIBLE);
			// The cast assumes the cover image sits in a RelativeLayout; the params object is
			// changed in place instead of being set again.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.ivCoverimg.getLayoutParams();
			layoutParams.width = PlanApplication.screenWidth;
			// The banner is 225/800 of the screen width, using integer math; with a 1080 px
			// screen, 1080*225 = 243000, and 243000/800 = 303 px after truncation.
			layoutParams.height = PlanApplication.screenWidth*225/800;
			ImageLoader.getInstance().displayImage(planItem.coverimg, viewHolder.ivCoverimg, PlanApplication.options_normal_h);
			viewHolder.tvFreePlanName.setText(planItem.title);
			viewHolder.tvFreePeopleNumber.setText("参与人数"+planItem.peoplenumber);
			// The participant count is set but hidden, so a later change only needs the visibility
			// switched.
			viewHolder.tvFreePeopleNumber.setVisibility(View.INVISIBLE);//先不显示
		}
		if(planItem.type==1){
			viewHolder.rlMengban.setVisibility(View.VISIBLE);
			viewHolder.rlFreePlan.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.ivCoverimg.getLayoutParams();
			layoutParams.width = PlanApplication.screenWidth;
			// The paid cover is twice as tall: 1080*450/800 = 607 px, truncated from 607.5.
			layoutParams.height = PlanApplication.screenWidth*450/800;
			ImageLoader.getInstance().displayImage(planItem.coverimg, viewHolder.ivCoverimg, PlanApplication.options_normal_h);
			viewHolder.tvPlanName.setText(planItem.title);
			viewHolder.tvPeopleNumber.setText("购买人数"+planItem.peoplenumber);
			viewHolder.tvPeopleNumber.setVisibility(View.INVISIBLE); //先不显示
		}
		
		return convertView;
	}
	/**
	 * Caches one row's views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		public ImageView ivCoverimg;
		public TextView tvPlanName;
		public TextView tvPeopleNumber;
		public TextView tvFreePlanName;
		public TextView tvFreePeopleNumber;
		public RelativeLayout rlFreePlan;
		public RelativeLayout rlMengban;
	}

}
