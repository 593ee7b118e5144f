/*
 * Builds the list of selectable groups from the locally stored GroupMineModel rows and hands it to
 * a listener. The first entry has id "0" and the R.string.txt_empty label. It is followed by each
 * stored group whose audit_stat is above zero.
 */
package com.lorvelix.bigbang.ui.manager

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import com.lorvelix.bigbang.ui.model.GroupMineModel
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.utils.ContextUtils
import io.realm.RealmObject

class MyGroupManager {
    companion object {
        @get:JvmName("instance")
        val instance: MyGroupManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MyGroupManager() }
        @JvmStatic fun getInstance() = instance
    }

    interface GroupBackListener{
        fun backMyGroup(group:List<CommonDialogInfo>)
    }

    fun getMyGroup(listener: GroupBackListener?){
        val groups = ArrayList<CommonDialogInfo>()
        // The query is asynchronous, so the result reaches the listener through a callback instead
        // of being returned.
        RealmHelper.getInstance().queryAllAsync(GroupMineModel::class.java, object : RealmQueryCallBack {
            override fun backList(data: List<out RealmObject>) {
                super.backList(data)
                // An empty list here produces no callback; only backEmpty delivers the lone
                // placeholder entry.
                if (data.isNotEmpty()) {
                    groups.add(CommonDialogInfo("0",ContextUtils.getContext().getString(R.string.txt_empty)))
                    // map is used only for its side effect. For example, rows with audit_stat 1, 0
                    // and 2 produce three entries: the placeholder and the two groups whose values
                    // are above zero.
                    data.map {
                        var model = it as GroupMineModel
                        val groupInfoModel = model.getGroupInfoModel()
                        if ((groupInfoModel != null) && (groupInfoModel.audit_stat > 0)){
                            groups.add(CommonDialogInfo(groupInfoModel.group_id,groupInfoModel.name))
                        }
                    }
                    listener?.backMyGroup(groups)
                }
            }

            override fun backEmpty() {
                super.backEmpty()
                groups.add(CommonDialogInfo("0",ContextUtils.getContext().getString(R.string.txt_empty)))
                listener?.backMyGroup(groups)
            }
        })
    }
}
