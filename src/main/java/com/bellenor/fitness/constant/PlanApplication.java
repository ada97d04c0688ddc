/*
 * Sets up process-wide state for the app when it starts and exposes it through static fields and
 * helpers. onCreate stores the instance, then runs the chat setup, screen size, storage folders,
 * screen-off listener and image loader setup in that order, and finally creates the download
 * service. Dialogs and activities read screenWidth, screenHeight, the image options and the
 * storage paths after startup. The static helpers dip2px, px2dip and the keyboard methods go
 * through instance, so they work only after onCreate has run.
 */
package com.bellenor.fitness.constant;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.bellenor.fitness.activity.PlanMediaPlayerActivityEx;
import com.bellenor.fitness.bitmapdrawable.CircleBitmapDisplayer;
import com.bellenor.fitness.hxhelper.DemoHXSDKHelper;
import com.bellenor.fitness.receiver.ScreenObserver;
import com.bellenor.fitness.service.DownloadService;
import com.bellenor.fitness.utils.AppManager;
import com.bellenor.fitness.utils.ZHLOG;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PlanApplication extends Application {
	  private ScreenObserver mScreenObserver;

	/**
	 * Set first in onCreate; the chat setup, the dip/px helpers and the keyboard helpers all read
	 * it.
	 */
	public static PlanApplication instance;
	public static DownloadService downloadService;
	public static String currentUserNick = "";

	/**
	 * image loader
	 */
	public static ImageLoaderConfiguration config;
	/**
	 * Display options built in initImageLoaderParam; they stay null until onCreate has run.
	 */
	public static DisplayImageOptions options_circle;
	public static DisplayImageOptions options_round;
	public static DisplayImageOptions options_normal_h;
	public static DisplayImageOptions options_normal_v;
	/** data dir on sdcard */
	public static String appDataDir;
	/** image cache dir on sdcard */
	public static String appImageDir;
	public static String appMoiveDir;
	public static String appPhotoDir;
	/**
	 * Pixel size of the display, read once at startup; the dialogs size their windows as fractions
	 * of these values.
	 */
	public static int screenWidth;
	public static int screenHeight;

	// huanxin code
	 public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
    public final String PREF_USERNAME = "username";

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initHXSDK, which passes instance to EMChat.init.
		instance = this;
		// 环信初始化是做了区分的
		initHXSDK();
		initApplication();
		initDir();
		initReceiver();
		initImageLoaderParam();
		// Created last, after the folders and image loader exist.
		downloadService = new DownloadService(this);
	}
	  
    /**
     * 用于用户手动切屏判断
     */
    private void initReceiver() {  
        mScreenObserver = new ScreenObserver(this);  
        // The callbacks run on screen state changes for as long as the application lives; only
        // onScreenOff does real work.
        mScreenObserver.startObserver(new ScreenObserver.ScreenStateListener() {  
            @Override  
            public void onUserPresent() {  
                // 用户解锁  
            }  
			
            @Override  
            public void onScreenOn() {  
                ZHLOG.d("mScreenObserver", "onScreenOn...");
            }  
  
            @Override  
            public void onScreenOff() {  
                // 灭屏时暂停正在播放的视频
                ZHLOG.d("mScreenObserver", "onScreenOff...");

                {
                	// Only the foreground activity is checked; if it is the video player, the flag
                	// is set before pausePlay so the player can tell this pause came from the
                	// screen turning off.
                	Activity curActivity = AppManager.getAppManager().currentActivity();
                	if(curActivity instanceof PlanMediaPlayerActivityEx) {
                		ZHLOG.d("mScreenObserver", "PlanMediaPlayerActivityEx  onScreenOff...");
                		((PlanMediaPlayerActivityEx) curActivity).mbScreenOff = true;
                		((PlanMediaPlayerActivityEx) curActivity).pausePlay();
                	}
                	
                }
            }  
        });  
    }  

	private void initDir() {
		// getExternalFilesDir returns null when external storage is unavailable: appMoiveDir stays null then.
		File fileDown = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		if (fileDown != null)
			appMoiveDir = fileDown.getAbsolutePath();
		// Each path is built as a plain string with "/" joins, so appImageDir and appPhotoDir are
		// always children of appDataDir.
		String sdCard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String pkgName = this.getPackageName();
		// For example, root "/storage/emulated/0" gives "/storage/emulated/0/com.bellenor.fitness".
		// The image and photo folders sit under it.
		appDataDir = String.format("%s/%s", sdCard, pkgName);
		appImageDir = String.format("%s/%s", appDataDir, "image");
		appPhotoDir = String.format("%s/%s", appDataDir, "photo");
		File fileSdCard = new File(sdCard);
		fileSdCard.mkdirs();
		File fileData = new File(appDataDir);
		if (!fileData.exists() && fileData.isDirectory()) {
			fileData.mkdirs();
		}
		File fileImage = new File(appImageDir);
		if (!fileImage.exists() && fileImage.isDirectory()) {
			fileImage.mkdirs();
		}
		File filePhoto = new File(appPhotoDir);
		// The photo folder is created whenever it is missing, including any missing parents.
		if (!filePhoto.exists())
			filePhoto.mkdirs();
		File file = new File(appImageDir);
		if (!file.exists() && !file.isDirectory())
			file.mkdirs();
		File imageBaseDir = new File(AppConstant.IMAGE_BASE_PATH);
		if (!imageBaseDir.exists())
			imageBaseDir.mkdirs();
		// mkdir creates only the last folder, so this succeeds only if the parent of THUMB_PATH
		// already exists.
		file = new File(AppConstant.THUMB_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(AppConstant.PHOTO_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	 private void initHXSDK() {
	        // Returns early in every process except the one named exactly like the package (case
	        // ignored), so the chat SDK and hxSDKHelper are set up once, in the main process.
	        int pid = android.os.Process.myPid();
	        String processAppName = getAppName(pid);
	        
	        if (processAppName == null || !processAppName.equalsIgnoreCase("com.bellenor.fitness")) {
	            // 不是主进程，直接返回
	            return;
	        }
	        
	        EMChat.getInstance().init(instance);
	        EMChat.getInstance().setDebugMode(false);//在做打包混淆时，要关闭debug模式
	        
	        // Runs only after EMChat is set up.
	        hxSDKHelper.onInit(this);
	    }

	private void initApplication() {
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;
	}

	private void initImageLoaderParam() {
		// Three loader threads with LIFO order, so the most recently requested image loads first;
		// keeping one size per image in memory saves memory when the same URL is shown at
		// different sizes.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(4)
				.denyCacheImageMultipleSizesInMemory().threadPoolSize(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);

		// Round avatar style: the image is subsampled by a power of two and EXIF rotation is
		// applied before the circle displayer draws it.
		options_circle = new DisplayImageOptions.Builder()
				.displayer(new CircleBitmapDisplayer(1)).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).build();
		options_round = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(1)).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).build();
		// The h and v options are built the same way: EXACTLY scaling, both caches on, EXIF
		// ignored.
		options_normal_h = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(false).build();
		options_normal_v = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(false).build();

	}

	/**
	 * The context argument is not read; the density comes from instance. Example: 230 dp at
	 * density 2.0 gives 230 * 2.0 + 0.5 = 460.5, cast to 460 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = instance.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest whole value. Example: 300 px at density
	 * 3.0 gives 100.5, cast to 100 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = instance.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Finds the running process with this pid and returns its name. The label lookup only confirms
	 * that the name resolves to an installed package. If that lookup throws, the entry is skipped,
	 * and with no other match the method returns null.
	 */
	private String getAppName(int pid) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        PackageManager pm = this.getPackageManager();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            try {
                if (info.pid == pid) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * Credentials are held in hxSDKHelper; these four accessors pass straight through to it.
     */
    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    public String getPassword() {
        return hxSDKHelper.getPassword();
    }
    
    public void setUserName(String username){
        hxSDKHelper.setHXId(username);
    }

    public void setPassword(String pwd){
        hxSDKHelper.setPassword(pwd);
    }
    public void logout(boolean isGCM,final EMCallBack emCallBack) {
        hxSDKHelper.logout(isGCM,emCallBack);
    }
    
    // 弹出输入法
 	public static void popupKeyborad() {
 		// Toggles the soft keyboard: it shows when hidden and hides when shown, so a second call
 		// closes it again.
 		InputMethodManager imm = (InputMethodManager) instance
 				.getSystemService(Context.INPUT_METHOD_SERVICE);
 		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
 	}
 	// 隐藏输入法
 	public static void hideKeyborad(EditText edit) {
 		InputMethodManager imm = (InputMethodManager) instance
 				.getSystemService(Activity.INPUT_METHOD_SERVICE);
 		// The token comes from the given field, so that field must be attached to a window.
 		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
 	}
}
