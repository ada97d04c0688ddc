package com.bellenor.fitness.bean;

/**
 * One row of the plan detail list. itemType 3 head, 0 coach, 1 title, 2 intro.
 */
public class PlanDetailListItem {

	public int itemType;
	public String title;
	public String coverimg;
	public int peoplenumber;
	public Coach coach;
	public Intro intro;

	public static class Coach {
		public int coachid;
		public String header;
		public String name;
		/** 1 fitness coach, otherwise dietitian */
		public int type;
		public int duration;
		public int price;
	}

	public static class Intro {
		public String icon;
		public String title;
		public String intro;
	}

}
