/*
 * Coach/getMyCoachList answer: the user's coaches, one MyCoachItemBean for each.
 */
package com.bellenor.fitness.bean;

import java.util.ArrayList;

public class MyCoachBean {

	public ArrayList<MyCoachItemBean> coach_list;

}
