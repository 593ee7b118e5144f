/*
 * Runs independent Realm scenarios against TestInfo records through the shared RealmHelper
 * singleton. The scenarios cover synchronous writes in a transaction, bulk upserts of lists,
 * deletes by field or of every row, and queries that log how many rows came back. Writes go either
 * through helper methods (transaction, addOrUpdate, deleteByField) or straight through the
 * helper's Realm with executeTransaction. Async outcomes return through RealmResultCallBack or
 * RealmQueryCallBack. The methods share no fields, so they can be called in any order, though each
 * one sees whatever earlier calls left in the database.
 */
package com.lorvelix.bigbang.sample;

import com.lorvelix.bigbang.base.database.RealmHelper;
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack;
import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack;
import com.lorvelix.bigbang.sample.model.TestInfo;
import com.lorvelix.bigbang.sample.model.TestInnerInfo;
import com.lorvelix.log.CommonLogger;

import io.reactivex.functions.Consumer;
import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class TestRealm {
    public static void test1() {
        RealmHelper.getInstance().transaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // findFirst returns null when no row has id "1", so the delete is guarded to avoid
                // calling deleteFromRealm on nothing.
                TestInfo info = realm.where(TestInfo.class).equalTo("id","1").findFirst();
                if(info!=null){
                    info.deleteFromRealm();
                }

                // Because id is the primary key, this inserts row "2" when it is absent and
                // overwrites its name when it exists, so running test1 twice still leaves one row
                // "2".
                realm.copyToRealmOrUpdate(new TestInfo("2","name1111"));
            }
        });
    }

    public static void test2() {
        final List<TestInfo> list = new ArrayList<>();

        // Builds ten records with ids "0" to "9"; since id is the primary key, calling test2 again
        // updates these rows instead of adding duplicates.
        for(int i=0;i<10;i++) {
            list.add(new TestInfo(""+i,"name"+i));
        }

        // Opens the transaction on the Realm itself rather than through the helper's transaction
        // method; list is final so the anonymous Transaction can capture it.
        RealmHelper.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(list);
            }
        });
    }

    public static void test3() {
        RealmHelper.getInstance().deleteByField(TestInfo.class, "id", "1", new RealmResultCallBack() {
            @Override
            public void onSuccess() {
                CommonLogger.d("Realm_Log delete success");
            }

            @Override
            public void onError() {
                CommonLogger.d("Realm_Log delete error");
            }
        });
    }

    public static void test4() {
        RealmHelper.getInstance().deleteAllAsync(TestInfo.class, new RealmResultCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    public static void test5() {
        final List<TestInfo> list = new ArrayList<>();

        for(int i=0;i<6;i++) {
            TestInfo info = new TestInfo(""+i,"name"+i);
            // Each of the six parents gets its own new TestInnerInfo, so the upsert also writes
            // six inner objects linked from them.
            info.realmSet$innerInfo(new TestInnerInfo(2,"inner2"));
            list.add(info);
        }
        RealmHelper.getInstance().addOrUpdate(list);
    }

    public static void test6() {
        TestInfo info = new TestInfo("9", "name9");
        info.realmSet$innerInfo(new TestInnerInfo(2,"inner2"));

        RealmHelper.getInstance().addOrUpdateAsync(info, new RealmResultCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    public static void test7() {
        // The consumer receives the whole result as one List<RealmObject> and logs only its size;
        // no error consumer is given to subscribe.
        RealmHelper.getInstance().queryAll(TestInfo.class).subscribe(new Consumer<List<RealmObject>>() {
            @Override
            public void accept(List<RealmObject> list) throws Exception {
                CommonLogger.d("Realm_Log msg size = " + list.size());
            }
        });
    }

    public static void test8() {
        RealmHelper.getInstance().queryAllAsync(TestInfo.class, null);
    }

    public static void test9() {
        // Only backList and backEmpty log anything here; backObject ignores the object it
        // receives.
        RealmHelper.getInstance().queryByFieldAllAsync(TestInfo.class, "id", "1", new RealmQueryCallBack() {
            @Override
            public void backList(List list) {
                CommonLogger.d("Realm_Log msg size = " + list.size());
            }

            @Override
            public void backEmpty() {
                CommonLogger.d("Realm_Log backEmpty ");
            }

            @Override
            public void backObject(RealmObject object) {

            }
        });
    }
}
