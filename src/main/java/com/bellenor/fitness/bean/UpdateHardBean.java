package com.bellenor.fitness.bean;

/**
 * Course/updateCourseHard answer. Nothing in it is read.
 */
public class UpdateHardBean {

}
