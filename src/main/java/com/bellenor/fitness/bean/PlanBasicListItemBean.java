package com.bellenor.fitness.bean;

/**
 * One plan of Plan/getMyPlanList. status 1 paid, 2 evaluating, 3 courses ready; times in seconds.
 */
public class PlanBasicListItemBean {

	public int pid;
	public int status;
	public int coachid;
	public int isfree;
	public String header;
	public String coverimg;
	public int begin_time;
	public int end_time;

}
