/*
 * Plays one counted exercise as a chain of voice cues driven by MediaPlayer completion callbacks,
 * while the action video loops underneath. startPlay starts the opening cue and the video
 * together. Each audio completion reads mActionStatus, moves it one step and queues the next clip:
 * opening, then the action's own audio, then the group number, then the target count, then the
 * countdown. After the countdown, each finished video loop speaks the next number until mCount is
 * reached. An ending clip and a rest clip follow, and then the listener is told the group is done.
 */
package com.bellenor.fitness.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.bellenor.fitness.R;
import com.bellenor.fitness.utils.ZHLOG;

public class CountActionPlayer extends SingletionActionPlayer {
	public CountActionPlayer(Context context, PlanMediaPlayer videoPlayer,
			PlanMediaPlayer audioPlayer) {
		super(context, videoPlayer, audioPlayer);
	}

	int mCount;
	OnGroupFinishedListener mGroupFinishedListener;

	@Override
	public void setGroupFinishedListener(OnGroupFinishedListener l) {
		mGroupFinishedListener = l;
	}

	public void setCount(int count) {
		mCount = count;
	}

	@Override
	public void startPlay() {
		// Resets the repetition counter so that a restarted action counts again from 1.
		mDidCount = 0;
		playActionAudio(audioCompletionListener);
		playActionVideo(videoCompletionListener);
	}

	@Override
	public void playActionAudio(MediaPlayer.OnCompletionListener listener) {
		mActionStatus = ACTION_STATUS_PROLOGUE;
		playAudioWithID(mFirstResId, listener);
	}

	static final int ACTION_STATUS_PROLOGUE = 1;// 开场白
	static final int ACTION_STATUS_PROFILE = 2;// 说明
	static final int ACTION_STATUS_GROUP = 3;// 级数
	static final int ACTION_STATUS_COUNT = 4;// 次数
	static final int ACTION_STATUS_PREPARE = 5;// 准备
	static final int ACTION_STATUS_DOING = 6;// 正在执行

	static final int ACTION_STATUS_ENDING = 7;// 结束语
	static final int ACTION_STATUS_REST = 8;// 休息

	int mDidCount;
	int mActionStatus;
	MediaPlayer.OnCompletionListener audioCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Any exception, such as a group outside 1 to 5 or a count with no clip, is swallowed,
			// and the cue chain simply stops.
			try {
				switch (mActionStatus) {
				case ACTION_STATUS_PROLOGUE:
					ZHLOG.d("播放顺序", "对白  播放完");
					mActionStatus = ACTION_STATUS_PROFILE;
					playAudioWithUrl(getAudioPath(), audioCompletionListener);
					break;
				case ACTION_STATUS_PROFILE:
					ZHLOG.d("播放顺序", "简介  播放完");
					mActionStatus = ACTION_STATUS_GROUP;
					playAudioWithID(getGroupResID(getGroupIndex()), audioCompletionListener);
					break;
				case ACTION_STATUS_GROUP:
					ZHLOG.d("播放顺序", "级数   播放完");
					mActionStatus = ACTION_STATUS_COUNT;
					playAudioWithID(getCountResID(mCount), audioCompletionListener);
					break;
				case ACTION_STATUS_COUNT:
					ZHLOG.d("播放顺序", "次数   播放完");
					mActionStatus = ACTION_STATUS_PREPARE;
					playAudioWithID(R.raw.c54321_go, audioCompletionListener);
					break;
				case ACTION_STATUS_PREPARE:
					ZHLOG.d("播放顺序", "54321go 播放完");
					mActionStatus = ACTION_STATUS_DOING;
					// Rewinding makes the first counted loop begin at the go cue rather than
					// partway through the clip.
					mVideoPlayer.seekTo(0);
					mVideoPlayer.setOnCompletionListener(videoCompletionListener);
					break;
				// Reached from the last number clip, whose completion arrives with the status
				// already set to ENDING by the video listener. Earlier number clips complete while
				// the status is DOING, which has no case here.
				case ACTION_STATUS_ENDING:
					ZHLOG.d("播放顺序", "结束语  播放完");
					mActionStatus = ACTION_STATUS_REST;
					if(isFinished()){
						playAudioWithID(R.raw.congratulations_you_complete_course, audioCompletionListener);
					}else{
						playAudioWithID(R.raw.have_a_rest, audioCompletionListener);
					}
					
					break;
				case ACTION_STATUS_REST:
					ZHLOG.d("播放顺序", "休息一下  播放完");
					if (mGroupFinishedListener != null) {
						mGroupFinishedListener.onGroupFinished();
						int group = getGroupIndex();
						// The group index moves on only after the listener is notified, and only
						// when a listener is set. It stays put once it equals getTotalGroup().
						if (group != getTotalGroup()) {
							setGroupIndex(group + 1);
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	};
	MediaPlayer.OnCompletionListener videoCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// loop the video; each completed loop counts one repetition
			mp.seekTo(0);
			mp.start();
			// Loops restart in every status, so the video keeps running during the opening cues,
			// but only loops in DOING are counted.
			try {
				switch (mActionStatus) {
				case ACTION_STATUS_DOING:
					mDidCount++;
					// Example with mCount 10: loops 1 to 10 each speak their number, and the tenth
					// loop switches the status to ENDING, so later loops fall through to default.
					if (mDidCount < mCount + 1) {
						ZHLOG.d("videoCompletionListener", "mDidCount=" + mDidCount + "   mCount=" + mCount);
						playAudioWithID(getNumberResID(mDidCount), audioCompletionListener);
						if (mDidCount == mCount) {
							mActionStatus = ACTION_STATUS_ENDING;
						}
					} else {
						mVideoPlayer.pause();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	};

}
