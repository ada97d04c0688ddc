package com.bellenor.fitness.bean;

/**
 * File/getImageParam answer: where and how to upload an image, and the image's url afterwards.
 */
public class UpYunBean {

	public int errno;
	public UpYunData data;

	public static class UpYunData {
		public String policy;
		public String signature;
		public String upload_url;
		public String url;
	}

}
