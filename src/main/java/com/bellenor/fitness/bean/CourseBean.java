package com.bellenor.fitness.bean;

import java.util.ArrayList;

/**
 * Course/getMyAllCourse answer. begin_time and end_time are in seconds.
 */
public class CourseBean {

	public long begin_time;
	public long end_time;
	public int days;
	public ArrayList<CourseBeanOneDay> course_list;

}
