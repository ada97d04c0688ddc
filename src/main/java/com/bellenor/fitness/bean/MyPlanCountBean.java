/*
 * Plain data holder: a header, a nickname and two counts, joining and joined.
 */
package com.bellenor.fitness.bean;

public class MyPlanCountBean {

	public String header;
	public String nicker;
	public int joining;
	public int joined;

}
