/*
 * ListView adapter for the given list of coaches, held as passed in rather than copied. Each row
 * is inflated once with a ViewHolder. Binding fills in the name, a role label chosen from the type
 * code, the monthly price, the phone and a circular avatar.
 */
package com.bellenor.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.bean.MyCoachItemBean;
import com.bellenor.fitness.constant.PlanApplication;

import java.util.ArrayList;

public class MyCoachAdapter extends BaseAdapter {
	private ArrayList<MyCoachItemBean> mCoachList;
	private Context mContext;
	public MyCoachAdapter(Context c, ArrayList<MyCoachItemBean> coachList) {
		mContext = c;
		mCoachList = coachList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never called for a row.
		return mCoachList != null ? mCoachList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when there is no list.
		return mCoachList != null ? mCoachList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_coach_list_item, parent, false);
			holder = new ViewHolder();
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_mycoach_name);
			holder.mTvType = (TextView) convertView.findViewById(R.id.tv_mycoach_type);
			holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_mycoach_price);
			holder.mTvPhone = (TextView) convertView.findViewById(R.id.tv_mycoach_phone);
			holder.mIvHeader = (ImageView) convertView.findViewById(R.id.iv_mycoach_header);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the list directly; getCount guarantees at least one item exists before a row is
		// requested.
		MyCoachItemBean myCoachItem = mCoachList.get(position);
		holder.mTvName.setText(myCoachItem.name);
		// Type 1 shows the fitness coach label, and type 3 shows the nutritionist label.
		if(myCoachItem.type==1){
			holder.mTvType.setText("健身教练");
		}else if(myCoachItem.type==3){
			holder.mTvType.setText("营养师");
		}else{
			// Any other type gets an empty label, so a recycled row never keeps the previous
			// coach's label.
			holder.mTvType.setText("");
		}
		// The price is joined to a per-month suffix in yuan; for example, 300 becomes "300元/月".
		holder.mTvPrice.setText(myCoachItem.price+"元/月");
		// The phone number is shown after a fixed label and a space.
		holder.mTvPhone.setText("手机 "+myCoachItem.phone);
		// The avatar loads asynchronously through ImageLoader with the app's circular display
		// options.
		ImageLoader.getInstance().displayImage(myCoachItem.header, holder.mIvHeader, PlanApplication.options_circle);
		return convertView;
	}

	class ViewHolder {
		public TextView mTvName;
		public TextView mTvType;
		public TextView mTvPrice;
		public TextView mTvPhone;
		public ImageView mIvHeader;
	}
	
}
