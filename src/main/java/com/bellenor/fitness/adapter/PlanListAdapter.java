/*
 * Shows the plan_list of a PlanBasicBean with three row kinds derived from each item's status
 * minus one: a payed row with a greeting and start-evaluation button (type 0), an evaluate row
 * with only a header image (type 1), and a course row with cover, overlay, header and a day
 * counter (type 2). getView takes the holder for the current type from the recycled view's tag or
 * inflates a new layout, then binds the item. The adapter itself is the click listener for the
 * start-evaluation button, showing a toast and opening BodyEvaluateActivity. BlurImageListener is
 * an ImageLoader callback that sets a loaded, blurred bitmap as a view's background once that view
 * has a size.
 */
package com.bellenor.fitness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelia.fastblur.Fast2Blur;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.BodyEvaluateActivity;
import com.bellenor.fitness.bean.PlanBasicBean;
import com.bellenor.fitness.bean.PlanBasicListItemBean;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.TimeUtils;
import com.bellenor.fitness.utils.UIUtils;

import java.text.ParseException;
import java.util.ArrayList;

public class PlanListAdapter extends BaseAdapter implements View.OnClickListener {
	
	private Context mContext;
	private PlanBasicBean mBean;
	private ArrayList<PlanBasicListItemBean> mPlanList;
	
	public PlanListAdapter(Context context, PlanBasicBean basicBean) {
		this.mContext = context;
		this.mBean = basicBean;
		// The list is read from the bean once here, so the bean must be non-null at construction.
		this.mPlanList = mBean.plan_list;
	}

	@Override
	public int getCount() {
		return mPlanList != null ? mPlanList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPlanList != null ? mPlanList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Status values 1 to 3 map to types 0 to 2, e.g. status 3 becomes type 2 (course row).
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A null list or null item falls back to type 0, the payed layout.
		return mPlanList!=null && mPlanList.get(position)!=null?mPlanList.get(position).status-1:0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder matching the current type is assigned below; the other two stay null and
		// are never touched.
		ViewHolderPayed payedHolder = null;
		ViewHolderCourseAlready courseAlreadyHolder = null;
		ViewHolderEvaluate evaluateHolder = null;
		int status = getItemViewType(position);
		
		// A recycled view always belongs to the same view type, so the tag cast matches the
		// status.
		if(convertView != null){
			
			if(status == 0){
				payedHolder = (ViewHolderPayed)convertView.getTag();
			}else if(status == 1){
				evaluateHolder = (ViewHolderEvaluate)convertView.getTag();
			}else if(status == 2){
				courseAlreadyHolder = (ViewHolderCourseAlready)convertView.getTag();
			}
		}else{
			
			if(status == 0){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.plan_list_item_payed, parent, false);
				payedHolder = new ViewHolderPayed();
				payedHolder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
				payedHolder.tvTips = (TextView) convertView.findViewById(R.id.tv_tips);
				payedHolder.tvEvaluate = (TextView) convertView.findViewById(R.id.tv_start_evaluate);
				convertView.setTag(payedHolder);
				
			}else if(status == 1){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.plan_list_item_evaluate, parent, false);
				evaluateHolder = new ViewHolderEvaluate();
				evaluateHolder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
				evaluateHolder.tvTips = (TextView) convertView.findViewById(R.id.tv_tips);
				convertView.setTag(evaluateHolder);
				
			}else if(status == 2){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.plan_list_item_course_already, parent, false);
				courseAlreadyHolder = new ViewHolderCourseAlready();
				courseAlreadyHolder.ivCoverimg = (ImageView) convertView.findViewById(R.id.iv_plan_list_item_coverimg);
				courseAlreadyHolder.ivMengban = (ImageView) convertView.findViewById(R.id.iv_mengban);
				courseAlreadyHolder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
				courseAlreadyHolder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
				convertView.setTag(courseAlreadyHolder);
			}
		}
		
		PlanBasicListItemBean planItem = mPlanList.get(position);
		if(status == 0){
			ImageLoader.getInstance().displayImage(planItem.header, payedHolder.ivHeader, PlanApplication.options_circle);
			// The user name is read from PlanSharedPref on every bind, so a changed name shows on
			// the next refresh.
			String tips = "Hi," + PlanSharedPref.getInstance(mContext).readString("name") +"，请认真填写\n我们将依据测试\n为你制定 私人计划";
			payedHolder.tvTips.setText(tips);
			// Every payed row shares this adapter as listener; onClick tells buttons apart only by
			// view id.
			payedHolder.tvEvaluate.setOnClickListener(this);
			
		}else if(status == 1){
			ImageLoader.getInstance().displayImage(planItem.header, evaluateHolder.ivHeader, PlanApplication.options_circle);
			
			
		}else if(status == 2){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) courseAlreadyHolder.ivCoverimg.getLayoutParams();
			layoutParams.width = PlanApplication.screenWidth;
			// Cover height is 450/800 of screen width, e.g. 720 gives 405.
			layoutParams.height = PlanApplication.screenWidth * 450 / 800;
			ImageLoader.getInstance().displayImage(planItem.coverimg, courseAlreadyHolder.ivCoverimg, PlanApplication.options_normal_h);
			
			layoutParams = (RelativeLayout.LayoutParams) courseAlreadyHolder.ivMengban.getLayoutParams();
			layoutParams.width = PlanApplication.screenWidth;
			// 9/16 equals 450/800 and integer division floors the same product, so the overlay
			// always gets the same height as the cover, e.g. 405 for width 720.
			layoutParams.height = PlanApplication.screenWidth * 9 / 16;
			courseAlreadyHolder.ivMengban.setBackgroundResource(R.color.mengban20);
			
			ImageLoader.getInstance().displayImage(planItem.header, courseAlreadyHolder.ivHeader, PlanApplication.options_circle);
			
			try {
				// begin_time and end_time are in seconds, so dividing by 86400 gives whole days,
				// e.g. a difference of 2592000 gives 30.
				long totalDays = (planItem.end_time - planItem.begin_time)/(60 * 60 * 24);
				// begin_time is scaled to milliseconds to match the current time, and adding 1
				// makes the day 1-based, e.g. a difference of 4 days shows "5/30".
				long whichDays = 1+ TimeUtils.TimeDiffDay(((long)planItem.begin_time) * 1000, TimeUtils.getCurrentTimeInLong());
				courseAlreadyHolder.tvDay.setText(whichDays+"/"+totalDays);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
	
	class ViewHolderCourseAlready{
		public ImageView ivCoverimg;
		public ImageView ivMengban;
		public ImageView ivHeader;
		public TextView tvDay;
	}
	
	class ViewHolderEvaluate {
		public ImageView ivHeader;
		public TextView tvTips;
	}
	
	class ViewHolderPayed {
		public ImageView ivHeader;
		public TextView tvTips;
		public TextView tvEvaluate;
	}

	@Override
	public void onClick(View v) {
		
		// Only the start-evaluation button is handled; clicks from any other id do nothing.
		switch(v.getId()){
		
		case R.id.tv_start_evaluate:
			//开始体能测试
			Toast.makeText(mContext, "开始体能测试", Toast.LENGTH_SHORT).show();
			UIUtils.openActivity(mContext, BodyEvaluateActivity.class);
			
			break;
		}
	}
	
	private class BlurImageListener implements ImageLoadingListener{

		private View itemView;
		private int position;

		public BlurImageListener(View itemView, int position) {
			this.itemView = itemView;
			this.position = position;
		}

		@Override
		public void onLoadingCancelled(String uri, View view) {
		}

		@Override
		public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
			// The listener's own itemView, not the loader's target view, receives the background.
			if(bitmap!=null){
				int imgWidth = itemView.getWidth();
				int imgHeight = itemView.getHeight();
				// A view not yet laid out reports width or height 0; the bitmap is then left
				// unused.
				if(imgHeight == 0 || imgWidth == 0  || bitmap==null){
					return;
				}
				// Fast2Blur.buildNormal is called on the bitmap with argument 10 before the bitmap
				// is wrapped and set as itemView's background.
				Fast2Blur.buildNormal(bitmap, 10);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				itemView.setBackgroundDrawable(bd);
			}
		}

		@Override
		public void onLoadingFailed(String uri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String uri, View view) {
		}
		
	}

}
