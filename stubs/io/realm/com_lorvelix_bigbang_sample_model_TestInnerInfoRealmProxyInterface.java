package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * TestInnerInfo, which implements it; the in-memory Realm stand-in has no processor.
 */
public interface com_lorvelix_bigbang_sample_model_TestInnerInfoRealmProxyInterface {
    int realmGet$size();

    void realmSet$size(int value);

    String realmGet$msg();

    void realmSet$msg(String value);
}
