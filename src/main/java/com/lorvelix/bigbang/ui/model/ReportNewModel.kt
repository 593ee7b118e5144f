/*
 * Describes a report: type id, reporter uid, resource id, reason and content, plus optional user,
 * group or story models. Four constructors fill different subsets of these fields, and the set
 * methods chain by returning this.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.UserInfoModel
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryInfo

class ReportNewModel() {
    var type_id : Int? = null
    var report_uid : String? = null
    var res_id : String? = null
    var reason_id : String? = null
    var report_content : String? = null
    /**
     * Defaults to 0, and no constructor sets it.
     */
    var report_content_type : Int = 0
    var userModel : UserInfoModel? = null
    var groupModel : GroupInfoModel? = null
    var ugcModel : StoryInfo? = null

    constructor(type_id: Int?) : this() {
        this.type_id = type_id
    }

    constructor(type_id: Int?,report_uid: String?) : this() {
        this.type_id = type_id
        this.report_uid = report_uid
    }

    constructor(res_id: String?,type_id: Int?,report_uid: String?,report_content:String?) : this() {
        this.res_id = res_id
        this.type_id = type_id
        this.report_uid = report_uid
        this.report_content = report_content
    }

    /**
     * This differs from the (type_id, report_uid) constructor only in parameter order, so argument
     * types pick the overload. For example, ReportNewModel("r1", 2) sets res_id and type_id, while
     * ReportNewModel(2, "u1") sets type_id and report_uid. Two null literals fit both overloads,
     * so that call is ambiguous and does not compile.
     */
    constructor(res_id: String?,type_id: Int?) : this() {
        this.res_id = res_id
        this.type_id = type_id
    }

    fun setUser(userModel: UserInfoModel?) : ReportNewModel{
        this.userModel = userModel
        return this
    }
    fun setGroup(groupModel: GroupInfoModel?) : ReportNewModel{
        this.groupModel = groupModel
        return this
    }
    fun setUGC(ugcModel: StoryInfo?) : ReportNewModel{
        this.ugcModel = ugcModel
        return this
    }
}
