/*
 * Saves follow rows through AddOrUpdateTransaction into a Realm file that belongs to one user, and
 * checks that saving the same account id again replaces the earlier row instead of adding a second
 * one. The test runs three transactions, reads the rows back, detaches one with copyFromRealm and
 * compares it with a fresh query, then opens a second user's file to check that it holds nothing.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.ui.model.FollowModel
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Follows kept in the user's own database: a second save of an account updates its row. */
@RunWith(RobolectricTestRunner::class)
class AddOrUpdateTransactionTest {

    /**
     * Each uid gets its own file, "database_<uid>.realm", so two uids never share rows.
     * deleteRealmIfMigrationNeeded drops an outdated file rather than failing on a schema change.
     */
    private fun userDb(uid: String): Realm = Realm.getInstance(RealmConfiguration.Builder()
            .name("database_$uid.realm").schemaVersion(0).deleteRealmIfMigrationNeeded().build())

    @Test
    fun savesOneRowPerAccountInTheUsersOwnDatabase() {
        val mine = userDb("follow-test-1")
        // The two saves of "a1" differ in time (100, then 200) and in nickname. The assertions
        // expect the second values, so accountId decides whether a save updates a row or inserts
        // one.
        mine.executeTransaction(AddOrUpdateTransaction(FollowModel("a1", SimpleUserModel("a1", "Ann", 1, null), 100)))
        mine.executeTransaction(AddOrUpdateTransaction(FollowModel("a1", SimpleUserModel("a1", "Anna", 1, null), 200)))
        // An account of null is accepted, and the row is still stored.
        mine.executeTransaction(AddOrUpdateTransaction(FollowModel("b2", null, 300)))

        val rows = mine.where(FollowModel::class.java).findAll()
        // Three saves leave two rows, because the second "a1" save took the place of the first.
        assertEquals(listOf("a1", "b2"), rows.map { it.accountId })
        val saved = mine.copyFromRealm(mine.where(FollowModel::class.java).equalTo("accountId", "a1").findFirst()!!)
        assertEquals(200L, saved.time)
        assertEquals("Anna", saved.account?.nickname)

        // the copy is detached: changing it leaves the stored row as it was
        saved.time = 1
        assertEquals(200L, mine.where(FollowModel::class.java).equalTo("accountId", "a1").findFirst()!!.time)
        // another user's database holds none of it
        assertEquals(0, userDb("follow-test-2").where(FollowModel::class.java).findAll().size)
    }
}
