package com.bellenor.fitness.bean;

/**
 * One coach of Coach/getMyCoachList. username is the coach's chat user id; type 1 fitness
 * coach, 3 dietitian.
 */
public class MyCoachItemBean {

	public String username;
	public String name;
	public int type;
	public int price;
	public String phone;
	public String header;

}
