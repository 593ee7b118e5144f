/*
 * Wraps Retrofit's converter-scalars factory under the program's own package.
 */
package com.lorvelix.network.http.converter;

import retrofit2.Converter;

/**
 * Converts plain-text bodies to String and boxed primitives; hands on to Retrofit's
 * converter-scalars.
 */
public final class ScalarsConverterFactory {

    private ScalarsConverterFactory() {
    }

    public static Converter.Factory create() {
        // The name is fully qualified because this class has the same simple name; the call
        // returns Retrofit's own factory.
        return retrofit2.converter.scalars.ScalarsConverterFactory.create();
    }
}
