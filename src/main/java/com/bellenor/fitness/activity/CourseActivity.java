/*
 * Shows one day of the user's training course and lets them move between days, play that day's
 * videos and check in. onCreate reads the user, course and coach ids from the intent, registers
 * listeners on the shared download service, binds the views and requests the whole course list.
 * doCourse stores the returned CourseBean, finds today's entry by comparing formatted dates, and
 * sets the check-in icon, cover image, play button and day label. The previous and next buttons
 * repeat that matching through onSomeDay for a date one day away, kept within the course's begin
 * and end times. Play queues any video or voice file not yet on disk, and the download-finished
 * callback posts to uiHandle, which opens the player. mCurCourse is the state shared by play,
 * check-in and onResume.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.bean.CheckMarkBean;
import com.bellenor.fitness.bean.CourseActionListBean;
import com.bellenor.fitness.bean.CourseBean;
import com.bellenor.fitness.bean.CourseBeanOneDay;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.download.DownloadAllFinishedListener;
import com.bellenor.fitness.download.DownloadInfo;
import com.bellenor.fitness.download.DownloadTaskListener;
import com.bellenor.fitness.download.MzsConstant;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.PreferencesUtils;
import com.bellenor.fitness.utils.TimeUtils;
import com.bellenor.fitness.utils.UIUtils;
import com.bellenor.fitness.utils.UrlUtils;
import com.bellenor.fitness.utils.ZHLOG;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 我的课程界面
 * 
 */
public class CourseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed to onSomeDay to choose the direction of a one-day step; any other value leaves the
	 * date unchanged, so onSomeDay just redraws the current day.
	 */
	public static final int DAY_TYPE_PRE = 0;
	public static final int DAY_TYPE_NEXT = 1;
	private ImageView mIvBackLeft; // 左上角返回
	private ImageView mIvMore; // 右上角更多
	private ImageView mIvCheckMark; // 打卡按钮
	private ImageView mIvDayPre; // 上一天
	private ImageView mIvDayNext; // 下一天
	private ImageView mIvPlay; // 播放
	private ProgressBar mPbLoading; // 加载动画
	private TextView mTvNeedDays; // 课程进程
	private TextView mTvDays; // 日期基数
	private TextView mTvNumber; // 连续打卡
	private ImageView mIvActionCoverimg;
	private int mUid; // 用户id
	private int mPid; // 课程id
	private int mCoachId; // 教练id
	private int mIsFree;

	/**
	 * Both are milliseconds, set in doCourse from server seconds times 1000; onSomeDay refuses any
	 * step that lands outside this range.
	 */
	private long mBeginTime; // 改课程开始的时间戳
	private long mEndTime; // 该课程结束的时间戳
	/**
	 * Holds the latest course_time among days that have actions, first in seconds and then in
	 * milliseconds; a shown date after it gets the no-plan images rather than the rest images.
	 */
	private long mLastDayTime; // 该课程的最后一天的时间戳
	/**
	 * Starts as the current time in doCourse and moves by exactly 24 hours on each accepted step,
	 * so it keeps the time of day of the first load.
	 */
	private long mCurMillis; // 今天是哪一天
	/**
	 * Day index from TimeUtils.TimeDiffDay between the course start and the shown date, used only
	 * for the label.
	 */
	private long mday; // 课程的第几天

	private CourseBean mCourseBean = null;
	/**
	 * The entry for the shown date, or null when that date has no actions; play, check-in and
	 * onResume all read it.
	 */
	private CourseBeanOneDay mCurCourse = null; // 今天的课程

	/**
	 * Built without a Looper argument, so it runs on the thread that creates the activity, the
	 * main thread, and download callbacks can reach the views through it. Message 1 means every
	 * download succeeded: restore the play button and open the player. Message 2 means failure:
	 * only restore the play button.
	 */
	Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mIvPlay.setVisibility(View.VISIBLE);
				mPbLoading.setVisibility(View.INVISIBLE);
				Bundle bundle = new Bundle();
				// Same key and value that onStartDownloading passes when all files are already
				// local, so the player gets the same input on both paths.
				bundle.putSerializable("cur_course", mCurCourse);
				UIUtils.openActivity(CourseActivity.this,
						PlanMediaPlayerActivityEx.class, bundle);
			} else if (msg.what == 2) {
				mIvPlay.setVisibility(View.VISIBLE);
				mPbLoading.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		// initData must run before initView, which reads mIsFree; initView must run before
		// getMyCourseList, whose response handler writes to the views.
		initData();
		initDownloadService();
		initView();
		getMyCourseList();
	}

	/**
	 * 初始化下载队列
	 */
	private void initDownloadService() {
		// Each setter replaces the listener the application-wide service held before. Success and
		// failure are sent to uiHandle as messages 1 and 2 instead of changing views here.
		PlanApplication.downloadService
				.setDownloadAllFinishedListener(new DownloadAllFinishedListener() {

					@Override
					public void onSuccess() {
						Message message = uiHandle.obtainMessage();
						message.what = 1;
						uiHandle.sendMessage(message);
					}

					@Override
					public void onFailed() {
						Message message = uiHandle.obtainMessage();
						message.what = 2;
						uiHandle.sendMessage(message);
					}
				});

		PlanApplication.downloadService
				.setDownloadTaskListener(new DownloadTaskListener() {

					@Override
					public void waitDownload(String url) {
					}

					@Override
					public void updateProgress(String url, long totalSize,
							long currentSize, int progress, int speed) {
						// 不需要处理
					}

					@Override
					public void startDownload(String url) {
					}

					@Override
					public void pauseTask(String url) {
						// 不需要处理
					}

					@Override
					public void finishDownload(String url) {
						// Marks a file done in preferences under its file name only if it exists
						// at DOWNLOAD_PATH/name; onStartDownloading needs both this flag and the
						// file before it treats a file as local.
						String path = MzsConstant.DOWNLOAD_PATH + "/"
								+ UrlUtils.getFileName(url);
						File file = new File(path);
						if (file.exists()) {
							PreferencesUtils.putBoolean(CourseActivity.this,
									UrlUtils.getFileName(url), true);
						}
					}

					@Override
					public void errorDownload(String url, int errorType) {
						// 不需要处理
					}

					@Override
					public void deleteTask(String url) {
						// 不需要处理
					}
				});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 共用的下载服务不再通知这个界面
		PlanApplication.downloadService.setDownloadAllFinishedListener(null);
		PlanApplication.downloadService.setDownloadTaskListener(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 休息日或没有计划的日子没有播放按钮
		if (mCurCourse != null && mCurCourse.one_day_list != null && mCurCourse.one_day_list.size() > 0)
			mIvPlay.setVisibility(View.VISIBLE);
		// Runs on every resume, for example after returning from the player, so the spinner never
		// stays up over a finished download.
		mPbLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// getExtras must not be null here; a missing key reads as 0, and an isfree of 0 makes the
		// more button visible.
		Bundle bundle = getIntent().getExtras();
		mUid = bundle.getInt("uid");
		mPid = bundle.getInt("pid");
		mCoachId = bundle.getInt("coachid");
		mIsFree = bundle.getInt("isfree");
	}

	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();

	/**
	 * 打卡
	 */
	private void checkMark() {
		// 当天没有课程时无法打卡
		if (mCurCourse == null || mCurCourse.one_day_list == null
				|| mCurCourse.one_day_list.size() <= 0) {
			return;
		}
		RequestParams rp = new RequestParams();
		// The token saved in shared preferences is sent with every request in this activity, next
		// to the three ids from the intent.
		rp.put("xtoken",
				PlanSharedPref.getInstance(this).readString("xtoken"));
		rp.put("uid", mUid);
		rp.put("pid", mPid);
		rp.put("coachid", mCoachId);
		// Only the day's first action supplies the course id and time sent to the server.
		rp.put("courseid", mCurCourse.one_day_list.get(0).courseid);
		rp.put("course_time",
				mCurCourse.one_day_list.get(0).course_time);
		// Makes the loopj client send the parameters as a JSON body instead of form fields.
		rp.setUseJsonStreamer(true);
		client.post(
				this,
				"https://203.0.113.10/bellenor/index.php/home/User/checkMark", rp,
				new PlanJsonResponseHandler<CheckMarkBean>(CheckMarkBean.class) {

					@Override
					public void success(int statusCode,
							CheckMarkBean checkMarkBean, String responseString) {
						// errno 0 is a new check-in and 1 means one was already made; both show
						// the checked icon. Any other errno in a success response leaves the icon
						// as it was.
						if (checkMarkBean.errno == 0) {
							mIvCheckMark.setVisibility(View.VISIBLE);
							mIvCheckMark
									.setBackgroundResource(R.drawable.checked_icon);
						} else if (checkMarkBean.errno == 1) {
							UIUtils.showShortToast("你今天已经打过卡了");
							mIvCheckMark.setVisibility(View.VISIBLE);
							mIvCheckMark
									.setBackgroundResource(R.drawable.checked_icon);
						}
					}

					@Override
					public void failure(int statusCode, Throwable e) {
						UIUtils.showShortToast(e.getMessage());
					}

					@Override
					public void error(int statusCode, int errno,
							String errmsg, String usmsg) {
						UIUtils.showShortToast(usmsg);
					}
				});
	}

	/**
	 * 获取课程list
	 */
	private void getMyCourseList() {
		RequestParams rp = new RequestParams();
		rp.put("xtoken",
				PlanSharedPref.getInstance(this).readString("xtoken"));
		rp.put("uid", mUid);
		rp.put("pid", mPid);
		rp.put("coachid", mCoachId);
		rp.setUseJsonStreamer(true);
		// The response is parsed into a CourseBean and passed to doCourse. A ParseException from
		// its day calculation is only logged, so the day label can stay unset.
		client.post(this, "https://203.0.113.10/bellenor/index.php/home/Course/getMyAllCourse",
				rp, new PlanJsonResponseHandler<CourseBean>(CourseBean.class) {

					@Override
					public void success(int statusCode, CourseBean courseBean,
							String responseString) {
						ZHLOG.d(responseString);
						try {
							doCourse(statusCode, courseBean, responseString);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failure(int statusCode, Throwable e) {
						UIUtils.showShortToast(e.getMessage());
					}

					@Override
					public void error(int statusCode, int errno,
							String errmsg, String usmsg) {
						UIUtils.showShortToast(usmsg);
					}
				});
	}

	/**
	 * Draws the first view of the course: today's entry if the list has one, otherwise a rest or
	 * no-plan state, then the day label.
	 */
	private void doCourse(int statusCode, CourseBean courseBean,
			String responseString) throws ParseException {
		mCurMillis = Calendar.getInstance().getTimeInMillis();
		mCourseBean = courseBean;
		// With a null or empty list the method returns before the begin and end times are set; on
		// a fresh activity they stay 0, so onSomeDay rejects every step.
		if ((null == courseBean)||(courseBean.course_list == null)
				||courseBean.course_list.size() <= 0) {
			mIvCheckMark
					.setBackgroundResource(R.drawable.check_rest);
			RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) (mIvActionCoverimg
					.getLayoutParams());
			// Gives the cover an 800:448 shape. For example a 1080-pixel-wide screen gives 1080 *
			// 448 / 800 = 604 after integer division.
			pm.height = PlanApplication.screenWidth * 448 / 800;
			mIvActionCoverimg.setLayoutParams(pm);
			mIvActionCoverimg
					.setBackgroundResource(R.drawable.today_have_a_rest);
			mIvPlay.setVisibility(View.INVISIBLE);
			return;
		}
		// The L suffix makes the multiplication long, so the seconds from the server become
		// milliseconds without int overflow.
		mBeginTime = courseBean.begin_time * 1000L;
		mEndTime = courseBean.end_time * 1000L;

		// First pass keeps the largest course_time among days with actions; for example days at
		// 100 and 200 seconds leave 200, which becomes 200000 ms below.
		for (int i = 0; i < courseBean.course_list.size(); i++) {
			CourseBeanOneDay oneCourse = courseBean.course_list.get(i);
			if (oneCourse == null || oneCourse.one_day_list == null
					|| oneCourse.one_day_list.size() == 0) {
				continue;
			}
			long courseTime = oneCourse.one_day_list.get(0).course_time;
			if (courseTime >= mLastDayTime) {
				mLastDayTime = courseTime;
			}
		}
		mLastDayTime = mLastDayTime * 1000;

		boolean isHas = false; // 判断是否当天已经有课程
		// Second pass formats each day's first action time and today's time as date-only strings,
		// so the time of day is ignored; the first match wins.
		for (int i = 0; i < courseBean.course_list.size(); i++) {
			CourseBeanOneDay oneCourse = courseBean.course_list.get(i);
			if (oneCourse == null || oneCourse.one_day_list == null
					|| oneCourse.one_day_list.size() == 0) {
				continue;
			}
			long timeL = oneCourse.one_day_list.get(0).course_time;
			String timeNowString = TimeUtils.getTime((timeL * 1000),
					TimeUtils.DATE_FORMAT_DATE);
			// 判断今天是不是有课程
			String strCurTime = TimeUtils
					.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE);
			if (TextUtils.equals(timeNowString, strCurTime)) {
				isHas = true;
				mCurCourse = oneCourse;
				break;
			}
		}

		if (!isHas) {
			// No entry today: a date after the last course day shows the no-plan images, and any
			// earlier date, including one before the start, shows the rest images.
			if (mCurMillis > mLastDayTime) {
				mIvCheckMark
						.setBackgroundResource(R.drawable.check_no_plan);
				mIvActionCoverimg
						.setImageResource(R.drawable.someday_no_plan);
			} else {
				mIvCheckMark
						.setBackgroundResource(R.drawable.check_rest);
				mIvActionCoverimg
						.setImageResource(R.drawable.today_have_a_rest);
			}
			RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) (mIvActionCoverimg
					.getLayoutParams());
			pm.height = PlanApplication.screenWidth * 448 / 800;
			mIvActionCoverimg.setLayoutParams(pm);
			mIvPlay.setVisibility(View.INVISIBLE);
		} else {
			// When isHas is true, mCurCourse was just set to an entry with at least one action. An
			// isfinished of 1 shows the checked icon; other values show the unchecked one.
			if (mCurCourse != null && mCurCourse.one_day_list != null
					&& mCurCourse.one_day_list.size() > 0) {
				mIvPlay.setVisibility(View.VISIBLE);
				if (mCurCourse.one_day_list.get(0).isfinished == 1) {
					mIvCheckMark
							.setBackgroundResource(R.drawable.checked_icon);
					mIvCheckMark.setVisibility(View.VISIBLE);
				} else {
					mIvCheckMark
							.setBackgroundResource(R.drawable.check_icon);
					mIvCheckMark.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) (mIvActionCoverimg
						.getLayoutParams());
				pm.height = PlanApplication.screenWidth * 448 / 800;
				mIvActionCoverimg.setLayoutParams(pm);
				ImageLoader.getInstance().displayImage(
						mCurCourse.one_day_list.get(0).coverimg,
						mIvActionCoverimg, PlanApplication.options_normal_h);
			}
		}
		// Counted from begin_time, not from mBeginTime, and shown as "第 N / days 天" with days
		// taken from the server.
		mday = TimeUtils.TimeDiffDay(courseBean.begin_time * 1000L, mCurMillis);
		mTvNeedDays.setText("第  " + mday + " / " + courseBean.days + "  天");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mIvBackLeft = (ImageView) findViewById(R.id.iv_back_left);
		mIvMore = (ImageView) findViewById(R.id.iv_more);
		mIvCheckMark = (ImageView) findViewById(R.id.iv_checked);
		mIvDayPre = (ImageView) findViewById(R.id.iv_pre_day);
		mIvDayNext = (ImageView) findViewById(R.id.iv_next_day);
		mTvNeedDays = (TextView) findViewById(R.id.tv_total_day);
		mIvPlay = (ImageView) findViewById(R.id.iv_play);
		mPbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		mIvActionCoverimg = (ImageView) findViewById(R.id.iv_action_coverimg);
		// Play starts visible; doCourse hides it later if today has no plan.
		mIvPlay.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(View.INVISIBLE);
		mIvBackLeft.setOnClickListener(this);
		mIvMore.setOnClickListener(this);
		mIvCheckMark.setOnClickListener(this);
		mIvDayPre.setOnClickListener(this);
		mIvDayNext.setOnClickListener(this);
		mIvPlay.setOnClickListener(this);
		// Only an isfree of 0 shows the more button; when hidden it keeps its click listener.
		if (mIsFree == 0) {
			mIvMore.setVisibility(View.VISIBLE);
		} else {
			mIvMore.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each clickable view is routed by its id; unknown ids are ignored.
		switch (v.getId()) {
		case R.id.iv_back_left:
			finish();
			break;
		case R.id.iv_more:
			onFreeMore();
			break;
		case R.id.iv_checked:
			onChecked();
			break;
		case R.id.iv_pre_day:
			onPreDay();
			break;
		case R.id.iv_next_day:
			onNextDay();
			break;
		case R.id.iv_play:
			onPlay();
			break;
		default:
			break;
		}
	}

	private void onPlay() {
		// The spinner replaces the play button until uiHandle gets a download result, or until
		// onStartDownloading finds no entry and puts the button back.
		mIvPlay.setVisibility(View.INVISIBLE);
		mPbLoading.setVisibility(View.VISIBLE);
		onStartDownloading();
	}

	/**
	 * 开始下载
	 */
	private void onStartDownloading() {
		// Starts true and is cleared by a missing entry or by any file that is not local; only
		// when it stays true does the player open right away, otherwise opening waits for message
		// 1 on uiHandle.
		boolean isDownloadLocal = true;
		if (mCurCourse == null || mCurCourse.one_day_list == null
				|| mCurCourse.one_day_list.size() <= 0) {
			isDownloadLocal = false;
			mIvPlay.setVisibility(View.VISIBLE);
			mPbLoading.setVisibility(View.INVISIBLE);
		} else {
			ArrayList<DownloadInfo> downInfoList = new ArrayList<DownloadInfo>();
			// Each action adds up to two tasks, its video and its voice. A file counts as local
			// only if its preference flag is set and it exists; for example 3 actions with nothing
			// on disk queue 6 tasks.
			for (int i = 0; i < mCurCourse.one_day_list.size(); i++) {
				String videoUrl = mCurCourse.one_day_list.get(i).url;
				String videoName = UrlUtils.getFileName(videoUrl);
				DownloadInfo videoInfo = new DownloadInfo(videoUrl, videoName,
						null);
				boolean fin = false;
				String videoFilePath = MzsConstant.DOWNLOAD_PATH + "/"
						+ videoName;
				File vFile = new File(videoFilePath);
				fin = PreferencesUtils.getBoolean(this, videoName);
				if (!fin || !vFile.exists()) {
					isDownloadLocal = false;
					downInfoList.add(videoInfo);
				}

				String voiceUrl = mCurCourse.one_day_list.get(i).voice;
				String voiceName = UrlUtils.getFileName(voiceUrl);
				String filePath = MzsConstant.DOWNLOAD_PATH + "/" + voiceName;
				File file = new File(filePath);
				DownloadInfo info = new DownloadInfo(voiceUrl, voiceName, null);
				boolean finished = false;
				finished = PreferencesUtils.getBoolean(this, voiceName);
				if (!finished || !file.exists()) {
					isDownloadLocal = false;
					downInfoList.add(info);
				}
			}
			// Called even when every file is local and the list is empty.
			PlanApplication.downloadService.addTaskList(downInfoList);
		}
		if (isDownloadLocal) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("cur_course", mCurCourse);
			UIUtils.openActivity(CourseActivity.this,
					PlanMediaPlayerActivityEx.class, bundle);
		}
	}

	/**
	 * Moves the shown date one day back or forward and redraws it the same way doCourse draws
	 * today. Example: a step from the course's last day to the next fails the mEndTime check and
	 * changes nothing. The bounds are inclusive.
	 */
	private void onSomeDay(long type) {
		long sCurMillis = mCurMillis;
		if (type == DAY_TYPE_NEXT) {
			sCurMillis += 24 * 60 * 60 * 1000;
		} else if (type == DAY_TYPE_PRE) {
			sCurMillis -= 24 * 60 * 60 * 1000;
		}

		if (sCurMillis <= 0) {
			return;
		}
		if (sCurMillis < mBeginTime || sCurMillis > mEndTime) {
			return; // 不在这个时间段里面的话就不让切换
		}

		if (mCourseBean == null || mCourseBean.course_list == null) {
			return;
		}
		// Saved only after all checks pass, so a refused step leaves both the shown date and the
		// views untouched.
		mCurMillis = sCurMillis;
		boolean isHas = false; // 判断是否当天已经有课程
		CourseBeanOneDay oneCourse = null;
		String strNextTime = TimeUtils.getTime(sCurMillis,
				TimeUtils.DATE_FORMAT_DATE);
		// After the loop oneCourse holds the last entry checked even when none matched, which is
		// why only the matched branch below reads it.
		for (int i = 0; i < mCourseBean.course_list.size(); i++) {
			oneCourse = mCourseBean.course_list.get(i);
			if (oneCourse == null || oneCourse.one_day_list == null
					|| oneCourse.one_day_list.size() <= 0) {
				continue;
			}
			CourseActionListBean oneAction = oneCourse.one_day_list.get(0);
			long timeL = oneAction.course_time;
			String time = TimeUtils.getTime(timeL * 1000,
					TimeUtils.DATE_FORMAT_DATE);
			// 判断是不是有这一天的课程
			if (TextUtils.equals(strNextTime, time)) {
				isHas = true;
				mCurCourse = oneCourse;
				break;
			}
		}

		// 没有课程
		if (!isHas) {
			// Cleared so that play and check-in do nothing on a day without a plan.
			mCurCourse = null;
			// 当前播放的日期
			if (mCurMillis > mLastDayTime) {
				mIvCheckMark
						.setBackgroundResource(R.drawable.check_no_plan);
				RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) (mIvActionCoverimg
						.getLayoutParams());
				pm.height = PlanApplication.screenWidth * 448 / 800;
				mIvActionCoverimg.setLayoutParams(pm);
				mIvActionCoverimg.setImageResource(R.drawable.someday_no_plan);
			} else {
				mIvCheckMark
						.setBackgroundResource(R.drawable.check_rest);
				RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) (mIvActionCoverimg
						.getLayoutParams());
				pm.height = PlanApplication.screenWidth * 448 / 800;
				mIvActionCoverimg.setLayoutParams(pm);
				mIvActionCoverimg
						.setImageResource(R.drawable.today_have_a_rest);
			}
			mIvPlay.setVisibility(View.INVISIBLE);
			mPbLoading.setVisibility(View.INVISIBLE);
		} else {
			// In this branch oneCourse is the matched entry, the same object as mCurCourse.
			if (oneCourse != null && oneCourse.one_day_list.get(0).isfinished == 1) {
				// 是否已经完成
				mIvCheckMark.setVisibility(View.VISIBLE);
				mIvCheckMark.setBackgroundResource(R.drawable.checked_icon);
			} else {
				// 未完成
				mIvCheckMark.setVisibility(View.VISIBLE);
				mIvCheckMark.setBackgroundResource(R.drawable.check_icon);
			}
			
			mIvPlay.setVisibility(View.VISIBLE);
			// The play background is set again here because other code may have changed it.
			mIvPlay.setBackgroundResource(R.drawable.play);
			mIvActionCoverimg.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) (mIvActionCoverimg
					.getLayoutParams());
			pm.height = PlanApplication.screenWidth * 448 / 800;
			mIvActionCoverimg.setLayoutParams(pm);
			if (oneCourse != null) {
				ImageLoader.getInstance().displayImage(
						oneCourse.one_day_list.get(0).coverimg,
						mIvActionCoverimg, PlanApplication.options_normal_h);
			}
		}

		// The label is computed from the new date; on a ParseException it is only logged and the
		// previous label stays.
		long beginTime = mCourseBean.begin_time * 1000L;
		try {
			mday = TimeUtils.TimeDiffDay(beginTime, sCurMillis);
			mTvNeedDays.setText("第  " + mday + " / " + mCourseBean.days
					+ "  天");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void onNextDay() {
		onSomeDay(DAY_TYPE_NEXT);
	}

	private void onPreDay() {
		onSomeDay(DAY_TYPE_PRE);
	}

	private void onChecked() {
		checkMark();
	}

	private void onFreeMore() {
		UIUtils.showShortToast("onFreeMore...");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
