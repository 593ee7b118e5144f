/*
 * Realm-persisted object holding one string field that defaults to empty.
 */
package com.lorvelix.bigbang.im.database.model

import io.realm.RealmObject

open class EmptyRealmModel:RealmObject(){

    open var data:String = ""
}
