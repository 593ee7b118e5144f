package io.realm;

import com.lorvelix.bigbang.sample.model.TestInnerInfo;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * TestInfo, which implements it; the in-memory Realm stand-in has no processor.
 */
public interface com_lorvelix_bigbang_sample_model_TestInfoRealmProxyInterface {
    String realmGet$id();

    void realmSet$id(String value);

    String realmGet$name();

    void realmSet$name(String value);

    TestInnerInfo realmGet$innerInfo();

    void realmSet$innerInfo(TestInnerInfo value);
}
