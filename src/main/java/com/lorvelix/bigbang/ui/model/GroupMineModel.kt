/*
 * A Realm-stored record that pairs a group id with its GroupInfoModel. The class is open and keeps
 * a no-argument constructor, as Realm requires, while the two-argument constructor fills both
 * fields.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.im.model.GroupInfoModel
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class GroupMineModel() : RealmObject(){

    /**
     * As the primary key, groupId identifies one stored record and stays null until set.
     */
    @PrimaryKey
    private var groupId:String? = null

    private var groupInfoModel: GroupInfoModel? = null

    constructor(groupId: String?,groupInfoModel: GroupInfoModel):this(){
        this.groupId = groupId
        this.groupInfoModel = groupInfoModel
    }

    fun getGroupId():String?{
        return this.groupId
    }

    fun setGroupId(groupId:String?){
        this.groupId = groupId
    }

    fun getGroupInfoModel(): GroupInfoModel?{
        return this.groupInfoModel
    }

    fun setGroupInfoModel(model: GroupInfoModel?){
        this.groupInfoModel = model
    }

}
