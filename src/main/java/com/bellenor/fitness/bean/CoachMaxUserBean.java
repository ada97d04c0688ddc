package com.bellenor.fitness.bean;

/**
 * Order/checkCoachMaxUsers answer: is_max 0 the coach takes more users, 1 full.
 */
public class CoachMaxUserBean {

	public int is_max;

}
