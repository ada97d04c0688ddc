package com.bellenor.fitness.domain;

/*************************************************************************************
 * 
 * 文件名: com.bellenor.fitness.domain.VideoEntity
 * 功  能：视频实体
*************************************************************************************/
public class VideoEntity {
	/**
	 * 视频ID
	 */
	public int ID;
	
	/**
	 * 视频标题
	 */
	public String title;
	
	/**
	 * 视频文件路径
	 */
	public String filePath;
	
	/**
	 * 视频时长
	 */
	public int duration;

	/**
	 * 视频大小
	 */
	public int size;
}
