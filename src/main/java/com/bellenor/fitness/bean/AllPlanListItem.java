package com.bellenor.fitness.bean;

/**
 * One plan of Plan/getAllPlanList. type 0 is a free plan, 1 a paid one.
 */
public class AllPlanListItem {

	public int id;
	public int type;
	public String title;
	public String coverimg;
	public int peoplenumber;

}
