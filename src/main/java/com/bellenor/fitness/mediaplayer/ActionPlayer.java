/*
 * Builds an ordered list of per-action players that all drive the same video and audio players,
 * and forwards playback calls to one of them by its position in the list. Each add call sets up a
 * new count-based or time-based player and numbers it as the next group, so the first one added is
 * group 1. The group-finished listener is copied into each player at the moment it is added, so
 * setOnGroupFinishedListener must be called before the add calls for them to receive it.
 */
package com.bellenor.fitness.mediaplayer;

import android.content.Context;

import com.bellenor.fitness.R;

import java.util.ArrayList;

public class ActionPlayer {
	/**
	 * The position of a player in this list is the index that the play, stop, pause and resume
	 * calls take.
	 */
	ArrayList<SingletionActionPlayer> mActions = new ArrayList<SingletionActionPlayer>();
	OnGroupFinishedListener mListener;
	Context mContext;
	PlanMediaPlayer mVideoPlayer;
	PlanMediaPlayer mAudioPlayer;
	public ActionPlayer(Context context,PlanMediaPlayer videoPlayer,PlanMediaPlayer audioPlayer){
		mContext=context;
		this.mVideoPlayer=videoPlayer;
		this.mAudioPlayer=audioPlayer;
		
	}
	public void setOnGroupFinishedListener(OnGroupFinishedListener l){
		mListener=l;
	}
	public static  int mFirstAudioResId=R.raw.the_first_action;
	public void addActionWithCount(String videoPath,String audioPath,int count,int totalGroup,int firstAudioResId){
		CountActionPlayer player= new CountActionPlayer(mContext,mVideoPlayer,mAudioPlayer);
		player.setActionInfos(videoPath, audioPath);
		player.setCount(count);
		// Group numbers start at 1 because getGroupResID in SingletionActionPlayer maps only 1 to
		// 5 to a spoken clip.
		player.setGroupIndex(mActions.size()+1);
		player.setGroupFinishedListener(mListener);
		player.setTotalGroup(totalGroup);
		player.setFirstResId(firstAudioResId);
		mActions.add(player);
	}
	public void addActionWithTime(String videoPath, String audioPath, int time, int totalGroup ,int firstAudioResId) {
		TimeActionPlayer player= new TimeActionPlayer(mContext, mVideoPlayer, mAudioPlayer);
		player.setActionInfos(videoPath, audioPath);
		player.setTime(time);
		player.setGroupIndex(mActions.size()+1);
		player.setGroupFinishedListener(mListener);
		player.setTotalGroup(totalGroup);
		player.setFirstResId(firstAudioResId);
		mActions.add(player);
	}
	
	public int getCurrentAction(){
		return 0;
	}
	public int getActionSize(){
		return mActions.size();
	}
	public void playAction(int index){
		// Out-of-range indexes are ignored silently, and so is any index on an empty list.
		if(index>=0&&index<mActions.size()){
		mActions.get(index).startPlay();
		}
	}
	public void stopPlayAction(int index){
		if(index>=0&&index<mActions.size()){
		mActions.get(index).stopPlay();
		}
	}
	public void resumePlayAction(int index){
		if(index>=0&&index<mActions.size()){
			mActions.get(index).resumePlay();
			}
	}
	public void pausePlayAction(int index){
		if(index>=0&&index<mActions.size()){
			mActions.get(index).pausePlay();
			}
	}
	public void releasePlayAction(int index){
		if(index>=0&&index<mActions.size()){
			mActions.get(index).pausePlay();
			}
	}
	public void clear(){
		mActions.clear();
	}

	/**
	 * @param totalActionCount
	 * 设置一个运动动作的总个数
	 */
	public void setTotalActionCount(int totalActionCount) {
		// Applies only to players already added, so call it after the add calls for isFinished to
		// see the value.
		for(int i=0;i<mActions.size();i++){
			mActions.get(i).setTotalActionCount(totalActionCount);
		}
	}

	/**
	 * @param actionIndex
	 * 设置某一个运动动作在一个运动动作总个数列表中的index值
	 */
	public void setActionIndex(int actionIndex) {
		for(int i=0;i<mActions.size();i++){
			mActions.get(i).setActionIndex(actionIndex);
		}
	}
	
}
