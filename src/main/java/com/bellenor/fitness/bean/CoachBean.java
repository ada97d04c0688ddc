package com.bellenor.fitness.bean;

import java.util.ArrayList;

/**
 * Coach/getComment answer: the coach, the plan he serves and the comments on him.
 */
public class CoachBean {

	public String publicimg;
	/** 0 can be bought, 1 full */
	public int status;
	public int price;
	public String plan_name;
	public String header;
	public String name;
	/** 1 fitness coach, otherwise dietitian */
	public int type;
	/** 0 male, otherwise female */
	public int gender;
	public int age;
	public int height;
	public int weight;
	public int duration;
	public String intro;
	public ArrayList<CommentBean> comment_list;

}
