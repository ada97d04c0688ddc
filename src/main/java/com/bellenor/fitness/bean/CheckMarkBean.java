package com.bellenor.fitness.bean;

/**
 * User/checkMark answer: errno 0 checked in now, 1 already checked in today.
 */
public class CheckMarkBean {

	public int errno;

}
