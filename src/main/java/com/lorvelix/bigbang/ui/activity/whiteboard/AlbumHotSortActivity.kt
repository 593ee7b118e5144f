/*
 * Shows one of two album screens, picked by the "type" intent extra: a title screen or a list
 * screen. Both read an AlbumTitleTypeModel from "mData", and the list screen also reads "title" to
 * build a combined heading. The chosen controller is attached as a lifecycle observer on the
 * shared album_hot_container view. Whatever the type, the activity then finishes when
 * "event_album_info" is dispatched or when the title's left text is tapped.
 */
package com.lorvelix.bigbang.ui.activity.whiteboard

import android.view.View

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.controller.album.AlbumHotListController
import com.lorvelix.bigbang.ui.controller.album.AlbumHotTitleController
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.view.CustomTitleView

class AlbumHotSortActivity : BaseActivity(), ItemClickViewListener {

    override fun bind(type: String?, fromData: IBaseModel?, toData: MutableList<Any>?) {
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_album_list
    }

    override fun getPresenter(): Nothing? {
        return null
    }

    /**
     * The default is overwritten in initViews by the "type" extra. A missing extra leaves this
     * null, so neither branch runs and no heading or controller is set up, though the listeners
     * still are.
     */
    var mActivityType: String? = ACTIVITY_HOT_LIST
    var mHotTypeModel: AlbumTitleTypeModel? = null
    var mHotTypeTitleModel: AlbumTitleTypeModel? = null

    companion object {
        const val ACTIVITY_HOT_LIST = "album_list"
        const val ACTIVITY_HOT_TITLE = "album_title"
    }

    override fun initViews() {
        mActivityType = intent?.getStringExtra("type")
        mHotTypeModel = intent?.getParcelableExtra("mData")

        when (mActivityType) {
            ACTIVITY_HOT_TITLE -> {
                val titlel = findViewById<CustomTitleView>(R.id.album_custom_title)
                titlel?.centerText()?.text = mHotTypeModel?.name
                lifecycle.addObserver(AlbumHotTitleController(this, findViewById(R.id.album_hot_container), mHotTypeModel))
            }

            ACTIVITY_HOT_LIST -> {
                mHotTypeTitleModel = intent?.getParcelableExtra("title")
                // With names "Rock" and "Top" the heading reads "Rock - Top", and a null model
                // puts "null" in its place. The same string is handed to the list controller
                // through setAlbumType.
                var titlel = "${mHotTypeModel?.name} - ${mHotTypeTitleModel?.name}"
                findViewById<CustomTitleView>(R.id.album_custom_title)?.centerText()?.text = titlel

                lifecycle.addObserver(AlbumHotListController(this, findViewById(R.id.album_hot_container), mHotTypeTitleModel).setAlbumType(titlel))
            }
        }

        initListener()

    }

    private fun initListener() {
        EventDispatcher.getInstance().observer("event_album_info", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                finish()
            }
        })

        findViewById<CustomTitleView>(R.id.album_custom_title)?.leftText()?.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
                finish()
            }
        })


    }
}
