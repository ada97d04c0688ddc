/*
 * Lists the comments in a CoachBean. The comment author's avatar is loaded as a circle, and the
 * comment time is formatted from seconds. A delete link shows only on comments whose userid equals
 * the uid stored in preferences. Tapping it posts the saved xtoken and the comment id to the
 * server. On success the comment is removed from the shared list and the view refreshes. On a
 * transport failure or a server error a toast is shown.
 */
package com.bellenor.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.bean.CoachBean;
import com.bellenor.fitness.bean.CommentBean;
import com.bellenor.fitness.bean.DeleteCommentBean;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.TimeUtils;

import java.util.ArrayList;

public class CoachAdapter extends BaseAdapter {
	PlanHttpRestClient client = PlanHttpRestClient.getInstance();
	ArrayList<CommentBean> mList;
	Context mContext;
	CoachBean mCoachBean;
	public CoachAdapter(Context c, CoachBean cb) {
		mContext = c;
		mCoachBean = cb;
		// mList is the bean's own comment_list object, so a delete also removes the comment from
		// the CoachBean.
		mList = mCoachBean.comment_list;
	}
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.comment_list_item, parent, false);
			holder = new ViewHolder();
			holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.mIvHeader = (ImageView) convertView.findViewById(R.id.iv_comment_header);
			holder.mTvNicker = (TextView) convertView.findViewById(R.id.tv_comment_nicker);
			holder.mTvDelete = (TextView) convertView.findViewById(R.id.tv_comment_delete);
			holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// No null check is needed here, because getCount returns 0 when the list is null.
		final CommentBean bean = mList.get(position);
		ImageLoader.getInstance().displayImage(bean.header, holder.mIvHeader, PlanApplication.options_circle);
		holder.mTvContent.setText(bean.content);
		holder.mTvNicker.setText(bean.nicker);
		// bean.time is in seconds. Multiplying by 1000L does the math in long, because a value
		// like 1500000000 * 1000 would overflow an int.
		holder.mTvDate.setText(TimeUtils.getTime(bean.time*1000L));
		// The current user's uid is read from preferences for every row that is bound.
		int myUid = PlanSharedPref.getInstance(mContext).readInt("uid");
		// For the author's own comment, a new listener is bound to this row's bean, so a recycled
		// view never deletes the comment that was there before.
		if(myUid==bean.userid){
			holder.mTvDelete.setVisibility(View.VISIBLE);
			holder.mTvDelete.setOnClickListener(new BtnOnClickListener(mContext, bean));
		}else{
			// For other users' comments the link is made invisible, not removed, so the row layout
			// keeps its spacing.
			holder.mTvDelete.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView mIvHeader;
		public TextView mTvContent;
		public TextView mTvNicker;
		public TextView mTvDelete;
		public TextView mTvDate;
	}
	
	/**
	 * A non-static inner class, so the callback can use the adapter's client, mList and
	 * notifyDataSetChanged.
	 */
	class BtnOnClickListener implements View.OnClickListener{
		private Context mContext;
		private CommentBean mBean;
		public BtnOnClickListener(Context c, CommentBean bean) {
			mContext=c;
			mBean=bean;
		}
		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			params.put("xtoken", PlanSharedPref.getInstance(mContext).readString("xtoken"));
			// The server gets the comment's id and the token saved at login; the token identifies
			// the requester.
			params.put("id", mBean.id);
			params.setUseJsonStreamer(true);
			
			client.post(mContext, "https://203.0.113.10/bellenor/index.php/home/Comment/deleteComment", params, new PlanJsonResponseHandler<DeleteCommentBean>(DeleteCommentBean.class) {

				@Override
				public void success(int code, DeleteCommentBean t,String result) {
					// remove(Object) drops the first element equal to mBean. notifyDataSetChanged
					// then redraws the list, so getCount shrinks by one.
					mList.remove(mBean);
					notifyDataSetChanged();
				}

				@Override
				public void failure(int code, Throwable e) {
					// The toast asks the user to check the network connection; the list is left
					// unchanged.
					Toast.makeText(mContext, "删除失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void error(int code, int errno, String errmsg, String usermsg) {
					// Shows the server's user-facing message as it arrives.
					Toast.makeText(mContext, usermsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
	
}
