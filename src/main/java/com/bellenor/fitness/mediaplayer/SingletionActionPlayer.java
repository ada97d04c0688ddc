/*
 * Base class for one exercise action; it shares a video player and an audio player handed in by
 * its creator and holds the action's clip paths, group position and place in the workout. It
 * supplies the playback helpers that subclasses chain together: loading and starting the video
 * with a completion listener, and playing audio from a path or a raw resource. It also maps group
 * numbers, target counts and repetition numbers to voice clips. The interface methods act directly
 * on both shared players, and each is guarded by a null check. isFinished combines the group and
 * action fields to tell whether this is the last group of the last action.
 */
package com.bellenor.fitness.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.bellenor.fitness.R;

import java.io.IOException;

public class SingletionActionPlayer implements IActionMediaPlayer {
	protected Context mContext;
	/**
	 * Raw resource of the opening cue, which CountActionPlayer plays first.
	 */
	protected int mFirstResId;

	public void setFirstResId(int resId) {
		mFirstResId = resId;
	}

	/**
	 * Package-private, so only classes in this package create players. ActionPlayer passes the
	 * same two players to every action it builds.
	 */
	SingletionActionPlayer(Context context, PlanMediaPlayer videoPlayer,
			PlanMediaPlayer audioPlayer) {
		mContext = context;
		this.mVideoPlayer = videoPlayer;
		this.mAudioPlayer = audioPlayer;

	}

	protected PlanMediaPlayer mVideoPlayer;
	protected PlanMediaPlayer mAudioPlayer;
	protected OnGroupFinishedListener mGroupFinishedListener;
	protected OnOneActionFinishedListener mOneActionFinishedListener;
	/**
	 * mGroupIndex counts from 1 up to mTotalGroup; ActionPlayer sets it and CountActionPlayer
	 * advances it.
	 */
	protected int mTotalGroup;
	protected int mGroupIndex;
	protected int mActionIndex;// 动作在这一组动作列表中的index值
	protected int mTotalActionCount;// 组成这一个运动系列动作的总个数

	public void setGroupFinishedListener(OnGroupFinishedListener l) {
		mGroupFinishedListener = l;
	}
	public void setOneActionFinishedListener(OnOneActionFinishedListener l) {
		mOneActionFinishedListener = l;
	}
	public void setTotalGroup(int group) {
		mTotalGroup = group;
	}

	public int getTotalGroup() {
		return mTotalGroup;
	}

	public void setGroupIndex(int index) {
		mGroupIndex = index;
	}

	public int getGroupIndex() {
		return mGroupIndex;
	}

	public void setActionIndex(int index) {
		mActionIndex = index;
	}

	public int getActionIndex() {
		return mActionIndex;
	}

	public void setTotalActionCount(int totalActionCount) {
		this.mTotalActionCount = totalActionCount;
	}

	public int getTotalActionCount() {
		return mTotalActionCount;
	}

	protected String mAudioPath;
	protected String mVideoPath;

	public void setActionInfos(String videoPath, String audioPath) {
		this.mVideoPath = videoPath;
		this.mAudioPath = audioPath;
	}

	public String getVideoPath() {
		return mVideoPath;
	}

	public String getAudioPath() {
		return mAudioPath;
	}
	public boolean isFinished(){
		
		// True only for the last group of the last action, with the action index counted from
		// zero. For example, 3 groups and 4 actions give true at group 3 and action index 3.
		return getGroupIndex()==getTotalGroup()&&getActionIndex()==(getTotalActionCount()-1);
	}
	public void playActionVideo(MediaPlayer.OnCompletionListener completionListener) {
		try {
			mVideoPlayer.reset();
			mVideoPlayer.setDataSource(mVideoPath);
			mVideoPlayer.prepare();
			mVideoPlayer.start();
			// The listener is set after start, so if an earlier step throws, the previous listener
			// stays in place.
			mVideoPlayer.setOnCompletionListener(completionListener);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing here; CountActionPlayer overrides it to start its opening cue.
	 */
	public void playActionAudio(MediaPlayer.OnCompletionListener completionListener) {

	}

	public void playAudioWithUrl(String url,
			MediaPlayer.OnCompletionListener completionListener) {

		try {
			// A null listener keeps whichever listener the audio player already has.
			if (completionListener != null) {
				mAudioPlayer.setOnCompletionListener(completionListener);
			}
			mAudioPlayer.reset();
			mAudioPlayer.setDataSource(url);
			mAudioPlayer.prepare();
			mAudioPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void playAudioWithID(int resID, MediaPlayer.OnCompletionListener completionListener) {
		if (completionListener != null) {
			mAudioPlayer.setOnCompletionListener(completionListener);
		}
		// Loading goes through PlanMediaPlayer's context-and-resource overload, with no reset or
		// prepare step in this method.
		mAudioPlayer.setDataSource(mContext, resID);
		mAudioPlayer.start();
	}

	/**
	 * Maps groups 1 to 5 to their spoken clip and throws for any other number; CountActionPlayer's
	 * listener catches that exception.
	 */
	public int getGroupResID(int group) throws Exception {
		int id;
		switch (group) {
		case 1:
			id = R.raw.group_1;
			break;
		case 2:
			id = R.raw.group_2;
			break;
		case 3:
			id = R.raw.group_3;
			break;
		case 4:
			id = R.raw.group_4;
			break;
		case 5:
			id = R.raw.group_5;
			break;
		default:
			throw new Exception("组数异常");
		}
		return id;
	}

	/**
	 * Only twelve target counts have a clip: 5, 8, 10, 12, 15, 20, 25, 30, 35, 40, 45 and 50. Any
	 * other count throws.
	 */
	public int getCountResID(int count) throws Exception {
		int id;
		switch (count) {
		case 5:
			id = R.raw.ido5;
			break;
		case 8:
			id = R.raw.ido8;
			break;
		case 10:
			id = R.raw.ido10;
			break;
		case 12:
			id = R.raw.ido12;
			break;
		case 15:
			id = R.raw.ido15;
			break;
		case 20:
			id = R.raw.ido20;
			break;
		case 25:
			id = R.raw.ido25;
			break;
		case 30:
			id = R.raw.ido30;
			break;
		case 35:
			id = R.raw.ido35;
			break;
		case 40:
			id = R.raw.ido40;
			break;
		case 45:
			id = R.raw.ido45;
			break;
		case 50:
			id = R.raw.ido50;
			break;
		default:
			throw new Exception("总个数异常");
		}
		return id;
	}

	/**
	 * Repetition numbers 1 to 50 each map to a spoken clip, while 0, negatives and anything above
	 * 50 throw.
	 */
	public int getNumberResID(int number) throws Exception {
		int id;
		switch (number) {
		case 1:
			id = R.raw.no1;
			break;
		case 2:
			id = R.raw.no2;
			break;
		case 3:
			id = R.raw.no3;
			break;
		case 4:
			id = R.raw.no4;
			break;
		case 5:
			id = R.raw.no5;
			break;
		case 6:
			id = R.raw.no6;
			break;
		case 7:
			id = R.raw.no7;
			break;
		case 8:
			id = R.raw.no8;
			break;
		case 9:
			id = R.raw.no9;
			break;
		case 10:
			id = R.raw.no10;
			break;
		case 11:
			id = R.raw.no11;
			break;
		case 12:
			id = R.raw.no12;
			break;
		case 13:
			id = R.raw.no13;
			break;
		case 14:
			id = R.raw.no14;
			break;
		case 15:
			id = R.raw.no15;
			break;
		case 16:
			id = R.raw.no16;
			break;
		case 17:
			id = R.raw.no17;
			break;
		case 18:
			id = R.raw.no18;
			break;
		case 19:
			id = R.raw.no19;
			break;
		case 20:
			id = R.raw.no20;
			break;
		case 21:
			id = R.raw.no21;
			break;
		case 22:
			id = R.raw.no22;
			break;
		case 23:
			id = R.raw.no23;
			break;
		case 24:
			id = R.raw.no24;
			break;
		case 25:
			id = R.raw.no25;
			break;
		case 26:
			id = R.raw.no26;
			break;
		case 27:
			id = R.raw.no27;
			break;
		case 28:
			id = R.raw.no28;
			break;
		case 29:
			id = R.raw.no29;
			break;
		case 30:
			id = R.raw.no30;
			break;
		case 31:
			id = R.raw.no31;
			break;
		case 32:
			id = R.raw.no32;
			break;
		case 33:
			id = R.raw.no33;
			break;
		case 34:
			id = R.raw.no34;
			break;
		case 35:
			id = R.raw.no35;
			break;
		case 36:
			id = R.raw.no36;
			break;
		case 37:
			id = R.raw.no37;
			break;
		case 38:
			id = R.raw.no38;
			break;
		case 39:
			id = R.raw.no39;
			break;
		case 40:
			id = R.raw.no40;
			break;
		case 41:
			id = R.raw.no41;
			break;
		case 42:
			id = R.raw.no42;
			break;
		case 43:
			id = R.raw.no43;
			break;
		case 44:
			id = R.raw.no44;
			break;
		case 45:
			id = R.raw.no45;
			break;
		case 46:
			id = R.raw.no46;
			break;
		case 47:
			id = R.raw.no47;
			break;
		case 48:
			id = R.raw.no48;
			break;
		case 49:
			id = R.raw.no49;
			break;
		case 50:
			id = R.raw.no50;
			break;
		default:
			throw new Exception("执行个数异常");
		}
		return id;
	}

	@Override
	public void startPlay() {
		// Starts only the players that are not already running, so a second call leaves running
		// players as they are.
		if (this.mVideoPlayer != null) {
			if (!mVideoPlayer.isPlaying())
				mVideoPlayer.start();
		}
		if (this.mAudioPlayer != null) {
			if (!mAudioPlayer.isPlaying())
				mAudioPlayer.start();
		}

	}

	@Override
	public void stopPlay() {
		if (this.mVideoPlayer != null) {
			if (mVideoPlayer.isPlaying())
				mVideoPlayer.stop();
		}
		if (this.mAudioPlayer != null) {
			if (mAudioPlayer.isPlaying())
				mAudioPlayer.stop();
		}
	}

	@Override
	public void pausePlay() {
		// Video is paused only when it is playing, while audio is paused without that check.
		if (this.mVideoPlayer != null) {
			if (mVideoPlayer.isPlaying())
				mVideoPlayer.pause();
		}
		if (this.mAudioPlayer != null) {
			mAudioPlayer.pause();
		}
	}

	@Override
	public void resumePlay() {
		if (this.mVideoPlayer != null) {
			mVideoPlayer.start();
		}
		if (this.mAudioPlayer != null) {
			mAudioPlayer.start();
		}
	}

	@Override
	public void releasePlay() {
		// Both players are released and set to null, so the null checks in the other lifecycle
		// methods skip them afterwards. The release also reaches every other action that holds
		// these same players.
		if (this.mVideoPlayer != null) {
			if (mVideoPlayer.isPlaying())
				mVideoPlayer.stop();
			this.mVideoPlayer.release();
			this.mVideoPlayer = null;
		}
		if (this.mAudioPlayer != null) {
			if (mAudioPlayer.isPlaying())
				mAudioPlayer.stop();
			this.mAudioPlayer.release();
			this.mAudioPlayer = null;
		}
	}

}
