/*
 * Stores one group's profile as a Realm object and lets it travel between Android components as a
 * Parcelable. createFromParcel hands each parcel to the Parcel constructor, which must read fields
 * in exactly the order writeToParcel writes them. That order differs from declaration order:
 * group_id is written after is_vip, and join_distance before role. So both lists must be edited
 * together. The empty primary constructor serves Realm and the Parcel path, and the type
 * constructor gives the lateinit ids empty strings so they can be read at once.
 */
package com.lorvelix.bigbang.im.model

import android.os.Parcel
import android.os.Parcelable

import com.lorvelix.bigbang.base.interfaces.IBaseModel

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class GroupInfoModel() : RealmObject(), IBaseModel, Parcelable {

    /**
     * Realm's primary key; because it is lateinit, reading it before a constructor or caller
     * assigns it throws.
     */
    @PrimaryKey
    lateinit var group_id: String
    lateinit var uid: String
    var name: String? = null
    var group_type: Int = 0
    var group_lat: Double = 0.toDouble()
    var group_lng: Double = 0.toDouble()
    var location: String? = null//具体位置
    var province: String? = null//省份
    var city: String? = null//城市
    var poi: String? = null
    var avatar: String? = null
    var audit_avatar: String? = null
    var audit_name: String? = null
    var audit_stat: Int = 0
    var status: Int = 0
    var unlock_time: String? = null
    var members_num: Int = 0
    var apply_num: Int = 0
    var channel_status: Int = 0
    var tags: String? = null
    /**
     * Non-null, so the Parcel constructor needs a non-null string at this field's position in the
     * parcel.
     */
    var role: String = "-1"
    var join_distance: Int? = null//距离
    var is_public: Int = 1//0:不公开 1:公开
    var is_vip: Int = 0
    var recommend_group_id: String? = null//推荐群id
    var ctime: String? = null//创建时间
    var intro: String? = null//群介绍
    var topic: String? = null//群话题
    var cover: String? = null//群封面
    /**
     * Nullable despite the 0 default, so a null written to a parcel comes back as null.
     */
    var join_stat: Int? = 0
    var union_id: String? = null

    companion object CREATOR : Parcelable.Creator<GroupInfoModel> {
        override fun createFromParcel(parcel: Parcel): GroupInfoModel {
            return GroupInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<GroupInfoModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        name = parcel.readString()
        group_type = parcel.readInt()
        group_lat = parcel.readDouble()
        group_lng = parcel.readDouble()
        location = parcel.readString()
        province = parcel.readString()
        city = parcel.readString()
        poi = parcel.readString()
        avatar = parcel.readString()
        audit_avatar = parcel.readString()
        audit_name = parcel.readString()
        audit_stat = parcel.readInt()
        status = parcel.readInt()
        unlock_time = parcel.readString()
        members_num = parcel.readInt()
        apply_num = parcel.readInt()
        channel_status = parcel.readInt()
        tags = parcel.readString()
        // readValue returns whatever writeValue stored; as? Int turns a stored null into null
        // instead of failing.
        join_distance = parcel.readValue(Int::class.java.classLoader) as? Int
        role = parcel.readString()
        is_public = parcel.readInt()
        is_vip = parcel.readInt()
        group_id = parcel.readString()
        recommend_group_id = parcel.readString()
        ctime = parcel.readString()
        intro = parcel.readString()
        topic = parcel.readString()
        cover = parcel.readString()
        join_stat = parcel.readValue(Int::class.java.classLoader) as? Int
        union_id = parcel.readString()
    }

    /**
     * Sets only the type; the lateinit ids become empty strings so later reads do not throw.
     */
    constructor(type: Int) : this() {
        group_type = type
        group_id = ""
        uid = ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(name)
        parcel.writeInt(group_type)
        parcel.writeDouble(group_lat)
        parcel.writeDouble(group_lng)
        parcel.writeString(location)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(poi)
        parcel.writeString(avatar)
        parcel.writeString(audit_avatar)
        parcel.writeString(audit_name)
        parcel.writeInt(audit_stat)
        parcel.writeInt(status)
        parcel.writeString(unlock_time)
        parcel.writeInt(members_num)
        parcel.writeInt(apply_num)
        parcel.writeInt(channel_status)
        parcel.writeString(tags)
        // writeValue records a type marker with the value, which lets a null Int be written where
        // writeInt could not.
        parcel.writeValue(join_distance)
        parcel.writeString(role)
        parcel.writeInt(is_public)
        parcel.writeInt(is_vip)
        parcel.writeString(group_id)
        parcel.writeString(recommend_group_id)
        parcel.writeString(ctime)
        parcel.writeString(intro)
        parcel.writeString(topic)
        parcel.writeString(cover)
        parcel.writeValue(join_stat)
        parcel.writeString(union_id)
    }

    /**
     * 0: nothing in the parcel is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }
}
