package com.telmemex.yh.utils;

/**
 * isNext gives the swipe direction of the page being released.
 */
public interface OnViewPagerListener {
    /**
     * 初始化完成
     */
    void onInitComplete();

    /**
     * 释放
     *
     * @param isNext   下滑 or 上滑
     * @param position 位置
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 页面选中
     *
     * @param position 位置
     * @param isBottom 是否到底部
     */
    void onPageSelected(int position, boolean isBottom);
}
