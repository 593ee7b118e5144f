/*
 * Builds the java.lang.reflect.Type that Gson needs to parse a reply into BaseNetModel while
 * keeping its generic data type. Every method ends in TypeToken.getParameterized, and the Class
 * form and the list form both go through getNetModelType(Type).
 */
package com.lorvelix.network.core;

import com.google.gson.reflect.TypeToken;
import com.lorvelix.network.model.BaseNetModel;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson types for parsing replies: BaseNetModel around a data type.
 */
public final class TypeTokenWrapper {

    private TypeTokenWrapper() {
    }

    /**
     * BaseNetModel&lt;T&gt;.
     */
    public static <T> Type getNetModelType(Class<T> dataClass) {
        // The cast selects the Type overload; without it the call would resolve to this method
        // again and recurse forever.
        return getNetModelType((Type) dataClass);
    }

    /**
     * BaseNetModel&lt;dataType&gt;, for a parameterized data type.
     */
    public static Type getNetModelType(Type dataType) {
        return TypeToken.getParameterized(BaseNetModel.class, dataType).getType();
    }

    /**
     * BaseNetModel&lt;List&lt;itemType&gt;&gt;.
     */
    public static Type getNetArrayModelType(Type itemType) {
        // For item type X this first builds List<X> and then wraps it, giving
        // BaseNetModel<List<X>>.
        return getNetModelType(getType(List.class, itemType));
    }

    /**
     * rawType&lt;typeArguments...&gt;, e.g. getType(MessageListModel.class, X.class).
     */
    public static Type getType(Type rawType, Type... typeArguments) {
        return TypeToken.getParameterized(rawType, typeArguments).getType();
    }
}
