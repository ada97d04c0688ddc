package com.bellenor.fitness.activity;

/**
 * 视频通话页面
 */
public class VideoCallActivity extends BaseActivity {
}
