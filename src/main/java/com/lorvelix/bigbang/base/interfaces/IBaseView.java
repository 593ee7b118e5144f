package com.lorvelix.bigbang.base.interfaces;

import android.view.View;

import java.util.List;

/**
 * M is the model type of the main data bind receives; the sub-list may hold any items.
 */
public interface IBaseView<M extends IBaseModel> {

    /**
     * 绑定视图数据
     *
     * @param mainData 主数据
     * @param subData  子数据列表
     */
    void bind(String viewType, M mainData, List<Object> subData);

    View getView();
}
