package com.bellenor.fitness.bean;

/**
 * Comment/addComment answer. The caller reads only the errno that PlanJsonResponseHandler passes.
 */
public class AddCommentBean {

}
