package com.bellenor.fitness.bean;

/**
 * Comment/deleteComment answer. Nothing in it is read.
 */
public class DeleteCommentBean {

}
