package com.lorvelix.bigbang.base.interfaces;

import android.view.View;

import java.util.List;

/**
 * M is the model type bind receives, for both the main data and the sub-list.
 */
public interface IBaseView<M extends IBaseModel> {

    /**
     * 绑定视图数据
     *
     * @param mainData 主数据
     * @param subData  子数据列表
     */
    void bind(String viewType, M mainData, List<M> subData);

    View getView();
}
