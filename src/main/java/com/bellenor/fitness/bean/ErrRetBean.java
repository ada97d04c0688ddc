package com.bellenor.fitness.bean;

/**
 * Answer of the Verify calls. Nothing in it is read.
 */
public class ErrRetBean {

}
