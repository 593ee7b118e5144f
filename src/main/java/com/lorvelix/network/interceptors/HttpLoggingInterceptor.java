/*
 * Adapter that exposes okhttp's logging interceptor through the program's own Level and Logger
 * types. Log lines pass from the okhttp logger to the given Logger, and intercept just forwards
 * the chain. Call setLevel after construction: until then the delegate keeps okhttp's default
 * level, NONE, and logs nothing.
 */
package com.lorvelix.network.interceptors;

import com.lorvelix.log.CommonLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs requests and responses at the chosen level; hands the work on to okhttp's
 * logging-interceptor.
 */
public class HttpLoggingInterceptor implements Interceptor {

    /**
     * The constant names must match okhttp's Level names, because setLevel converts by name.
     */
    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final okhttp3.logging.HttpLoggingInterceptor mDelegate;

    /**
     * Logs through CommonLogger.
     */
    public HttpLoggingInterceptor() {
        this(new Logger() {
            @Override
            public void log(String message) {
                CommonLogger.d("okhttp_log", message);
            }
        });
    }

    /**
     * The delegate's callback captures the given logger, which receives every line unchanged.
     */
    public HttpLoggingInterceptor(final Logger logger) {
        mDelegate = new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                logger.log(message);
            }
        });
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        // valueOf on the name maps BODY to okhttp's BODY, and likewise for the others; the method
        // returns this so it can be chained after the constructor.
        mDelegate.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return mDelegate.intercept(chain);
    }
}
