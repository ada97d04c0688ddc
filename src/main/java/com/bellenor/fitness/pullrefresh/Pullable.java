/*
 * Two queries a content view answers about whether pulling down or pulling up may begin.
 */
package com.bellenor.fitness.pullrefresh;

/**
 * <p>定义下拉刷新以及上拉刷新可以继续的view需要实现的接口方法</p>
 */
public interface Pullable {
    public boolean canPullDown();

    public boolean canPullUp();
}
