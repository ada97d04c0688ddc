/*
 * Full-screen, non-cancelable dialog with five image buttons (play, next, previous, close, music)
 * and a time label. Every button click reaches the single onClick switch, which picks a private
 * helper by view id. That helper forwards the same resource id to whichever OnBtnClickListener the
 * caller registered for that button. The fragment itself never acts on a click or dismisses
 * itself. Listeners are plain fields, so they can be set before or after the dialog is shown, and
 * a button with no listener does nothing.
 */
package com.bellenor.fitness.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenor.fitness.R;

public class PlayPauseDialog extends DialogFragment implements View.OnClickListener {

    private ImageView mIvPlay;

    private ImageView mIvNext;

    private ImageView mIvPre;

    private ImageView mIvClose;

    private ImageView mIvMusic;

    private TextView mTvTime;
    
	/**
	 * Each button has its own listener slot, null until a setter fills it; the same listener
	 * object may be passed to several setters because it receives the clicked view id.
	 */
	private OnBtnClickListener onPlayListener;
	
	private OnBtnClickListener onNextListener;
	
	private OnBtnClickListener onPreListener;
	
	private OnBtnClickListener onCloseListener;
	
	private OnBtnClickListener onMusicListener;
	
	
    public OnBtnClickListener getOnPlayListener() {
		return onPlayListener;
	}

	public void setOnPlayListener(OnBtnClickListener onPlayListener) {
		this.onPlayListener = onPlayListener;
	}

	public void setOnNextListener(OnBtnClickListener onNextListener) {
		this.onNextListener = onNextListener;
	}

	public void setOnPreListener(OnBtnClickListener onPreListener) {
		this.onPreListener = onPreListener;
	}

	public void setOnCloseListener(OnBtnClickListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	public void setOnMusicListener(OnBtnClickListener onMusicListener) {
		this.onMusicListener = onMusicListener;
	}


	/**
	 * The style is set in onCreate because setStyle only takes effect when called before the
	 * dialog is created.
	 */
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setStyle(STYLE_NORMAL, R.style.dialog_full_transport);  
    }  
  
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        // Removing the title must come before any content is added to the window, which is why it
        // runs first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  
        View view = inflater.inflate(R.layout.dialog_play_pause, container);  
        mIvPlay = (ImageView)view.findViewById(R.id.iv_play);
        mIvNext = (ImageView)view.findViewById(R.id.iv_next);
        mIvPre = (ImageView)view.findViewById(R.id.iv_pre);
        mIvClose = (ImageView)view.findViewById(R.id.iv_close);
        mIvMusic = (ImageView)view.findViewById(R.id.iv_music);
        mTvTime = (TextView)view.findViewById(R.id.tv_time);
        
        mIvPlay.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        mIvPre.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIvMusic.setOnClickListener(this);
        
        // With cancel turned off, neither the back key nor a touch outside closes the dialog, so
        // the close button only has an effect if a close listener is set.
        this.setCancelable(false);
        return view;  
    }  

    @Override
    public void onClick(View v) {
        // Dispatch is by view id only; a view with any other id falls through to default and is
        // ignored.
        switch (v.getId()){
            case R.id.iv_close:
                onClose();
                break;
            case R.id.iv_play:
                onPlay();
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
            default:
                break;
        }
    }

    /**
     * Each helper checks its listener for null first, then passes the resource id of its own
     * button.
     */
    private void onClose(){
        if (onCloseListener != null){
        	onCloseListener.onClick(R.id.iv_close);
        }
    }
    
    private void onMusic(){
        if (onMusicListener != null){
        	onMusicListener.onClick(R.id.iv_music);
        }
    }
    
    private void onPre(){
        if (onPreListener != null){
        	onPreListener.onClick(R.id.iv_pre);
        }
    }
    
    private void onNext(){
        if (onNextListener != null){
        	onNextListener.onClick(R.id.iv_next);
        }
    }
    
    private void onPlay(){
        if (onPlayListener != null){
        	onPlayListener.onClick(R.id.iv_play);
        }
    }
    
    /**
     * Callback for all five buttons; id is the resource id of the clicked image, e.g. R.id.iv_next
     * for the next button.
     */
    public interface OnBtnClickListener{
    	
    	public void onClick(int id);
    }
}
