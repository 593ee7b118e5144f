/*
 * Lets the user pick one lbs_option entry for a group and returns it to the caller. initViews
 * reads the option list from the cached config, seeds the adapter's current option from the
 * "limitation" extra, and wires up the list. Item clicks only move the adapter's mCurOption and
 * redraw the list. Complete sends that option back as the "limitsChosen" result with RESULT_OK,
 * posts it on the event dispatcher, then closes. Cancel or back closes without setting a result.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.config.model.RoomConfigModel
import com.lorvelix.bigbang.common.extension.bottomExit
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.adapter.LimitsListAdapter

import kotlinx.android.synthetic.main.layout_activity_group_limits_setting.*

class GroupLimitsSettingActivity : BaseTitleActivity() {

    // Stays null when the cached config has no lbs_option list; the list is then left empty and
    // complete does nothing.
    private var mLimitsAdapter: LimitsListAdapter? = null

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_group_limits_setting
    }

    override fun getView(): View {
        return mRootContainer
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }

    override fun useDefaultTitle(): Boolean {
        return false
    }

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }

    override fun initViews() {

        tv_cancel.setOnClickListener {
            onBackPressed()
        }

        tv_title.setText(R.string.txt_limitation_group_setting_title)

        val configModel = CommonCache.getInstance().configModel
        // A null anywhere in this chain skips the adapter setup entirely.
        configModel?.res_info?.sys_room_setting?.lbs_option?.let {
            mLimitsAdapter = LimitsListAdapter(this, it)
            // A missing extra leaves mCurOption null, so complete does nothing until an item is
            // tapped.
            mLimitsAdapter?.mCurOption = intent.getParcelableExtra("limitation") as RoomConfigModel.RoomOptionModel?
            lv_limitation.adapter = mLimitsAdapter
            lv_limitation.onItemClickListener = mLimitsItemListener
        }

        tv_complete.setOnClickListener {
            onComplete()
        }
    }

    private fun onComplete() {
        // Acts only when an option is selected; with none, complete neither sets a result nor
        // closes.
        mLimitsAdapter?.mCurOption?.let {
            mLimitsAdapter?.mCurOption?.let { setLimitChosen(it) }
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Every close path ends here, including cancel and complete, so bottomExit runs after each
        // finish.
        bottomExit()
    }

    private fun setLimitChosen(limit: RoomConfigModel.RoomOptionModel) {
        val data = Intent()
        // The cast picks the Parcelable overload of putExtra, and the caller reads the option back
        // under "limitsChosen".
        data.putExtra("limitsChosen", limit as android.os.Parcelable)
        setResult(Activity.RESULT_OK, data)
        // Posted as well as the result, so subscribers to this event receive the same option
        // object.
        EventDispatcher.getInstance().postEvent("event_join_condition_update", limit)
    }

    private val mLimitsItemListener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        val item = mLimitsAdapter?.getItem(position)
        // Items that are not options are ignored; tapping the current option again only redraws
        // the list.
        if (item is RoomConfigModel.RoomOptionModel) {
            mLimitsAdapter?.mCurOption = item
            mLimitsAdapter?.notifyDataSetChanged()
        }
    }

}
