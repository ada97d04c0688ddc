/*
 * Third step of the body evaluation: shows the user's avatar and nickname from shared preferences
 * and lets the user set resting heart rate, push-ups per minute and crunches per minute through
 * wheel pickers in dialogs. The values live in fields of the hosting BodyEvaluateActivity, which
 * is the state shared between steps. The fragment reads those fields when its view is built and
 * writes them back when a dialog's OK button is pressed. A tap on the action-professionalism row
 * only opens ActionProActivity and stores nothing here.
 */
package com.bellenor.fitness.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.ActionProActivity;
import com.bellenor.fitness.activity.BodyEvaluateActivity;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;
import com.bellenor.fitness.widget.WheelView;

import java.util.ArrayList;

/**
 * 身体测评3
 * 心率、俯卧撑、卷腹、动作专业性
 *
 */
public class EvaluateFragment3 extends Fragment implements View.OnClickListener
{
    /**
     * Host activity that owns the measured values; it is set in initView, so it is null until
     * onCreateView has run.
     */
    private BodyEvaluateActivity mActivity;
    private TextView mTvCrunch,mTvHeartRate,mTvPushUP,mTvActionPro;

    private ImageView mIvHeader;
    private TextView  mTvNicker;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate( R.layout.fragment_evaluate3, container, false);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        // The fragment must be hosted by BodyEvaluateActivity; any other host makes this cast
        // throw ClassCastException.
        mActivity = (BodyEvaluateActivity)getActivity();
        mIvHeader = (ImageView)view.findViewById(R.id.iv_header);
        mTvNicker = (TextView)view.findViewById( R.id.tv_nicker);
        mTvHeartRate = (TextView)view.findViewById( R.id.tv_heart_rate);
        mTvPushUP = (TextView)view.findViewById( R.id.tv_pushup);
        mTvCrunch = (TextView)view.findViewById( R.id.tv_crunch);
        mTvActionPro = (TextView)view.findViewById( R.id.tv_action_pro);

        mTvHeartRate.setOnClickListener( this );
        mTvPushUP.setOnClickListener( this );
        mTvCrunch.setOnClickListener( this );
        mTvActionPro.setOnClickListener( this );

        // Labels start from whatever the activity already holds, so moving between steps keeps
        // earlier choices; the action-professionalism label is not set here.
        mTvHeartRate.setText( mActivity.m_nHeartRate + " 次/分钟");
        mTvPushUP.setText( mActivity.m_nPushup + " 个/分钟");
        mTvCrunch.setText( mActivity.m_nCrunh + " 个/分钟");

        // Avatar and nickname come from preferences under the keys "header" and "nicker"; the
        // avatar uses the circular display options.
        String strHeader = PlanSharedPref.getInstance(mActivity).readString("header");
        ImageLoader.getInstance().displayImage(strHeader, mIvHeader, PlanApplication.options_circle);
        String strNicker = PlanSharedPref.getInstance(mActivity).readString("nicker");
        mTvNicker.setText(strNicker);
    }

    public void onClick(View v)
    {
        // Dispatches on the tapped view's id; ids not listed fall through and do nothing.
        switch(v.getId())
        {
            case R.id.tv_action_pro:
                onActionPro();
                break;
            case R.id.tv_heart_rate:
                onHeartRate();
                break;
            case R.id.tv_pushup:
                onPushup();
                break;
            case R.id.tv_crunch:
                onCrunch();
                break;
        }
    }

    private void onActionPro()
    {
        UIUtils.openActivity( mActivity, ActionProActivity.class);
    }

    private void onHeartRate()
    {
        // Builds 91 strings, "40" through "130" inclusive, one per beats-per-minute value, so item
        // k holds 40 + k.
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 40; i <= 130; i++)
        {
            items.add(i + "");
        }
        // Inflated with a null parent because the AlertDialog becomes its container through
        // setView.
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(items);
        // If setSeletion takes a list index, 35 preselects "75" (40 + 35).
        wv.setSeletion(35);

        new AlertDialog.Builder( getActivity()).setTitle("心率").setView(outerView).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            // Runs only for the positive button; closing the dialog any other way leaves the
            // activity value and label unchanged.
            public void onClick(DialogInterface dialog, int which)
            {
               // Reading the wheel here means OK stores the item on show, scrolled or not.
               mActivity.m_nHeartRate = Integer.valueOf( wv.getSeletedItem());
               // The label is rebuilt from the activity field, so what is shown matches what is
               // stored.
               mTvHeartRate.setText( mActivity.m_nHeartRate + " 次/分钟");
            }
        }).show();
    }

    private void onPushup()
    {
        ArrayList<String> items = new ArrayList<String>();
        // Items run "1" through "119" because the loop stops before 120, so item k holds k + 1.
        for (int i = 1; i < 120; i++)
        {
            items.add(i + "");
        }
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(items);
        // If setSeletion takes a list index, 19 preselects "20".
        wv.setSeletion(19);

        new AlertDialog.Builder( getActivity()).setTitle("俯卧撑/分钟").setView(outerView).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Integer.valueOf parses the chosen string; every item is a plain decimal, so any
                // item the wheel returns parses.
                mActivity.m_nPushup =  Integer.valueOf(wv.getSeletedItem());
                mTvPushUP.setText( mActivity.m_nPushup + " 个/分钟");
            }
        }).show();
    }

    private void onCrunch()
    {
        ArrayList<String> items = new ArrayList<String>();
        // Same 1 to 119 range as push-ups; a fresh list and wheel are built on each tap, so no
        // picker state carries over between openings.
        for (int i = 1; i < 120; i++)
        {
            items.add(i + "");
        }
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(items);
        wv.setSeletion(19);

        new AlertDialog.Builder( getActivity()).setTitle("卷腹/分钟").setView(outerView).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Stores the crunch rate on the activity, where other steps read the same field,
                // then refreshes the label.
                mActivity.m_nCrunh =  Integer.valueOf(wv.getSeletedItem());
                mTvCrunch.setText( mActivity.m_nCrunh + " 个/分钟");
            }
        }).show();
    }
}
