/*
 * Hosts a six-page body assessment in a ViewPager, with EvaluateFragment0 to EvaluateFragment5 as
 * the pages in that order. The public fields hold the answers and act as shared state the page
 * fragments can read and write. Their defaults give a complete answer set before anything is
 * changed. Photo picks come back here: onActivityResult turns the album or camera result into a
 * file path and posts it on the EventBus together with the current type. For that reason, type has
 * to name the photo slot before the picker is launched.
 */
package com.bellenor.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.bellenor.fitness.R;
import com.bellenor.fitness.adapter.RegisterPagerAdapter;
import com.bellenor.fitness.dialog.SelectImageDialog;
import com.bellenor.fitness.eventbus.EventUserBodyTest;
import com.bellenor.fitness.fragment.EvaluateFragment0;
import com.bellenor.fitness.fragment.EvaluateFragment1;
import com.bellenor.fitness.fragment.EvaluateFragment2;
import com.bellenor.fitness.fragment.EvaluateFragment3;
import com.bellenor.fitness.fragment.EvaluateFragment4;
import com.bellenor.fitness.fragment.EvaluateFragment5;
import com.bellenor.fitness.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class BodyEvaluateActivity extends BaseActivity {

    private ListView mLvListView;

    // 各页填写的数据，默认值与各选择器的默认选中项一致
    public String m_strGender = "男";
    public int m_nYear = 1987;
    public int m_nMonth = 2;
    public int m_nDay = 3;
    public int m_nHeight = 175;
    public int m_nWeight = 75;
    public int m_nTZL = 1;	// -1 为不知道
    public int m_nBustwidth = 90;
    public int m_nWaistwidth = 80;
    public int m_nBreechwidth = 85;
    public int m_nTopBwL = 28;
    public int m_nTopBwR = 28;
    public int m_nDTL = 50;
    public int m_nDTR = 50;
    public String m_strSickness = "";
    public int m_nHeartRate = 75;
    public int m_nPushup = 20;
    public int m_nCrunh = 20;
    public int type;	// 正在选的照片：2 正面 3 侧面 4 背面 5 体前屈
    public String m_strZLPath;
    public String m_strCLPath;
    public String m_strBMPath;
    public String m_strTQPath;

    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_evaluate);
        initView();
    }

    private void initView() {
        mLvListView = (ListView) findViewById(R.id.lv_bodyevluate_list);

        mViewPager = (ViewPager) findViewById(R.id.vPager);
        mFragments.add(new EvaluateFragment0());
        mFragments.add(new EvaluateFragment1());
        mFragments.add(new EvaluateFragment2());
        mFragments.add(new EvaluateFragment3());
        mFragments.add(new EvaluateFragment4());
        mFragments.add(new EvaluateFragment5());
        // Pages appear in insertion order, so page index 0 is EvaluateFragment0 and index 5 is
        // EvaluateFragment5.
        mViewPager.setAdapter(new RegisterPagerAdapter(getSupportFragmentManager(), mFragments));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns nothing, so no event is posted.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        String path;
        if (requestCode == SelectImageDialog.PHOTO_ALBUM) {
            // An album pick carries its content URI in the returned Intent, so a null Intent is
            // dropped.
            if (data == null) {
                return;
            }
            path = ImageUtils.getRealPathFromURI(this, data.getData());
        } else if (requestCode == SelectImageDialog.PHOTO_TAKEPHOTO) {
            // The camera writes to the URI that SelectImageDialog prepared in advance, so the path
            // comes from that static field rather than from data.
            path = SelectImageDialog.mImageUri.getPath();
        } else {
            return;
        }
        // type is read only when the result arrives. For example, type 3 with a camera shot posts
        // the camera file path as the side photo.
        EventBus.getDefault().post(new EventUserBodyTest(type, path));
    }
}
