package com.bellenor.fitness.bean;

import java.io.Serializable;

/**
 * One action of a course day. course_time is in seconds; type 1 counts repetitions, 2 counts
 * seconds; url is the video and voice the audio, both downloaded before playing.
 */
public class CourseActionListBean implements Serializable {

	public int id;
	public int courseid;
	public long course_time;
	public int isfinished;
	public String title;
	public String coverimg;
	public String url;
	public String voice;
	public int type;
	public int group;
	public int count;
	public int duration;

}
