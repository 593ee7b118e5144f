package io.realm.internal;

/**
 * Stand-in for the interface of the proxy classes that Realm's bytecode step generates; the
 * in-memory Realm stand-in (Realm's native core loads on Android only) makes no proxies, so no
 * model is one.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
