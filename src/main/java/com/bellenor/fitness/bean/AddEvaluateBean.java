/*
 * Plain data holder with public fields and no methods; sizes and counts are ints, birthday is the
 * only long, and five entries (erect, sideward, bending, disease, back) are strings.
 */
package com.bellenor.fitness.bean;

public class AddEvaluateBean {

	public int uid;
	public int gender;
	public long birthday;
	public int height;
	public int weight;
	public int bfr;
	public int lupperarm;
	public int rupperarm;
	public int lthighcircle;
	public int rthighcircle;
	public int waistwidth;
	public int staticheartrate;
	public String erect;
	public String sideward;
	public String bending;
	public int bustwidth;
	public int breechwidth;
	public int pushup;
	public int situp;
	public String disease;
	public String back;

	public int errno;
	
}
