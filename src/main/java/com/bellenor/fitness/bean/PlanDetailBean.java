/*
 * Carries the plan's head fields plus its coaches and intro entries, reusing the nested Coach and
 * Intro types from PlanDetailListItem.
 */
package com.bellenor.fitness.bean;

import java.util.ArrayList;

/**
 * Plan/getPlanDetail answer.
 */
public class PlanDetailBean {

	public String title;
	public String coverimg;
	public int peoplenumber;
	public ArrayList<PlanDetailListItem.Coach> coach_list;
	public ArrayList<PlanDetailListItem.Intro> intro_list;

}
