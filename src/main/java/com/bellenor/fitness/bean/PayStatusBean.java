package com.bellenor.fitness.bean;

/**
 * Order/checkTradeStatus answer. Nothing in it is read.
 */
public class PayStatusBean {

}
