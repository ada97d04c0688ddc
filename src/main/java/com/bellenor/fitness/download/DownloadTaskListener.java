package com.bellenor.fitness.download;

/**
 * <br>Title: 下载监听</br>
 */
public interface DownloadTaskListener {
    /**
     * <br>Description: 开始下载</br>
     * @param taskId
     */
    public void startDownload(String taskId);

    /**
     * 
     * <br>Description: 等待处理</br>
     * @param taskId
     */
    public void waitDownload(String taskId);

    /**
     * <br>Description: 正在下载</br>
     * @param taskId
     * @param downLength   已下载长度
     * @param totalLength  总长度
     * @param speed        下载速度
     * @param progress     下载进度
     */
    public void updateProgress(String taskId, long downLength, long totalLength,
            int speed, int progress);

    /**
     * <br>Description: 完成下载</br>
     * @param taskId
     */
    public void finishDownload(String taskId);

    /**
     * <br>Description: 暂停下载</br>
     * @param taskId
     */
    public void pauseTask(String taskId);

    /**
     * <br>Description: 删除任务</br>
     * @param taskId
     */
    public void deleteTask(String taskId);

    /**
     * <br>Description: 下载出错</br>
     * @param errorCode
     * @param taskId
     */
    public void errorDownload(String taskId, int errorCode);
}
