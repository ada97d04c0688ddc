/*
 * Fourth step of the body evaluation: lets the user attach two photos, one per row, through a
 * bottom popup (SelectImageDialog) and shows each chosen image in its row. A row tap writes a type
 * code (2 or 3) to the host activity, darkens the screen with an overlay view and opens the popup.
 * The chosen image path arrives later as an EventUserBodyTest on the EventBus. Events typed 2 or 3
 * store the path on the activity, close the popup and load the picture; other types are ignored
 * here. The fragment is registered on the bus only while its view exists.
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
import com.bellenor.fitness.activity.TakephotoIntroActivity;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.dialog.SelectImageDialog;
import com.bellenor.fitness.eventbus.EventUserBodyTest;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;

import de.greenrobot.event.EventBus;

/**
 * 身体测评4
 * 拍照
 */
public class EvaluateFragment4 extends Fragment implements View.OnClickListener
{
    private BodyEvaluateActivity mActivity;

    /**
     * Overlay view (v_mengban), not the fragment root; it is shown while the popup is open and
     * hidden when the popup is dismissed.
     */
    private View mRootView;

    private ImageView mIvHeader;
    private ImageView mIvZL,mIvCL;
    private TextView mTvNicker,mTvZL,mTvCL,mTvTakephoto;
    private LinearLayout mLlZL,mLlCL;
    /**
     * One popup instance per view creation, reused for both photo rows.
     */
    private SelectImageDialog mSelectDialog;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate( R.layout.fragment_evaluate4, container, false);
        // Registered here and unregistered in onDestroyView, so events are received only while
        // this view exists.
        EventBus.getDefault().register( this );
        initView(view);
        return view;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Paired with the register call in onCreateView; without it the bus would keep calling
        // into a fragment whose views are gone.
        EventBus.getDefault().unregister( this );
    }

    private void initView(View view)
    {
        mActivity = (BodyEvaluateActivity)getActivity();
        mSelectDialog = new SelectImageDialog(mActivity);
        mIvHeader = (ImageView)view.findViewById(R.id.iv_header);
        mTvNicker = (TextView)view.findViewById( R.id.tv_nicker);
        mLlZL = (LinearLayout)view.findViewById(R.id.ll_zl);
        mLlCL = (LinearLayout)view.findViewById(R.id.ll_cl);
        mTvZL = (TextView)view.findViewById(R.id.tv_zl);
        mTvCL = (TextView)view.findViewById(R.id.tv_cl);
        mIvZL = (ImageView)view.findViewById( R.id.iv_zl);
        mIvCL = (ImageView)view.findViewById( R.id.iv_cl);
        mTvTakephoto = (TextView)view.findViewById( R.id.tv_takephoto_inpro);
        mRootView = view.findViewById(R.id.v_mengban);

        mLlZL.setOnClickListener(this);
        mLlCL.setOnClickListener(this);
        mTvTakephoto.setOnClickListener(this);
        // Hides the overlay however the popup closes, including the dismiss() calls in the event
        // handler.
        mSelectDialog.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            public void onDismiss()
            {
                // INVISIBLE keeps the overlay's layout space, so toggling it does not shift other
                // views.
                mRootView.setVisibility( View.INVISIBLE );
            }
        });

        String strHeader = PlanSharedPref.getInstance(mActivity).readString("header");
        String strNicker = PlanSharedPref.getInstance(mActivity).readString("nicker");
        ImageLoader.getInstance().displayImage(strHeader, mIvHeader, PlanApplication.options_circle);
        mTvNicker.setText(strNicker);
    }

    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.ll_zl:
                // Code 2 tags this row; the event handler fills the first image only for events
                // carrying 2, so this value and that check must stay in step.
                mActivity.type = 2;
                mRootView.setBackgroundResource( R.color.mengban40 );
                mRootView.setVisibility( View.VISIBLE );
                // Anchored to the window's decor view at the bottom edge with a y offset of 8 px.
                mSelectDialog.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 8 );
                break;
            case R.id.ll_cl:
                mActivity.type = 3;
                mRootView.setBackgroundResource( R.color.mengban40 );
                mRootView.setVisibility( View.VISIBLE );
                mSelectDialog.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 8 );
                break;
            case R.id.tv_takephoto_inpro:
                // Opens a guide screen only; no type is set and no popup is shown.
                UIUtils.openActivity( mActivity, TakephotoIntroActivity.class);
                break;
        }
    }

    //在主线程执行
    public void onEventMainThread(EventUserBodyTest event)
    {
        // Events typed 4 or 5 fall through both branches here; EvaluateFragment5 handles those
        // when it is registered.
        int nType = event.getType();
        String strPath = event.getPath();

        if( nType == 2 )
        {
            mActivity.m_strZLPath = strPath;
            mSelectDialog.dismiss();
            ImageLoader.getInstance().displayImage("file://" + strPath, mIvZL);
        }
        else if( nType == 3 )
        {
            mActivity.m_strCLPath = strPath;
            mSelectDialog.dismiss();
            ImageLoader.getInstance().displayImage("file://" + strPath, mIvCL);
        }
    }
}
