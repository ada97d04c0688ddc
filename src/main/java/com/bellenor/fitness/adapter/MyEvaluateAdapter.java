/*
 * Binds a list of EvaluateItemBean records to list rows, each showing a sequence label built from
 * its position and the record's formatted time. getView inflates a row only when no recycled view
 * is supplied, stores a ViewHolder in the view's tag, and reuses it on later binds so lookups
 * happen once per row.
 */
package com.bellenor.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellenor.fitness.R;
import com.bellenor.fitness.bean.EvaluateItemBean;
import com.bellenor.fitness.utils.DateUtils;

import java.util.ArrayList;

public class MyEvaluateAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Held by reference from the caller; a null list makes getCount report 0 rows.
	 */
	private ArrayList<EvaluateItemBean> mEvaluateList;

	public MyEvaluateAdapter(Context context, ArrayList<EvaluateItemBean> evaluateList){
		this.mContext = context;
		this.mEvaluateList = evaluateList;
	}
	@Override
	public int getCount() {
		return mEvaluateList != null ? mEvaluateList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mEvaluateList != null ? mEvaluateList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_evaluate_item, parent,false);
			holder = new ViewHolder();
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_myevaluate_item);
			holder.tvId = (TextView) convertView.findViewById(R.id.tv_myevaluate_id);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_myevaluate_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		EvaluateItemBean evaluateItem = mEvaluateList.get(position);
		// Numbering is 1-based: position 0 shows "第1次测试", position 4 shows "第5次测试".
		holder.tvId.setText("第" + (position + 1) + "次测试");
		// The stored time goes through DateUtils.timeToString, which decides the displayed format.
		String strDate = DateUtils.timeToString(evaluateItem.time);
		holder.tvTime.setText(strDate);
		return convertView;
	}

	class ViewHolder {
		public TextView tvId;
		public TextView tvTime;
		public RelativeLayout rlItem;
	}

}
