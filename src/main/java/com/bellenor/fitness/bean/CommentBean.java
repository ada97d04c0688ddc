package com.bellenor.fitness.bean;

/**
 * One comment on a coach. time is in seconds.
 */
public class CommentBean {

	public int id;
	public int userid;
	public String header;
	public String nicker;
	public String content;
	public long time;

}
