/*
 * Fifth step of the body evaluation and the second photo step: same flow as the fourth step but
 * for two other rows, using type codes 4 and 5. A row tap stores the code on the host activity,
 * shows a dark overlay and opens the bottom image popup. An EventUserBodyTest with type 4 or 5
 * then stores the path on the activity, closes the popup and shows the picture. The name under the
 * avatar is read from the "name" preference rather than "nicker".
 */
package com.bellenor.fitness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.BodyEvaluateActivity;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.dialog.SelectImageDialog;
import com.bellenor.fitness.eventbus.EventUserBodyTest;
import com.bellenor.fitness.utils.PlanSharedPref;

import de.greenrobot.event.EventBus;

/**
 * 身体测评 5   拍照
 *
 */
public class EvaluateFragment5 extends Fragment implements View.OnClickListener
{
    private BodyEvaluateActivity mActivity;

    private View mRootView;

    private ImageView mIvHeader;
    private ImageView mIvBM,mIvTQ;
    private TextView mTvNicker;
    private LinearLayout mLlBM,mLlTQ;
    /**
     * Created anew in each initView and shared by both rows; its dismiss listener clears the
     * overlay.
     */
    private SelectImageDialog mSelectDialog;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate( R.layout.fragment_evaluate5, container, false);
        // Bus registration lasts exactly as long as the view; onDestroyView undoes it.
        EventBus.getDefault().register( this );
        initView(view);
        return view;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister( this );
    }

    private void initView(View view)
    {
        // The cast requires a BodyEvaluateActivity host.
        mActivity = (BodyEvaluateActivity)getActivity();
        mSelectDialog = new SelectImageDialog(mActivity);
        mIvHeader = (ImageView)view.findViewById(R.id.iv_header);
        mTvNicker = (TextView)view.findViewById( R.id.tv_nicker);
        mLlBM = (LinearLayout)view.findViewById(R.id.ll_bm);
        mLlTQ = (LinearLayout)view.findViewById(R.id.ll_tq);
        mIvBM = (ImageView)view.findViewById( R.id.iv_bm);
        mIvTQ = (ImageView)view.findViewById( R.id.iv_tq);
        mRootView = view.findViewById(R.id.v_mengban);

        mLlBM.setOnClickListener(this);
        mLlTQ.setOnClickListener(this);
        mSelectDialog.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            public void onDismiss()
            {
                mRootView.setVisibility( View.INVISIBLE );
            }
        });

        String strHeader = PlanSharedPref.getInstance(mActivity).readString("header");
        String strName = PlanSharedPref.getInstance(mActivity).readString("name");
        ImageLoader.getInstance().displayImage(strHeader, mIvHeader, PlanApplication.options_circle);
        mTvNicker.setText(strName);
    }

    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.ll_bm:
                // Code 4 must match the nType == 4 branch below; the activity keeps only the last
                // code written, so it reflects the row most recently tapped in either photo step.
                mActivity.type = 4;
                mRootView.setBackgroundResource( R.color.mengban40 );
                mRootView.setVisibility( View.VISIBLE );
                // Popup anchored at the bottom of the window's decor view, 8 px up.
                mSelectDialog.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 8 );
                break;
            case R.id.ll_tq:
                mActivity.type = 5;
                mRootView.setBackgroundResource( R.color.mengban40 );
                mRootView.setVisibility( View.VISIBLE );
                mSelectDialog.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 8 );
                break;
        }
    }

    //在主线程执行
    public void onEventMainThread(EventUserBodyTest event)
    {
        // Events typed 2 or 3 belong to the fourth step and fall through both branches here.
        int nType = event.getType();
        String strPath = event.getPath();

        if( nType == 4 )
        {
            mActivity.m_strBMPath = strPath;
            mSelectDialog.dismiss();
            ImageLoader.getInstance().displayImage("file://" + strPath, mIvBM);
        }
        else if( nType == 5 )
        {
            mActivity.m_strTQPath = strPath;
            mSelectDialog.dismiss();
            ImageLoader.getInstance().displayImage("file://" + strPath, mIvTQ);
        }
    }
}
