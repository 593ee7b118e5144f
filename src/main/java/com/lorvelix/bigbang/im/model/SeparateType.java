/*
 * Marks a separator row in a list, identified only by its public int type.
 */
package com.lorvelix.bigbang.im.model;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;

/**
 * 分割线
 */
public class SeparateType implements IBaseModel{
    public int type;

    public SeparateType(int type){
        this.type = type;
    }
}
