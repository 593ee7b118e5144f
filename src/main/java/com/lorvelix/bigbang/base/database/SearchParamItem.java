/*
 * Holds one search condition: a field, an operator code, a single value or a value array, how it
 * joins the next condition, and whether it opens or closes a group. Every setter returns the same
 * item, so a condition can be built by chaining calls; the class only stores the codes and never
 * builds a query itself.
 */
package com.lorvelix.bigbang.base.database;

import java.lang.reflect.Type;

public class SearchParamItem {

    /**
     * Group codes mark whether this condition opens a group, closes one, or stands alone; 0 is
     * also what an item built with the no-argument constructor holds.
     */
    public final static int TYPE_GROUP_NORMAL = 0;
    public final static int TYPE_GROUP_BEGIN = 1;
    public final static int TYPE_GROUP_END = 2;

    /**
     * Combine codes say how this condition joins the next one; 0 ends the chain and is also the
     * default of an unset int field.
     */
    public final static int TYPE_COMBINE_END = 0;
    public final static int TYPE_COMBINE_OR = 1;
    public final static int TYPE_COMBINE_AND = 2;

    /**
     * Operator codes start at 1, so an item whose operator was never set holds 0, which matches
     * none of them.
     */
    public final static int TYPE_OPERATOR_EQUAL = 1;
    public final static int TYPE_OPERATOR_NOT_EQUAL = 2;
    public final static int TYPE_OPERATOR_MORE = 3;
    public final static int TYPE_OPERATOR_LESS = 4;
    public final static int TYPE_OPERATOR_MORE_OR_EQUAL = 5;
    public final static int TYPE_OPERATOR_LESS_OR_EQUAL = 6;
    public final static int TYPE_OPERATOR_BETWEEN = 7;
    public final static int TYPE_OPERATOR_LIKE = 8;
    public final static int TYPE_OPERATOR_IN = 9;


    private String mField;
    private int mOperateType;
    private Object mValue;
    /**
     * The five-argument constructor leaves this array and mValueType null, so they must be filled
     * through their setters.
     */
    private Object[] mValues;
    private int mCombineType;
    private int mGroupType;
    private Type mValueType;

    public SearchParamItem() {
    }

    public SearchParamItem(String field, int operateType, Object value, int combineType, int groupType) {
        this.mField = field;
        this.mOperateType = operateType;
        this.mValue = value;
        this.mCombineType = combineType;
        this.mGroupType = groupType;
    }

    public String getField() {
        return mField;
    }

    public SearchParamItem setField(String mField) {
        this.mField = mField;
        return this;
    }

    public int getOperateType() {
        return mOperateType;
    }

    public SearchParamItem setOperateType(int mOperateType) {
        this.mOperateType = mOperateType;
        return this;
    }

    public Object getValue() {
        return mValue;
    }

    public SearchParamItem setValue(Object mValue) {
        this.mValue = mValue;
        return this;
    }

    public int getCombineType() {
        return mCombineType;
    }

    public SearchParamItem setCombineType(int mCombineType) {
        this.mCombineType = mCombineType;
        return this;
    }

    public int getGroupType() {
        return mGroupType;
    }

    public SearchParamItem setGroupType(int mGroupType) {
        this.mGroupType = mGroupType;
        return this;
    }

    public Object[] getValues() {
        return mValues;
    }

    public SearchParamItem setValues(Object[] mValues) {
        this.mValues = mValues;
        return this;
    }

    public Type getValueType() {
        return mValueType;
    }

    public SearchParamItem setValueType(Type mValueType) {
        this.mValueType = mValueType;
        return this;
    }
}
