/*
 * Builds an implementation of a given service interface and clears a cache, reporting the outcome
 * as a boolean.
 */
package com.lorvelix.network.interfaces;

public interface INetWorkProvider {

    <T> T createService(final Class<T> service);

    boolean clearCache();
}
