package com.bellenor.fitness.download;

/**
 * <br>Title: 下载任务</br>
 * One file for DownloadService: url is also the task id given to the listeners.
 */
public class DownloadInfo {

	public String url;
	public String fileName;
	/** folder to save into; null means MzsConstant.DOWNLOAD_PATH */
	public String savePath;

	public DownloadInfo(String url, String fileName, String savePath) {
		this.url = url;
		this.fileName = fileName;
		this.savePath = savePath;
	}
}
