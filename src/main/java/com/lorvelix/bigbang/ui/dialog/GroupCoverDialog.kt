/*
 * Shows a bottom sheet card describing a group, filled from the GroupInfoModel passed to show()
 * and from a network lookup of the group's owner. The constructor builds the dialog only when a
 * context is given; with a null context, show and hide do nothing and isShowing returns false.
 * Content is not bound at construction but each time the view attaches to a window: initData fills
 * the local fields and then starts the owner request. Detaching cancels that request through the
 * saved DisposableCallBack and drops the view reference, so a late response finds no view to
 * update.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.GroupModel
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.utils.CommonUtil
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.interfaces.DisposableCallBack
import kotlinx.android.synthetic.main.layout_dialog_group_cover.view.*

import org.jetbrains.anko.dip

class GroupCoverDialog(context: Context?) {
    private var dialog: CommonFragmentDialog? = null
    private var info: GroupInfoModel? = null
    private lateinit var mContext: Context
    private var mView: View? = null
    private var disposeCallBack: DisposableCallBack? = null

    init {
        if (context != null) {
            mContext = context
            initDialog()
        }
    }

    private fun initDialog() {
        mView = CommonViewUtils.newInstance(mContext, R.layout.layout_dialog_group_cover)
        dialog = CommonFragmentDialog.Builder()
                .setContentView(mView)
                .setContentLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.dip(450)))
                .setCancelable(true)
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()

        // This listener is the only path into initData, so show() must store info before the
        // dialog attaches; binding uses whatever info holds at that moment.
        mView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(view: View?) {
                disposeCallBack?.doDispose()
                // Clearing the reference keeps a late owner response from writing into the
                // detached view.
                mView = null
            }

            override fun onViewAttachedToWindow(view: View?) {
                mView = view
                initData()
            }
        })
    }

    private fun initData() {
        mView?.let {
            it.avatar.loadImage(info?.avatar)
            it.name.text = info?.name

            // Distance is shown only for group_type 2 with a known last location; for example,
            // type 1, or type 2 before any location fix, hides tv_distance.
            if (info?.group_type == 2){
                if (LocationService.getInstance().lastLocation != null) {
                    // getDistance takes the group's longitude and latitude first, then the
                    // device's; if either group coordinate is null, the format receives null.
                    val distanceText = it.resources.getString(R.string.format_tip_group_distance)
                            .format(info?.group_lat?.let { eventLati -> info?.group_lng?.let { eventLongi -> LocationService.getInstance().lastLocation.longitude.let { locLongi -> LocationService.getInstance().lastLocation.latitude.let { locLati -> CommonUtil.getDistance(eventLongi, eventLati, locLongi, locLati) } } } }
                            )
                    it.tv_distance?.text = distanceText
                }else{
                    it.tv_distance.visibility = View.GONE
                }
            }else{
                it.tv_distance.visibility = View.GONE
            }
            //成员数
            val tags = it.resources.getString(R.string.txt_member).format(info?.members_num)
            it.tv_number?.text = tags
            //群在线人数
            it.tv_online_number.visibility = View.GONE
            if (info?.intro.isNullOrBlank()) {
                it.tv_intro.setText(R.string.txt_cover_dialog_tip)
                val colorSet = ContextCompat.getColor(it.context, R.color.c_9b9b9b)
                it.tv_intro.setTextColor(colorSet)
            } else {
                it.tv_intro.text = info?.intro
            }
            // Only the shadow view gets the listener, and its handler reacts only to that id, so
            // tapping it dismisses the dialog.
            it.style_common_shadow.setOnTouchListener(mTouchListener)

            //获取话题标签
            info?.tags?.let { data ->
                val topicTags = data.split(",")
                if (topicTags.isNotEmpty()) {
                    for (tag in topicTags) {
                        if (tag.isBlank()) continue
                        val tagView = getTopicView(tag)
                        it.container_list?.addView(tagView)
                    }
                }
            }
        }

        getGroupInfo()
    }

    /**
     * This is initialised after the init block but is only read in initData, which runs on attach,
     * after construction has finished.
     */
    private val mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            when (v?.id) {
                R.id.style_common_shadow -> {
                    dialog?.dismiss()
                }
            }
        }
    }

    /**
     * Builds one tag label: 15sp text in the c_00e7d6 colour with the topic icon on its left, an
     * 8dp icon gap and a 10dp top margin.
     */
    private fun getTopicView(tag: String): View {
        val view = TextView(mContext)
        view.text = tag
        view.setTextColor(mContext.resources.getColor(R.color.c_00e7d6))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        view.drawLeft(R.mipmap.ic_group_cover_topic)
        view.compoundDrawablePadding = mContext.dip(8)
        view.gravity = Gravity.CENTER_VERTICAL
        val param = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        param.topMargin = mContext.dip(10f)
        view.layoutParams = param
        return view
    }

    /**
     * Looks up the group by info's group_id. onRequestStart saves the disposable so the detach
     * listener can cancel it, and a success fills the owner avatar and nickname only while mView
     * is still set.
     */
    private fun getGroupInfo() {
        HttpRequestManager.getInst().doGet("api/group/info", HttpParamsBuilder()
                .putParams("group_id", info?.group_id).build(),
                object : SimpleCallBack<GroupModel?>() {
                    override fun onRequestSuccess(data: GroupModel?, successMsg: String?) {
                        data?.let {
                            mView?.let { view ->
                                view.owner_avatar?.loadImage(data.owner_info?.avatar)
                                view.owner_name.text = data.owner_info?.nickname
                            }
                        }
                    }

                    override fun onRequestStart(disposableCallBack: DisposableCallBack?) {
                        disposeCallBack = disposableCallBack
                    }
                }, TypeTokenWrapper.getNetModelType(GroupModel::class.java))
    }

    fun show(info: GroupInfoModel?) {
        this.info = info
        dialog?.setShowAtBottom()?.showMatchWidth(mContext)
    }

    fun hide() {
        dialog?.dismiss()
    }

    fun isShowing(): Boolean {
        return dialog?.isVisible == true
    }
}
