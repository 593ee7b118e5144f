/*
 * Shows one album's detail screen and lets the user like it, toggle whether it is public, share
 * it, edit it or hand its board to the current room. initViews reads the album from the intent,
 * lays out owner or visitor actions, wires touches and asks the presenter for the full album.
 * Presenter results come back through bind, keyed by a type string. bind updates the local flags
 * and buttons, then posts "event_album_refresh". callback reloads only when that event carries
 * "album_edit". Touches on the screen and on the top panel all go through mTouchListener. Using or
 * importing posts "event_album_info" with a built InteractInfo and closes the screen.
 */
package com.lorvelix.bigbang.ui.activity.whiteboard

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.drawTop
import com.lorvelix.bigbang.common.extension.setOnClick
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.SelectFriendActivity
import com.lorvelix.bigbang.ui.addinteraction.bean.AlbumInfoDetailModel
import com.lorvelix.bigbang.ui.controller.interact.InteractController
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.AlbumInfoModel
import com.lorvelix.bigbang.ui.model.interact.InteractInfo
import com.lorvelix.bigbang.ui.presenter.AlbumPresenter
import com.lorvelix.bigbang.ui.view.CustomTitleView
import com.lorvelix.bigbang.ui.view.ShadowLayout
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog

import org.jetbrains.anko.startActivity

class AlbumDetailActivity : BaseActivity(), EventDispatcher.ObserverListener {

    /**
     * Holds the last InteractInfo that interactInfo() built; it is replaced on every call.
     */
    var mInteractInfo: InteractInfo? = null
    /**
     * Stays null until the "album_info" result arrives, so a board posted before then has a null
     * photo_list.
     */
    var mAlbumInfoDetailModel: AlbumInfoDetailModel? = null
    /**
     * mActionDialog and mTopAction are replaced each time showFloatViewTop runs, and they stay
     * null until the panel is first opened.
     */
    var mActionDialog: CommonFragmentDialog? = null
    var mTopAction: View? = null
    var mAlbumPresenter: AlbumPresenter? = null
    var mInteractController: InteractController? = null
    /**
     * Passed through unchanged to InteractInfo.album_type.
     */
    var mAlbumType: String? = null
    /**
     * The value "album_dialog_list" hides the title's right icon and the like action in initViews.
     */
    var dialogType: String? = null
    /**
     * Read from the "mData" extra; its flags are strings compared against "1", so null or any
     * other value counts as off.
     */
    var mAlbumInfoModel: AlbumInfoModel? = null

    /**
     * Creates the presenter once and returns that same instance afterwards; every later presenter
     * call uses a safe call, so it does nothing while the presenter is still null.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mAlbumPresenter == null) {
            mAlbumPresenter = AlbumPresenter(this)
        }
        return mAlbumPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    /**
     * Receives presenter results; an unknown type falls through and does nothing.
     */
    override fun bind(type: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when (type) {
            "album_un_like" -> {
                // Flipping the local flag makes the next tap on the left action send the opposite
                // request.
                mAlbumInfoModel?.let { it.is_like = "0" }
                findViewById<TextView>(R.id.album_detail_tv_action_left)?.setTextColor(ContextCompat.getColor(this, R.color.c_545454))
                findViewById<TextView>(R.id.album_detail_tv_action_left)?.drawLeft(R.mipmap.ic_action_like_gray)
                // The "album_refresh" value is ignored by callback, so this post does not trigger
                // a reload of this screen.
                EventDispatcher.getInstance().postEvent("event_album_refresh", "album_refresh")
            }
            "album_like" -> {
                mAlbumInfoModel?.let { it.is_like = "1" }
                findViewById<TextView>(R.id.album_detail_tv_action_left)?.setTextColor(ContextCompat.getColor(this, R.color.c_00e7d6))
                findViewById<TextView>(R.id.album_detail_tv_action_left)?.drawLeft(R.mipmap.ic_action_like_blue)
                EventDispatcher.getInstance().postEvent("event_album_refresh", "album_refresh")
            }
            "album_info" -> {
                data?.let {
                    // The cast throws if "album_info" ever delivers another model type.
                    mAlbumInfoDetailModel = it as AlbumInfoDetailModel
                    mAlbumInfoDetailModel?.album_detail?.let {
                        // When an audit_detail is present, its photos are shown. Otherwise the
                        // published detail is shown. interactInfo always sends the published list.
                        if (it?.audit_detail != null) {
                            it?.audit_detail?.photo_list?.let {
                                // The controller is created for the first list only; later
                                // reloads, such as after an edit, just pass it the new photos.
                                if (mInteractController == null)
                                    mInteractController = InteractController(this,
                                            findViewById<FrameLayout>(R.id.album_detail_container),
                                            findViewById<FrameLayout>(R.id.album_action_container), true)
                                mInteractController?.setPhotoList(it)

                            }
                        }else{
                            it?.detail?.photo_list?.let {
                                if (mInteractController == null)
                                    mInteractController = InteractController(this,
                                            findViewById<FrameLayout>(R.id.album_detail_container),
                                            findViewById<FrameLayout>(R.id.album_action_container), true)
                                mInteractController?.setPhotoList(it)

                            }
                        }

                    }
                }
            }
            "album_is_public" -> {
                mAlbumInfoModel?.let {
                    // The flag toggles locally, and the tip dialog appears only when the album
                    // turns public. For example, "0" becomes "1" and the tip is shown; "1" becomes
                    // "0" with no tip.
                    if ("1" == it.is_public) {
                        it.is_public = "0"
                    } else {
                        it.is_public = "1"
                        CommonFragmentDialog.Builder()
                                .setContentRes(R.string.tip_public_album)
                                .setRightButton(R.string.txt_ok, null)
                                .build()
                                .show(this)
                    }
                    // If the panel was never opened, mTopAction is null and the restyle is
                    // skipped.
                    setPublicStatus(mTopAction?.findViewById<TextView>(R.id.dialog_top_tv_public), it.is_public)
                }
                EventDispatcher.getInstance().postEvent("event_album_refresh", "album_refresh")
            }
        }
    }

    override fun initViews() {
        dialogType = this.intent?.getStringExtra("type")
        mAlbumType = this.intent?.getStringExtra("album_type")
        mAlbumInfoModel = this.intent?.getParcelableExtra<AlbumInfoModel>("mData")
        findViewById<CustomTitleView>(R.id.album_detail_title)?.setTitle(mAlbumInfoModel?.name)
        mAlbumInfoModel?.let {
            // An owner gets the tool icon and only the "use now" action. A visitor gets the share
            // icon, a like action coloured by is_like, and "use now".
            if ("1" == it.is_owner) {
                findViewById<CustomTitleView>(R.id.album_detail_title)?.rightImage()?.setImageResource(R.mipmap.ic_action_tool)
                findViewById<FrameLayout>(R.id.album_detail_fl_action_right)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_detail_tv_action_right)?.setText(getString(R.string.txt_use_now))
                findViewById<TextView>(R.id.album_detail_tv_action_right)?.drawLeft(R.mipmap.ic_import_img)

            } else {
                findViewById<CustomTitleView>(R.id.album_detail_title)?.rightImage()?.setImageResource(R.mipmap.ic_share_gray)
                findViewById<FrameLayout>(R.id.album_detail_fl_action_left)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_detail_tv_action_left)?.setText(getString(R.string.txt_like))
                if ("1" == it.is_like) {
                    findViewById<TextView>(R.id.album_detail_tv_action_left)?.setTextColor(ContextCompat.getColor(this, R.color.c_00e7d6))
                    findViewById<TextView>(R.id.album_detail_tv_action_left)?.drawLeft(R.mipmap.ic_action_like_blue)
                } else {
                    findViewById<TextView>(R.id.album_detail_tv_action_left)?.setTextColor(ContextCompat.getColor(this, R.color.c_545454))
                    findViewById<TextView>(R.id.album_detail_tv_action_left)?.drawLeft(R.mipmap.ic_action_like_gray)
                }
                findViewById<FrameLayout>(R.id.album_detail_fl_action_right)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_detail_tv_action_right)?.setText(getString(R.string.txt_use_now))
                findViewById<TextView>(R.id.album_detail_tv_action_right)?.drawLeft(R.mipmap.ic_import_img)
            }
        }
        // List-dialog mode hides the share or tool icon and the like action, but "use now" stays
        // visible.
        if (dialogType == "album_dialog_list") {
            findViewById<CustomTitleView>(R.id.album_detail_title)?.rightImage()?.visibility = View.GONE
            findViewById<FrameLayout>(R.id.album_detail_fl_action_left)?.visibility = View.GONE
        } else {
            findViewById<CustomTitleView>(R.id.album_detail_title)?.rightImage()?.visibility = View.VISIBLE
        }
        // Listeners are attached before the load starts. The album_id passed to the load may be
        // null if the intent had no "mData".
        initListener()
        mAlbumPresenter?.getAlbumInfo(mAlbumInfoModel?.album_id)

    }

    fun initListener() {
        findViewById<CustomTitleView>(R.id.album_detail_title)?.leftText()?.setOnTouchListener(mTouchListener)
        findViewById<CustomTitleView>(R.id.album_detail_title)?.rightImage()?.setOnTouchListener(mTouchListener)
        findViewById<FrameLayout>(R.id.album_detail_fl_action_left)?.setOnTouchListener(mTouchListener)
        findViewById<FrameLayout>(R.id.album_detail_fl_action_right)?.setOnTouchListener(mTouchListener)
        findViewById<ShadowLayout>(R.id.album_sl_import)?.setOnTouchListener(mTouchListener)

        // Subscribes this screen to "event_album_refresh"; the events arrive in callback.
        EventDispatcher.getInstance().observer("event_album_refresh", this, this)
    }

    override fun callback(key: String?, data: Any?) {
        when (key) {
            "event_album_refresh" -> {
                // Only an "album_edit" payload reloads the album. The String cast throws if the
                // event carries anything else.
                if (key == "event_album_refresh" && (data as String) == "album_edit") {
                    mAlbumPresenter?.getAlbumInfo(mAlbumInfoModel?.album_id)
                }
            }
        }
    }

    /**
     * One listener serves every clickable view, including the top panel's edit and share items,
     * and picks the action by view id.
     */
    var mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.tv_title_left -> {
                    finish()
                }

                // owner opens the action panel, others share
                R.id.iv_title_right -> {
                    mAlbumInfoModel?.let {
                        if ("1" == it.is_owner) {
                            showFloatViewTop()
                        } else {
                            startActivity<SelectFriendActivity>("title" to getString(R.string.txt_share_friend))
                        }
                    }
                }

                //like or unlike
                R.id.album_detail_fl_action_left -> {
                    mAlbumInfoModel?.let {
                        if ("1" == it.is_like) {
                            mAlbumPresenter?.albumUnLike(it.album_id)
                        } else {
                            mAlbumPresenter?.albumLike(it.album_id)
                        }
                    }
                }

                // use the album in the current room
                R.id.album_detail_fl_action_right -> {
                    mAlbumInfoModel?.let {
                        // The room-owner check runs before the audit check, so a user who does not
                        // own the room sees tip_album_use even for an approved album.
                        val inst = SimpleIMManager.getInst()
                        if (!inst.roomHandler.isOwner) {
                            ToastUtils.show(R.string.tip_album_use, R.mipmap.ic_toast_failed)
                            // This returns from onTouchClick itself, so nothing is posted and the
                            // screen stays open.
                            return
                        }
                        // Only audit_stat 1 lets the board be used; any other value shows the
                        // audit toast.
                        if (it.audit_stat == 1) {
                            EventDispatcher.getInstance().postEvent("event_album_info", interactInfo())
                            finish()
                        } else {
                            ToastUtils.show(R.string.tip_audit_msg, R.mipmap.ic_toast_failed)
                        }
                    }
                }

                //import
                R.id.album_sl_import -> {
                    // The board is handed on without the audit check used by the right action.
                    EventDispatcher.getInstance().postEvent("event_album_info", interactInfo())
                    finish()
                }

                R.id.dialog_top_tv_edit -> {
                    // The panel closes first, and the editor opens only when is_owner is "1".
                    mActionDialog?.dismiss()
                    mAlbumInfoModel?.let {
                        if ("1" == it.is_owner) {
                            startActivity<CreateImageActivity>("mData" to it.album_id)
                        }
                    }
                }

                R.id.dialog_top_tv_share -> {
                    // The panel closes before the friend picker opens.
                    mActionDialog?.dismiss()
                    startActivity<SelectFriendActivity>("title" to getString(R.string.txt_share_friend))
                }
            }
        }
    }

    /** The album's published board (never audit_detail's), as "event_album_info" carries it. */
    private fun interactInfo(): InteractInfo? {
        // A fresh InteractInfo is built on every call from the current detail and intent data, and
        // it is also kept in mInteractInfo.
        mInteractInfo = InteractInfo()
        mInteractInfo?.photo_list = mAlbumInfoDetailModel?.album_detail?.detail?.photo_list
        mInteractInfo?.album_id = mAlbumInfoModel?.album_id
        mInteractInfo?.album_name = mAlbumInfoModel?.name
        mInteractInfo?.album_type = mAlbumType
        mInteractInfo?.creater_info = mAlbumInfoModel?.user_info
        return mInteractInfo
    }

    fun showFloatViewTop() {
        // Each opening inflates a new panel view and a new dialog, which is shown across the full
        // width at the top.
        mTopAction = CommonViewUtils.newInstance(this, R.layout.layout_dialog_album_action)
        mActionDialog = CommonFragmentDialog.Builder()
                .setContentView(mTopAction)
                .setCancelable(true)
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()
        mActionDialog?.setShowAtTop()?.showMatchWidth(this)
        mTopAction?.let { topAction ->
            mAlbumInfoModel?.let {
                // The public toggle starts in the current local state.
                setPublicStatus(topAction.findViewById<TextView>(R.id.dialog_top_tv_public), it.is_public)
            }
            // A click requests the opposite state, so "1" sends "0" and anything else sends "1".
            // The local flag changes only when bind gets "album_is_public".
            topAction.findViewById<TextView>(R.id.dialog_top_tv_public)?.setOnClick {
                mAlbumInfoModel?.let {
                    if ("1" == it.is_public) {
                        mAlbumPresenter?.albumPublic(mAlbumInfoModel?.album_id, "0")
                    } else {
                        mAlbumPresenter?.albumPublic(mAlbumInfoModel?.album_id, "1")
                    }
                }
            }
            // Edit and share go through mTouchListener and are handled by id there.
            topAction.findViewById<TextView>(R.id.dialog_top_tv_edit)?.setOnTouchListener(mTouchListener)
            topAction.findViewById<TextView>(R.id.dialog_top_tv_share)?.setOnTouchListener(mTouchListener)
        }
    }

    /**
     * "1" gives blue text with a blue circle; any other value, including null, gives gray text
     * with a white circle.
     */
    private fun setPublicStatus(view: TextView?, isPublic: String?) {
        if ("1" == isPublic) {
            view?.setTextColor(ContextCompat.getColor(this, R.color.c_00e7d6))
            view?.drawTop(R.mipmap.ic_public_blue_circle)
        } else {
            view?.setTextColor(ContextCompat.getColor(this, R.color.c_9c9caa))
            view?.drawTop(R.mipmap.ic_public_white_circle)
        }
    }

    override fun postOnDestroy() {
        super.postOnDestroy()
        // Empties album_detail_container, the container handed to InteractController.
        findViewById<FrameLayout>(R.id.album_detail_container)?.removeAllViews()
    }

    /**
     * Supplies the layout that holds every view id looked up here.
     */
    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_album_detail
    }


}
