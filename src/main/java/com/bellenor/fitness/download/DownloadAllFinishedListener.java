package com.bellenor.fitness.download;

/**
 * <br>Title: 所有任务完成回调接口</br>
 */
public interface DownloadAllFinishedListener {
	/**
	 * <br>Description: 全部任务完成，无失败项</br>
	 */
	public void onSuccess();
	
	/**
	 * <br>Description: 有失败下载</br>
	 */
	public void onFailed();

}
