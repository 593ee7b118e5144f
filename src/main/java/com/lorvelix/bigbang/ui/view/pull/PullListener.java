/*
 * Operations PullLayout implements to check readiness and stretch or restore its header.
 */
package com.lorvelix.bigbang.ui.view.pull;

/**
 * 弹性的接口
 */
public interface PullListener {

    boolean isReady();

    boolean isHeaderReady();

    void changeHeader(int distance);

    void resetHeader();
}
