/*
 * Shows a finished evaluation passed in through intent extras: a disease text, a static heart
 * rate, push-up and sit-up counts, and four image URLs. onCreate runs initData before initView
 * because initView formats the fields that initData fills. Both the close icon and the complete
 * text simply finish the activity.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.net.PlanHttpRestClient;

public class EvaluateDetailActivity extends BaseActivity
  implements View.OnClickListener
{
  private PlanHttpRestClient client = PlanHttpRestClient.getInstance();
  private String back;
  private String bending;
  private String disease;
  private ImageView mIvBM;
  private TextView mTvComplete;
  private ImageView mIvCL;
  private ImageView mIvClose;
  private ImageView mIvTQ;
  private ImageView mIvZL;
  private String erect;
  private int pushup;
  private int situp;
  private int staticheartrate;
  private String sideward;
  private TextView mTvDisease;
  private TextView mTvPushUP;
  private TextView mTvSitup;
  private TextView mTvStaticRate;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_evaluate_detail_1);
    initData();
    initView();
  }

  private void initData()
  {
    // With no extras the fields keep their defaults (null strings, zero counts), and initView
    // still handles them.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null)
    {
      // Missing keys fall back to "无" for disease, 0 for the three counts and "" for the four
      // image URLs.
      this.disease = bundle.getString("disease", "无");
      this.staticheartrate = bundle.getInt("staticheartrate", 0);
      this.pushup = bundle.getInt("pushup", 0);
      this.situp = bundle.getInt("situp", 0);
      this.erect = bundle.getString("erect", "");
      this.sideward = bundle.getString("sideward", "");
      this.back = bundle.getString("back", "");
      this.bending = bundle.getString("bending", "");
    }
  }

  private void initView()
  {
    this.mTvDisease = (TextView)findViewById(R.id.tv_detail_disease);
    this.mTvStaticRate = (TextView)findViewById(R.id.tv_detail_staticheartrate);
    this.mTvPushUP = (TextView)findViewById(R.id.tv_detail_pushup);
    this.mTvSitup = (TextView)findViewById(R.id.tv_detail_situp);
    this.mIvZL = (ImageView)findViewById(R.id.iv_zl);
    this.mIvCL = (ImageView)findViewById(R.id.iv_cl);
    this.mIvBM = (ImageView)findViewById(R.id.iv_bm);
    this.mIvTQ = (ImageView)findViewById(R.id.iv_tq);
    this.mIvClose = (ImageView)findViewById(R.id.iv_close);
    this.mIvClose.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        EvaluateDetailActivity.this.finish();
      }
    });
    this.mTvComplete = (TextView)findViewById(R.id.tv_complete);
    this.mTvComplete.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        EvaluateDetailActivity.this.finish();
      }
    });
    // isEmpty covers both a null field (no extras at all) and an empty string, so the label never
    // shows blank.
    this.mTvDisease.setText(TextUtils.isEmpty(this.disease) ? "无" : this.disease);
    // Each count gets a per-minute unit, e.g. staticheartrate 72 becomes "72 次/分钟"; a missing
    // value shows as 0.
    this.mTvStaticRate.setText(this.staticheartrate+" 次/分钟");
    this.mTvPushUP.setText(this.pushup+" 个/分钟");
    this.mTvSitup.setText(this.situp+" 个/分钟");
    // An image is requested only for a non-empty URL, so a missing photo leaves its ImageView
    // untouched; erect, sideward, back and bending map to mIvZL, mIvCL, mIvBM and mIvTQ, all with
    // the same display options.
    if (!TextUtils.isEmpty(this.erect))
      ImageLoader.getInstance().displayImage(this.erect, this.mIvZL, PlanApplication.options_normal_h);
    if (!TextUtils.isEmpty(this.sideward))
      ImageLoader.getInstance().displayImage(this.sideward, this.mIvCL, PlanApplication.options_normal_h);
    if (!TextUtils.isEmpty(this.back))
      ImageLoader.getInstance().displayImage(this.back, this.mIvBM, PlanApplication.options_normal_h);
    if (!TextUtils.isEmpty(this.bending))
      ImageLoader.getInstance().displayImage(this.bending, this.mIvTQ, PlanApplication.options_normal_h);
  }

  @Override
  public void onClick(View v)
  {
  }
}
