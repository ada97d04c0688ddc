package com.bellenor.fitness.bean;

/**
 * Image upload answer: message "ok" on success.
 */
public class UploadResponse {

	public String message;

}
