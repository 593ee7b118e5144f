/*
 * Shows the layout_activity_my_album screen with no presenter or bound data, and finishes itself
 * when the "event_album_info" event is dispatched, the same event the hot album screens close on.
 */
package com.lorvelix.bigbang.ui.activity.whiteboard

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.dispatcher.EventDispatcher

class AlbumMineActivity : BaseActivity() {

    override fun bind(type: String?, fromData: IBaseModel?, toData: MutableList<Any>?) {}

    override fun getContentLayoutId(): Int = R.layout.layout_activity_my_album

    override fun getPresenter(): Nothing? = null

    override fun initViews() {
        EventDispatcher.getInstance().observer("event_album_info", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                finish()
            }
        })
    }
}
