package com.bellenor.fitness.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The actions of one course day. Passed to the player in a Bundle, so it is Serializable.
 */
public class CourseBeanOneDay implements Serializable {

	public ArrayList<CourseActionListBean> one_day_list;

}
