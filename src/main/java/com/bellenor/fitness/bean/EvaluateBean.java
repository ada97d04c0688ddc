/*
 * Evaluate/getMyEvaluateList answer: the user's evaluations, one EvaluateItemBean for each.
 */
package com.bellenor.fitness.bean;

import java.util.ArrayList;

public class EvaluateBean {

	public ArrayList<EvaluateItemBean> evaluate_list;

}
