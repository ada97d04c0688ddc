/*
 * Plan/getAllPlanList answer: the plans, one AllPlanListItem for each.
 */
package com.bellenor.fitness.bean;

import java.util.ArrayList;

public class AllPlanBean {

	public ArrayList<AllPlanListItem> plan_list;

}
