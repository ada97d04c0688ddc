/*
 * Plays one day's course: a list of actions, each repeated for a number of groups. Every group is
 * driven either by a repeat count (type 1) or by a duration (type 2), using a video player and an
 * audio player coordinated by `ActionPlayer`. `setCurActionIndex` loads the current action's
 * groups into `ActionPlayer` from files in the download directory. `ActionPlayer` calls back after
 * each finished group; the activity counts groups, advances to the next action, and shows
 * `PlayStatusDialog`. That dialog asks the user to rate difficulty, which `onHard` posts to the
 * server, and offers to continue or leave. `mDidGroup` is passed to every play, pause and resume
 * call, so it selects which group `ActionPlayer` works on.
 */
package com.bellenor.fitness.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.bean.CourseActionListBean;
import com.bellenor.fitness.bean.CourseBeanOneDay;
import com.bellenor.fitness.bean.UpdateHardBean;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.dialog.PlayStatusDialog;
import com.bellenor.fitness.download.MzsConstant;
import com.bellenor.fitness.mediaplayer.ActionPlayer;
import com.bellenor.fitness.mediaplayer.OnGroupFinishedListener;
import com.bellenor.fitness.mediaplayer.PlanMediaPlayer;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.receiver.ScreenObserver;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UrlUtils;

import java.util.ArrayList;

/**
 * 播放课程的界面
 *
 */
public class PlanMediaPlayerActivityEx extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHoler;
	private CourseBeanOneDay mCurCourse = null; // 从上一界面传过来的当前要播放的课程
	private ArrayList<CourseActionListBean> mActionList = null; // 当前课程中的所有动作列表
	private PlanMediaPlayer mVideoPlayer;
	private PlanMediaPlayer mAudioPlayer;
	private ActionPlayer mActionPlayer;
	
	private View mControlBar;
	private ImageView mIvOneFrame;
	private ImageView mIvPlay;
	private ImageView mIvNext;
	private ImageView mIvPre;
	private ImageView mIvClose;
	private ImageView mIvMusic;
	private TextView mTvTime;
	
	public boolean mbScreenOff = false;
	ScreenObserver mScreenObserver;
	PlanHttpRestClient client = PlanHttpRestClient.getInstance();

	/**
	 * `mCurActionIndex` ranges over 0..`mTotalActionCount`. It equals `mTotalActionCount` only
	 * after the last action's final group, which is how the dialog and the continue button detect
	 * the end of the course.
	 */
	private int mCurActionIndex = 0; 	// 当前播放的动作索引
	private int mTotalActionCount = 0;	// 动作总数
	private int mActionType = 1; 	// 动作类型，1按次数；2按时间
	private int mGroup;			// 组别 
	private int mDidGroup;		// 完成的组别
	private int mCount; 		// 组内重复数 
	private int mDuration;		// 持续 时间
	private int mDidTime;		// 当前组完成的时间
	/**
	 * `mbPaused` and `mbChanged` together decide in `onPlay` whether to resume the paused group or
	 * start the current one afresh.
	 */
	private boolean mbPaused = false; // 动作请是暂停还是播放状态
	private boolean mbChanged = false; // 动作是否换了
	
	private PlayStatusDialog mDialog;
	private String actionName;
	private String coverimgUrl;
	/**
	 * Set when a group finishes, before the index advances, so the rating posted by `onHard` goes
	 * to the action just done rather than the next one.
	 */
	private int mHardActionIndex; // 刚完成、待评价的动作索引
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_player_ex);
		initData();
		initView();
		showOneFrame();
	}

	/**
	 * Playback starts on every `onStart` unless `mbScreenOff` is set, so returning from the
	 * background restarts play after `surfaceDestroyed` paused it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(!mbScreenOff){
			onPlay();
		}
	}
	
	/**
	 * Hides the control bar and shows the current action's cover image until playback begins. It
	 * does nothing when there is no course or the action list is empty.
	 */
	private void showOneFrame(){
		if(mCurCourse != null && mActionList != null && mActionList.size() > 0){
			mControlBar.setVisibility(View.INVISIBLE);
			mIvOneFrame.setVisibility(View.VISIBLE);
			String imageUrl = mActionList.get(mCurActionIndex).coverimg;
			ImageLoader.getInstance().displayImage(imageUrl, mIvOneFrame, PlanApplication.options_normal_h);

		}
	}
	
	/**
	 * Expects a Serializable "cur_course" extra. When it or its list is null, `mTotalActionCount`
	 * stays 0.
	 */
	private void initData() {
		//在这里通过第一个界面传递过来的bundle，来获取接下来要播放的课程内容的各部分
		mCurCourse = (CourseBeanOneDay) getIntent().getExtras().getSerializable("cur_course"); // 获取要播放的课程
		if(mCurCourse != null){
			mActionList = mCurCourse.one_day_list; // 获取当前课的动作列表
		}
		if(mActionList != null){
			mTotalActionCount = mActionList.size();
		}
		mCurActionIndex = 0;
		mVideoPlayer = new PlanMediaPlayer();// 视频媒体播放器
		mAudioPlayer = new PlanMediaPlayer();// 音频媒体播放器
		mActionPlayer = new ActionPlayer(this, mVideoPlayer, mAudioPlayer);// 动作播放器,设置音频和视频
		mActionPlayer.setOnGroupFinishedListener(new OnGroupFinishedListener() {
			@Override
			public void onGroupFinished()  {
				// Both players share this listener. Each finished group first pauses the player,
				// then updates the counters below.
				mHardActionIndex = mCurActionIndex;
				//一组播放结束，完成的组数+1，所有组全部播放完，动作索引才会+1
				mActionPlayer.pausePlayAction(mDidGroup);
				// With type 1 and `mGroup` = 3, successive calls take `mDidGroup` from 0 to 1, 2,
				// then 3. Only at 3 does the index advance. The dialog still appears after every
				// group.
				if(mActionType == 1){// 按次数
					if(mDidGroup != mGroup){
						mDidGroup += 1;
					}
					if(mDidGroup == mGroup){// 一个动作的组完成了
						mCurActionIndex += 1;
						if(mCurActionIndex == mTotalActionCount) { // 防止数组越界			
							//一天的课程的所有动作都已播放完成
							mDialog.showDialog(false);
						} else {
							setCurActionIndex(mCurActionIndex); // 切换到下一个动作
							mActionPlayer.setActionIndex(mCurActionIndex);
						}
					}
				} else if(mActionType == 2 && ++mDidGroup == mGroup){ // 按时间，一个动作的组完成了
					mCurActionIndex += 1;
					if(mCurActionIndex == mTotalActionCount) { // 防止数组越界			
						mDialog.showDialog(false);
					} else {
						setCurActionIndex(mCurActionIndex); // 切换到下一个动作
						mActionPlayer.setActionIndex(mCurActionIndex);
					}
				}							
				mDialog.setActionName(actionName);
				mDialog.setCoverimg(coverimgUrl);
				// On the last action the index now equals the total, so the dialog is shown
				// without its "next" option.
				mDialog.showDialog(mCurActionIndex != mTotalActionCount);
			}
		});
		// Loads the first action so that `showOneFrame` and the first `onPlay` have groups queued.
		setCurActionIndex(mCurActionIndex);
	}

	private void initView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_play_view);
		mSurfaceHoler = mSurfaceView.getHolder();
		mSurfaceHoler.addCallback(this);
		//设置是否需要维护自己的缓冲区
		mSurfaceHoler.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mControlBar = findViewById(R.id.rl_control_bar);
		mIvOneFrame = (ImageView) findViewById(R.id.iv_one_frame);
		mIvPlay = (ImageView) findViewById(R.id.iv_play);
		mIvNext = (ImageView) findViewById(R.id.iv_next);
		mIvPre = (ImageView) findViewById(R.id.iv_pre);
		mIvClose = (ImageView) findViewById(R.id.iv_close);
		mIvMusic = (ImageView) findViewById(R.id.iv_music);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mIvPlay.setOnClickListener(this);
		mIvNext.setOnClickListener(this);
		mIvPre.setOnClickListener(this);
		mIvClose.setOnClickListener(this);
		mIvMusic.setOnClickListener(this);
		mSurfaceView.setOnClickListener(this);
	}

	/**
	 * Resets the group counters and queues `mGroup` copies of one action into `ActionPlayer`.
	 * Every caller passes `mCurActionIndex` itself, and the fields below are read through that
	 * index. An out-of-range index returns early and leaves the counters and queue as they were.
	 */
	private void setCurActionIndex(int index) { 
		//确保不小于0且小于总的动作数
		if(index < 0 || index >= mActionList.size()){ // 防止数组越界
			return;
		}
		mActionType = 1;
		mGroup = 0;
		mDidGroup = 0;
		mCount = 0;
		mDuration = 0;
		mDidTime = 0;

		mActionType = mActionList.get(mCurActionIndex).type;
		mGroup = mActionList.get(mCurActionIndex).group;
		mCount = mActionList.get(mCurActionIndex).count;
		mDuration = mActionList.get(mCurActionIndex).duration;
		actionName = mActionList.get(mCurActionIndex).title;
		coverimgUrl = mActionList.get(mCurActionIndex).coverimg;
		
		//根据mCurActionIndex获取要播放的动作,获取当前动作视频的文件路径
		String vFile = MzsConstant.DOWNLOAD_PATH + "/" + UrlUtils.getFileName(mActionList.get(mCurActionIndex).url);
		String aFile = MzsConstant.DOWNLOAD_PATH + "/" + UrlUtils.getFileName(mActionList.get(mCurActionIndex).voice);
		//删除动作列表中的所有动作
		mActionPlayer.clear();
		//循环将mGroup个相同的动作添加到ActionList中
		for(int i=0; i<mGroup; i++){
			if(mActionType == 1){ //按次数
				if(i == 0) { // 第一组使用当前的首个提示音，之后改为next_action
					mActionPlayer.addActionWithCount(vFile, aFile, mCount,mGroup, ActionPlayer.mFirstAudioResId);
					ActionPlayer.mFirstAudioResId = R.raw.next_action;
				} else {
					mActionPlayer.addActionWithCount(vFile, aFile, mCount,mGroup, ActionPlayer.mFirstAudioResId);
				}
				mActionPlayer.setTotalActionCount(mTotalActionCount);
				mActionPlayer.setActionIndex(mCurActionIndex);
			} else if(mActionType == 2){//按时间
				if(i == 0) { // 播放第一组动作的时候
					mActionPlayer.addActionWithTime(vFile, aFile, mDuration, mGroup, ActionPlayer.mFirstAudioResId);
					ActionPlayer.mFirstAudioResId = R.raw.next_action;
				} else {
					mActionPlayer.addActionWithTime(vFile, aFile, mDuration, mGroup, ActionPlayer.mFirstAudioResId);
				}
				mActionPlayer.setTotalActionCount(mTotalActionCount);
				mActionPlayer.setActionIndex(mCurActionIndex);
			}
		}
		//显示下一个要播放的动作的截图
		if(mIvOneFrame != null){
			mIvOneFrame.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(coverimgUrl, mIvOneFrame, PlanApplication.options_normal_h);
			mControlBar.setVisibility(View.VISIBLE);
		}
		
		// For count-based actions a "next" option exists only before the last action. Time-based
		// actions always report one.
		boolean bHaveNext = false;
		if(mActionType == 1){ 
			if(mCurActionIndex != mTotalActionCount - 1){
				bHaveNext = true;
			} else {
				bHaveNext = false;
			}
		} else if(mActionType == 2){
			bHaveNext = true;
		}
		
		// The dialog is created once, with its button listeners, when the first action is loaded.
		// Later actions only update its name and cover.
		if(mDialog == null){
			mDialog = new PlayStatusDialog(this, actionName, coverimgUrl, bHaveNext);
			mDialog.setEasyBtnListener(new PlayStatusDialog.BtnClickListener() {
				@Override
				public void onBtnClick(Dialog dialog, int btnId) {
					// The easy, ok and hard buttons report difficulty values 1, 2 and 3
					// respectively.
					onHard(1);
				}
			});
			mDialog.setOkBtnListener(new PlayStatusDialog.BtnClickListener() {
				@Override
				public void onBtnClick(Dialog dialog, int btnId) {
					onHard(2);
				}
			});
			mDialog.setHardBtnListener(new PlayStatusDialog.BtnClickListener() {
				@Override
				public void onBtnClick(Dialog dialog, int btnId) {
					onHard(3);
				}
			});
			mDialog.setContinueBackBtnListener(new PlayStatusDialog.BtnClickListener() {
				@Override
				public void onBtnClick(Dialog dialog, int btnId) {
					// Finishes the activity once the last action's groups are all done. Otherwise
					// playback continues from group `mDidGroup`.
					if(mActionType == 1){ //按次数
						if(mDidGroup == mGroup && mCurActionIndex == mTotalActionCount){
							finish();
						} else {
							// When all groups are done, the queue is cleared and the player
							// stopped and released before playing again.
							if(mDidGroup == mGroup){
								//清除动作、停止播放、然后重新设置第一个组的动作，再进行播放
								mActionPlayer.clear();
								mActionPlayer.stopPlayAction(mCurActionIndex);
								mActionPlayer.releasePlayAction(mCurActionIndex);
								mActionPlayer.setActionIndex(mCurActionIndex);
								mActionPlayer.playAction(mDidGroup);
							} else {
								mActionPlayer.playAction(mDidGroup);
							}
						}
					} else if(mActionType == 2){ //按时间
						if(mCurActionIndex == mTotalActionCount){
							finish();
						} else {
							mActionPlayer.playAction(mDidGroup);
						}
					}
					mDialog.setActionName(actionName);
					mDialog.setCoverimg(coverimgUrl);
					showPlayControl(false);
				}
			});
		}
		mDialog.setActionName(actionName);
		mDialog.setCoverimg(coverimgUrl);
	}

	//上报当前动作的难度
	protected void onHard(int hard) {
		// `hard` is posted against the id of the just-finished action. The responses are ignored,
		// so playback does not wait on this request.
		int course_record_id = mActionList.get(mHardActionIndex).id;
		String xtoken = PlanSharedPref.getInstance(this).readString("xtoken");
		RequestParams params = new RequestParams();
		params.put("xtoken", xtoken);
		params.put("course_record_id", course_record_id);
		params.put("hard", hard);
		params.setUseJsonStreamer(true);
		client.post(this, "https://203.0.113.10/bellenor/index.php/home/Course/updateCourseHard", params,
				new PlanJsonResponseHandler<UpdateHardBean>(UpdateHardBean.class) {

					@Override
					public void success(int statusCode, UpdateHardBean bean,
							String response) {
					}

					@Override
					public void failure(int statusCode, Throwable error) {
					}

					@Override
					public void error(int statusCode, int errno, String errmsg,
							String usermsg) {
					}
				});
	}

	/**
	 * 暂停播放
	 */
	public void pausePlay() {
		if (mActionPlayer != null) {
			mActionPlayer.pausePlayAction(mDidGroup);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 设置显示器
		mVideoPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 回到桌面时暂停，回来后 onStart 重新播放；播放器在 onDestroy 才释放
		pausePlay();
	}

	@Override
	protected void onDestroy() {
		// The players are released only here. After this they are null, so no other method may use
		// them.
		mVideoPlayer.release();
		mAudioPlayer.release();
		mVideoPlayer = null;
		mAudioPlayer = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			onClose();
			break;
		case R.id.iv_play:
			onPlay();
			break;
		case R.id.sv_play_view:
			onSurfaceView();
			break;
		case R.id.iv_pre:
			onPre();
			break;
		case R.id.iv_next:
			onNext();
			break;
		case R.id.iv_music:
			onMusic();
			break;
		}
	}

	private void showPlayControl(boolean show){
		mIvOneFrame.setVisibility(View.GONE);
		if(show){
			mControlBar.setVisibility(View.VISIBLE);
		} else {
			mControlBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A tap on the video pauses the current group and shows the controls. `onPlay` later resumes
	 * it through `mbPaused`.
	 */
	private void onSurfaceView(){
		mbPaused = true;
		mActionPlayer.pausePlayAction(mDidGroup);
		showPlayControl(true);
	}
	
	private void onClose(){
		finish();
	}
	
	private void onMusic(){
		mActionPlayer.stopPlayAction(mCurActionIndex);
	}
	
	private void onPre(){
		if (mActionList != null) {
			mbChanged = true;
			mActionPlayer.clear();
			mActionPlayer.stopPlayAction(mCurActionIndex);
			mCurActionIndex--;
			// At index 0 the decrement is undone, so `setCurActionIndex` reloads the first action
			// from group 0.
			if(mCurActionIndex > mActionList.size() - 1 || mCurActionIndex < 0){
				mCurActionIndex++;
			}
			setCurActionIndex(mCurActionIndex);
		}
	}

	private void onNext(){
		if (mActionList != null) {
			mActionPlayer.clear();
			mActionPlayer.stopPlayAction(mCurActionIndex);
			mbChanged = true;
			mCurActionIndex++;
			// At the last action the increment is undone, and the same action is reloaded from
			// group 0.
			if(mCurActionIndex > mActionList.size() - 1 || mCurActionIndex < 0){
				mCurActionIndex--;
			}
			mIvOneFrame.setVisibility(View.VISIBLE);
			mControlBar.setVisibility(View.VISIBLE);
			setCurActionIndex(mCurActionIndex);
		}		
	}
	
	/**
	 * Resumes only when paused and no action change happened since. After `onPre` or `onNext` the
	 * newly queued action starts from `mDidGroup`, which `setCurActionIndex` reset to 0.
	 */
	private void onPlay() {
		showPlayControl(false);
		if (mbPaused && !mbChanged) {
			mActionPlayer.resumePlayAction(mDidGroup);
			mbPaused = false;
		} else if(mbPaused && mbChanged){
			mActionPlayer.playAction(mDidGroup);
		}
		else {
			mActionPlayer.playAction(mDidGroup);
		}
		mbChanged = false;
	}
	
	@Override
	public void onBackPressed() {
		// Pauses, stops and releases playback before leaving, so audio does not keep playing after
		// the screen closes.
		mActionPlayer.pausePlayAction(mCurActionIndex);
		mActionPlayer.stopPlayAction(mCurActionIndex);
		mActionPlayer.releasePlayAction(mCurActionIndex);
		super.onBackPressed();
	}

}
