/*
 * Plan/getMyPlanList answer: the user's plans, one PlanBasicListItemBean for each.
 */
package com.bellenor.fitness.bean;

import java.util.ArrayList;

public class PlanBasicBean {

	public ArrayList<PlanBasicListItemBean> plan_list;

}
