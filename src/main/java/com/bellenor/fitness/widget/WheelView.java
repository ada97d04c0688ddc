/*
 * A ScrollView around a vertical LinearLayout of rows: mOffset blank rows, then one row per item,
 * then mOffset blank rows again. Scrolling to index * mItemHeight puts that item in the middle
 * row. After the finger lifts, mScrollerTask checks every 50 ms until scrolling stops. It then
 * snaps to the nearest row, stores mSelectedIndex, highlights it and tells the listener.
 */
package com.bellenor.fitness.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：offset 个空行在上下，中间一行为选中项
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int COLOR_SELECTED = Color.parseColor("#0288ce");
	private static final int COLOR_NORMAL = Color.parseColor("#bbbbbb");

	private LinearLayout mViews;
	private List<String> mItems = new ArrayList<String>();
	/**
	 * Read by setItems to add the blank rows, and by onMeasure for the height, so set it before
	 * setItems; a later change does not rebuild the rows.
	 */
	private int mOffset = 1;
	private int mSelectedIndex = 0;	// 从 0 起，不含空行
	/**
	 * Measured once, from the first row created; every row has the same text size, padding and
	 * single line, so all share it. Stays 0 until setItems has made a row.
	 */
	private int mItemHeight = 0;
	private int mInitialY;
	private OnWheelViewListener mListener;

	private Runnable mScrollerTask = new Runnable() {
		@Override
		public void run() {
			// Still moving since the last check: record the new position and check again in 50 ms.
			int newY = getScrollY();
			if (mInitialY != newY) {
				mInitialY = newY;
				postDelayed(mScrollerTask, 50);
				return;
			}
			if (mItemHeight > 0) {
				// Rounds to the nearest row: with mItemHeight 100, y 149 gives (149 + 50) / 100 =
				// 1 and y 150 gives 2.
				int index = (newY + mItemHeight / 2) / mItemHeight;
				// Clamped to the items. With no items, min gives -1 and max raises it to 0.
				mSelectedIndex = Math.max(0, Math.min(index, mItems.size() - 1));
				smoothScrollTo(0, mSelectedIndex * mItemHeight);
			}
			refreshItemView(mSelectedIndex);
			// The size check stops get on an empty list, where mSelectedIndex is 0.
			if (mListener != null && mSelectedIndex < mItems.size()) {
				mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		mViews = new LinearLayout(context);
		mViews.setOrientation(LinearLayout.VERTICAL);
		addView(mViews);
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void setItems(List<String> list) {
		// Copied, so later changes to the caller's list do not change the rows.
		mItems = new ArrayList<String>(list);
		mViews.removeAllViews();
		for (int i = 0; i < mOffset; i++) {
			mViews.addView(createView(""));
		}
		for (String item : mItems) {
			mViews.addView(createView(item));
		}
		for (int i = 0; i < mOffset; i++) {
			mViews.addView(createView(""));
		}
		// Highlights the current selection in the new rows.
		refreshItemView(mSelectedIndex);
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		// Measured unconstrained, so the height is one line of text plus 15dp top and bottom
		// padding.
		if (mItemHeight == 0) {
			tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = tv.getMeasuredHeight();
		}
		return tv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 只显示 offset*2+1 行
		if (mItemHeight > 0) {
			// Exactly offset * 2 + 1 rows: offset 1 with 100 px rows gives 300 px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// After each layout change, puts mSelectedIndex back in the middle row.
			scrollTo(0, mSelectedIndex * mItemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mItemHeight > 0) {
			// Highlights the row nearest the middle while scrolling; mSelectedIndex itself only
			// changes when the scroll settles.
			refreshItemView((t + mItemHeight / 2) / mItemHeight);
		}
	}

	/** 高亮第 index 项（不含空行） */
	private void refreshItemView(int index) {
		// Child positions include the leading blank rows: with mOffset 2, item 0 is child 2.
		for (int i = 0; i < mViews.getChildCount(); i++) {
			((TextView) mViews.getChildAt(i)).setTextColor(i == index + mOffset ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/**
	 * The scroll is posted, so it runs after pending layout has created the rows.
	 */
	public void setSeletion(int position) {
		mSelectedIndex = position;
		refreshItemView(position);
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, mSelectedIndex * mItemHeight);
			}
		});
	}

	public String getSeletedItem() {
		return mItems.get(mSelectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	@Override
	public void fling(int velocityY) {
		// A throw travels with a third of its speed.
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Snapping starts only when the finger lifts; a fling may keep moving, which is why the
		// task polls until the position holds.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			mInitialY = getScrollY();
			postDelayed(mScrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}
}
