package com.bellenor.fitness.bean;

/**
 * One body evaluation of Evaluate/getMyEvaluateList. time is in seconds.
 */
public class EvaluateItemBean {

	public int id;
	public long time;
	public String disease;
	public int staticheartrate;
	public int pushup;
	public int situp;
	public String erect;
	public String sideward;
	public String back;
	public String bending;

}
