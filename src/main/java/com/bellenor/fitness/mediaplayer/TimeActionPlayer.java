/*
 * Plays one timed exercise. It starts the action video, then chains audio clips, and each clip's
 * completion picks the next one from mActionStatus. The order is an opening clip, the action's own
 * audio from getAudioPath, a clip announcing the length set by setTime, and a count-in. Then a
 * java.util.Timer plays, once a second, a tick clip, a five-seconds-left clip, or a stop clip once
 * mDidTime reaches mTime. Completion and rest clips follow, and then the group-finished listener
 * is told. setTime must hold a listed length before the duration step, and pausing sets
 * mPauseTimer so that ticks stop counting.
 */
package com.bellenor.fitness.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.bellenor.fitness.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>TimeActionPlayer</p><p>
 * 计时式动作播放器</p><p>
 * 1.播放video</p><p>
 * 2.锻炼音频
 *  * 语音序列
 *   i. 准备
 *   ii.动作名称
 *   iii.动作时间
 *   iv.录制好的倒数时间：5、4、3、2、1
 *   v. 停止
 *   vi. 完成，休息
 */
public class TimeActionPlayer extends SingletionActionPlayer{


    /**
     * Both players go straight to the superclass; this class only starts, pauses and resumes them.
     */
    public TimeActionPlayer(Context context, PlanMediaPlayer videoPlayer, PlanMediaPlayer audioPlayer) {
        super(context, videoPlayer, audioPlayer);
    }

    @Override
    public void setGroupFinishedListener(OnGroupFinishedListener listener) {
        // Called with no arguments once the rest clip at the end of the sequence finishes; if it
        // is null, the sequence simply ends.
        this.mGroupFinishedListener = listener;
    }

    /**
     * Length of the countdown in seconds, compared against mDidTime on each one-second tick; it
     * must be one of the values getTimeResID lists.
     */
    public void setTime(int time) {
        this.mTime = time;
    }

    @Override
    public void startPlay() {
        // Cleared here so a fresh play starts with the timer counting, even after an earlier
        // stopPlay. The countdown starts again from zero on a new timer: the old one may be
        // cancelled or still ticking.
        mPauseTimer = false;
        mDidTime = 0;
        // A cancelled java.util.Timer rejects new tasks, so a new one is needed before the
        // countdown can be scheduled again.
        mTimer.cancel();
        mTimer = new Timer();
        // The video gets no completion listener; only audio completions move the sequence forward.
        this.playActionVideo(null);
        this.playActionAudio(audioCompletionListener);
    }

    @Override
    public void stopPlay() {
        // Pauses rather than releasing anything: the countdown task keeps firing but skips
        // counting while mPauseTimer is set, so resumePlay continues from the same mDidTime.
        mPauseTimer = true;
        mVideoPlayer.pause();
        mAudioPlayer.pause();
    }

    @Override
    public void pausePlay() {
        stopPlay();
    }

    @Override
    public void resumePlay() {
        mPauseTimer = false;
        mVideoPlayer.start();
        mAudioPlayer.start();
    }

    @Override
    public void playActionAudio(MediaPlayer.OnCompletionListener audioCompletionListener) {
        // Resetting the step here means the next audio completion moves on to the action's own
        // clip.
        mActionStatus = ACTION_STATUS_PROLOGUE;
        this.playAudioWithID(R.raw.do_la_shen, audioCompletionListener);
    }


    final static int ACTION_STATUS_PROLOGUE = 1;
    final static int ACTION_STATUS_PROFILE = 2;
    final static int ACTION_STATUS_GROUP = 3;
    final static int ACTION_STATUS_TIME = 4;
    final static int ACTION_STATUS_PREPARE = 5;
    final static int ACTION_STATUS_DOING = 6;
    final static int ACTION_STATUS_ENDING = 7;  //完成
    final static int ACTION_STATUS_REST= 8;  //休息
    /**
     * Current step; the listener reads it to choose the clip that follows the one that just ended.
     */
    int mActionStatus;
    //记录当前行动时间
    int mTime;
    //记录动作进行时间
    int mDidTime;
    /**
     * Stops a second countdown from being scheduled: each tick clip also ends while the step is
     * PREPARE and re-enters that case.
     */
    boolean mTimerWorking = false;
    /**
     * Written by the player methods and read on the Timer's own thread, hence volatile.
     */
    volatile boolean mPauseTimer = false;
    Timer mTimer = new Timer();
    OnGroupFinishedListener mGroupFinishedListener;

    /**
     * Maps the countdown length in seconds to its announcement clip; any unlisted value, such as 0
     * or 55, throws.
     */
    public int getTimeResID(int time) throws Exception{
        int resID = 0;
        switch (time) {
            case 10:
                resID = R.raw.time10;
                break;
            case 15:
                resID = R.raw.time15;
                break;
            case 20:
                resID = R.raw.time20;
                break;
            case 25:
                resID = R.raw.time25;
                break;
            case 30:
                resID = R.raw.time30;
                break;
            case 35:
                resID = R.raw.time35;
                break;
            case 40:
                resID = R.raw.time40;
                break;
            case 45:
                resID = R.raw.time45;
                break;
            case 50:
                resID = R.raw.time50;
                break;
            case 60:
                resID = R.raw.time60;
                break;
            case 90:
                resID = R.raw.time90;
                break;
            case 120:
                resID = R.raw.time120;
                break;
            case 150:
                resID = R.raw.time150;
                break;
            default:{
                throw new Exception("执行时间异常");
            }
        }
        return resID;
    }

    /**
     * One listener drives the whole sequence: each finished clip advances mActionStatus and plays
     * the next clip, passing the listener again so the chain goes on. Any exception, such as one
     * from an unlisted mTime, is swallowed and no further clip plays.
     */
    MediaPlayer.OnCompletionListener audioCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                switch (mActionStatus) {
                    case ACTION_STATUS_PROLOGUE:
                        mActionStatus = ACTION_STATUS_PROFILE;
                        TimeActionPlayer.this.playAudioWithUrl(TimeActionPlayer.this.getAudioPath(), audioCompletionListener);
                        break;
                    case ACTION_STATUS_PROFILE:
                        mActionStatus = ACTION_STATUS_TIME;
                        TimeActionPlayer.this.playAudioWithID(getTimeResID(mTime), audioCompletionListener);
                        break;
                    // Leads to the same duration step as the action clip does.
                    case ACTION_STATUS_GROUP:
                        mActionStatus = ACTION_STATUS_TIME;
                        TimeActionPlayer.this.playAudioWithID(getTimeResID(mTime), audioCompletionListener);
                        break;
                    case ACTION_STATUS_TIME:
                        // Cleared so that the PREPARE step which follows schedules exactly one new
                        // countdown.
                        mTimerWorking = false;
                        mActionStatus = ACTION_STATUS_PREPARE;
                        TimeActionPlayer.this.playAudioWithID(R.raw.c54321_go, audioCompletionListener);
                        break;
                    case ACTION_STATUS_PREPARE:
                        if (!mTimerWorking) {
                            mTimerWorking = true;
                            // First tick after one second, then one every second, on the Timer's
                            // background thread.
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (mPauseTimer) {//暂停播放
                                    } else {
                                        mDidTime++;
                                        // With mTime 30, ticks 1 to 24 and 26 to 29 play the tick
                                        // clip, tick 25 plays the five-seconds-left clip, and tick
                                        // 30 takes the stop branch.
                                        if (mTime - mDidTime == 5) {
                                            TimeActionPlayer.this.playAudioWithID(R.raw.goodbye_five_seconds, audioCompletionListener);
                                        } else if (mTime == mDidTime) {
                                            // Cancelling from inside its own task ends the
                                            // countdown; startPlay creates a new Timer before
                                            // another run.
                                            mTimer.cancel();
                                            // Set before the stop clip so that its completion
                                            // moves on to the completion clip.
                                            mActionStatus = ACTION_STATUS_DOING;
                                            TimeActionPlayer.this.playAudioWithID(R.raw.stop, audioCompletionListener);
                                        } else {
                                            TimeActionPlayer.this.playAudioWithID(R.raw.timer, audioCompletionListener);
                                        }
                                    }
                                }
                            }, 1000, 1000);
                        }
                        break;
                    case ACTION_STATUS_DOING:
                        mActionStatus = ACTION_STATUS_ENDING;
                        TimeActionPlayer.this.playAudioWithID(R.raw.congratulations_you_complete_course, audioCompletionListener);
                        break;
                    case ACTION_STATUS_ENDING:
                        mActionStatus = ACTION_STATUS_REST;
                        TimeActionPlayer.this.playAudioWithID(R.raw.have_a_rest, audioCompletionListener);
                        break;
                    case ACTION_STATUS_REST:
                        // Last step: no clip follows, so nothing more plays until startPlay runs
                        // again.
                        if (mGroupFinishedListener != null) {
                            mGroupFinishedListener.onGroupFinished();
                        }
                        break;
                }
            }catch (Exception e) {
            }
        }
    };
}
