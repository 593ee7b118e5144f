/*
 * Realm model for a record keyed by a unique string id, with a name and a link to one
 * TestInnerInfo. Fields are read and written through the realmGet$ and realmSet$ methods of the
 * proxy interface it implements. Both constructors call realm$injectObjectContext only when the
 * instance is a RealmObjectProxy, so plain objects built with new skip that step.
 */
package com.lorvelix.bigbang.sample.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_lorvelix_bigbang_sample_model_TestInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class TestInfo extends RealmObject implements com_lorvelix_bigbang_sample_model_TestInfoRealmProxyInterface {

    /**
     * PrimaryKey keeps id unique, which is what lets copyToRealmOrUpdate and addOrUpdate replace
     * an existing row rather than add a second one.
     */
    @PrimaryKey
    public String id;

    public String name;

    public TestInnerInfo innerInfo;

    public TestInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Assigns through the setters instead of the fields, so a proxy subclass that overrides them
     * receives the values.
     */
    public TestInfo(String id, String name) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$name(name);
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public TestInnerInfo realmGet$innerInfo() {
        return innerInfo;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$innerInfo(TestInnerInfo innerInfo) {
        this.innerInfo = innerInfo;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
