/*
 * Presenter contract: a view is attached, checked and detached around loadData; BaseFragment
 * attaches itself when its view is created.
 */
package com.lorvelix.bigbang.base.interfaces;

/**
 * 处理业务逻辑
 */
public interface IPresenter<V extends IBaseView> {

    void attachView(V v);

    void detachView();

    boolean isViewAttached();

    void loadData();

}
