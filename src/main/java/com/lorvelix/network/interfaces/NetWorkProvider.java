/*
 * Declares the same two operations as INetWorkProvider: building a service implementation for an
 * interface class and clearing a cache.
 */
package com.lorvelix.network.interfaces;

public interface NetWorkProvider {

    <T> T createService(final Class<T> service);

    boolean clearCache();
}
