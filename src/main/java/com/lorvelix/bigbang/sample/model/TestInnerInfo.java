/*
 * Realm model holding an int size and a string msg, stored as the linked innerInfo of a TestInfo.
 * It has no primary key, so every instance that gets saved is written as its own object. Like
 * TestInfo, it runs the context hook only for RealmObjectProxy instances and routes values through
 * its realmSet$ methods.
 */
package com.lorvelix.bigbang.sample.model;

import io.realm.RealmObject;
import io.realm.com_lorvelix_bigbang_sample_model_TestInnerInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class TestInnerInfo extends RealmObject
        implements com_lorvelix_bigbang_sample_model_TestInnerInfoRealmProxyInterface {
    public int size;

    public String msg;

    public TestInnerInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The context hook runs first, then both values go through the setters so a proxy subclass
     * overriding them sees the assignments.
     */
    public TestInnerInfo(int size, String msg) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$size(size);
        realmSet$msg(msg);
    }

    @Override
    public String realmGet$msg() {
        return msg;
    }

    @Override
    public int realmGet$size() {
        return size;
    }

    @Override
    public void realmSet$msg(String msg) {
        this.msg = msg;
    }

    @Override
    public void realmSet$size(int size) {
        this.size = size;
    }
}
