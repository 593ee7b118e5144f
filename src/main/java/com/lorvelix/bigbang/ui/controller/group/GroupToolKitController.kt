/*
 * Builds and shows a floating toolkit panel for a group room, in an owner variant or a manager
 * variant. Each variant inflates its own layout and binds each SimpleVImageItem to an icon, label,
 * colour and click listener, using the current group state held by SimpleIMManager's roomHandler.
 * FloatViewManager then shows the panel at the top of the screen. Tapping an item either sends a
 * state change (channel status, privacy or live mode) or opens another screen, and hides the panel
 * straight away. Success callbacks then update the cached state, show tip dialogs or post events.
 * The panel is kept in mToolKitView, which bindSetting and hideToolKit both read, so a show method
 * must run before either of them does anything.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.model.body.GroupInfoBodyModel
import com.lorvelix.bigbang.ui.activity.group.GroupSpaceActivity
import com.lorvelix.bigbang.ui.activity.whiteboard.AlbumMineActivity
import com.lorvelix.bigbang.ui.dialog.SimpleAnimateTipDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.view.SimpleVImageItem
import com.lorvelix.bigbang.ui.view.floating.FloatViewManager
import com.lorvelix.bigbang.utils.AnimationUtil
import com.lorvelix.network.model.BaseNetModel
import com.lorvelix.utils.SystemTool
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.startActivity

/**
 * The activity is used to convert dp values, inflate the panel, read colours and strings, build
 * dialogs, start activities, log analytics events and register the apply-update observer.
 */
class GroupToolKitController(private val mActivity: FragmentActivity) {

        /**
         * Number of items per row in the spacing formula of calculateItemSpace.
         */
        val ITEM_COUNT_LINE = 4
        /**
         * Icon width of 56dp converted to pixels for the current screen density; at density 3 it
         * is about 168 px.
         */
        val ITEM_LOGO_WIDTH_PIXELS = SystemTool.dip2px(mActivity, 56.toFloat())

        /**
         * Holds the most recently inflated panel. Each show call replaces it, so hideToolKit and
         * bindSetting only ever reach the latest panel.
         */
        var mToolKitView: View? = null
        /**
         * Created on first use by getTopicController and reused after that.
         */
        private var mTopicController: GroupTopicController? = null

        fun showGroupOwnerToolKit() {
            MobclickAgent.onEvent(mActivity, "event_click_my_checkin_box","owner")
            // This must be assigned before binding, because bindSetting (called inside the owner
            // binding) finds the setting item through this field, not through the parameter.
            mToolKitView = CommonViewUtils.newInstance(mActivity, R.layout.layout_group_owner_toolkit)
            setGroupOwnerToolKit(mToolKitView)
            FloatViewManager.getInstance().showFloatViewTop(mActivity, mToolKitView)
            // An observer is registered on every show call, not just once per controller.
            registerApplyListener()
        }

        /**
         * The manager panel gets no apply-count tip at first. The tip can appear only after an
         * apply-update event makes bindSetting rebind the setting item.
         */
        fun showGroupManagerToolKit() {
            MobclickAgent.onEvent(mActivity, "event_click_my_checkin_box","manager")
            mToolKitView = CommonViewUtils.newInstance(mActivity, R.layout.layout_group_manager_toolkit)
            setGroupManagerToolKit(mToolKitView)
            FloatViewManager.getInstance().showFloatViewTop(mActivity, mToolKitView)
            registerApplyListener()
        }

        /**
         * 注册审核变化的事件
         */
        private fun registerApplyListener() {
            // When "event_group_apply_update" is posted, the setting item of the current panel is
            // rebound, so its tip tracks groupInfo.apply_num.
            EventDispatcher.instance.observer("event_group_apply_update", mActivity,
                    object : EventDispatcher.ObserverListener {
                        override fun callback(event: String?, obj: Any?) {
                            bindSetting()
                        }

                    })
        }

        /**
         * Splits the width left over after four icons into 3 * 4 + 3 = 15 equal units, using
         * integer division. Example: a 1080 px screen with 168 px icons gives (1080 - 672) / 15 =
         * 27. If the screen is narrower than four icons, the result is negative.
         */
        private fun calculateItemSpace(): Int {
            return (SystemTool.getScreenWidth() - ITEM_LOGO_WIDTH_PIXELS * ITEM_COUNT_LINE) / (3 * ITEM_COUNT_LINE + 3)
        }

        /**
         * Width is written whenever layout params exist. Margins are written only for
         * RelativeLayout params, and only when the value is positive. So passing 0 keeps the
         * margin the layout already has rather than clearing it, and a null view changes nothing.
         */
        private fun setItemParams(itemView: View?, itemWidth: Int, itemLeft: Int, itemRight: Int) {
            val params = itemView?.layoutParams
            if (params != null) {
                params.width = itemWidth
            }
            if (params is RelativeLayout.LayoutParams) {
                if (itemLeft > 0) {
                    params.leftMargin = itemLeft
                }
                if (itemRight > 0) {
                    params.rightMargin = itemRight
                }
            }
        }

        /**
         * Called after every action, right after the request is sent, so the panel closes without
         * waiting for the result.
         */
        fun hideToolKit() {
            FloatViewManager.getInstance().hideFloatingView(mActivity, mToolKitView)
        }

        /**
         * When groupLiveInfo is null, the inflated owner layout is shown with none of its items
         * bound or resized.
         */
        private fun setGroupOwnerToolKit(toolKitView: View?) {
            val groupLiveInfo = SimpleIMManager.getInst().roomHandler.groupLiveInfo
            if (groupLiveInfo != null) {
                setGroupOwnerNormalMode(groupLiveInfo, toolKitView)
            }
        }

        /** 房主默认模式  */
        private fun setGroupOwnerNormalMode(groupLiveInfo: GroupInfoBodyModel, toolKitView: View?) {
            toolKitView?.setBackgroundColor(Color.WHITE)

            // Each item is one icon plus two spaces wide. The left margins of the first four items
            // (2, 1, 1, 1 spaces) plus the right margin of the fourth (2 spaces) make 15 spaces,
            // so the row fills the screen up to the integer-division remainder.
            var itemSpace = calculateItemSpace()
            this.setItemParams(toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_mic_free_control),
                    ITEM_LOGO_WIDTH_PIXELS + itemSpace * 2, itemSpace * 2, 0)

            // A channel_status of 0 is treated as free-mic on. Its listener sends 1 to turn it
            // off. Any other value, or null, shows the off icon, and its listener sends 0.
            val channel_status: Int? = groupLiveInfo.channel_status
            if (channel_status != null && channel_status == 0) {
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_mic_free_control)?.bind(
                        R.mipmap.ic_mic_free_on_green, -1, R.string.txt_label_mic_free,
                        mActivity?.getResources()?.getColor(R.color.c_545454) ?: Color.WHITE, mMicFreeOffListener)
            } else {
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_mic_free_control)?.bind(
                        R.mipmap.ic_mic_free_off_gray, -1, R.string.txt_label_mic_free,
                        mActivity?.getResources()?.getColor(R.color.c_545454) ?: Color.WHITE, mMicFreeOnListener)
            }

            this.setItemParams(toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_private_control),
                    ITEM_LOGO_WIDTH_PIXELS + itemSpace * 2, itemSpace, 0)

            // An is_public of 1 shows private mode as off, and its listener sends 0. A privacy
            // success sets is_public to 0, so 0 reads back as private mode on.
            val integer: Int? = groupLiveInfo.is_public
            if (integer != null && integer == 1) {
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_private_control)?.bind(
                        R.mipmap.ic_private_off_gray, -1, R.string.txt_label_private_mode,
                        mActivity?.getResources()?.getColor(R.color.c_545454) ?: Color.WHITE, mPrivateOnListener)
            } else {
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_private_control)?.bind(
                        R.mipmap.ic_private_on_blue, -1, R.string.txt_label_private_mode,
                        mActivity?.getResources()?.getColor(R.color.c_545454) ?: Color.WHITE, mPrivateOffListener)
            }

            this.setItemParams(toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_topic),
                    ITEM_LOGO_WIDTH_PIXELS + itemSpace * 2, itemSpace, 0)
            toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_topic)?.bind(
                    R.mipmap.ic_cup_blue_big, -1, R.string.txt_label_topic,
                    mActivity?.getResources()?.getColor(R.color.c_545454) ?: Color.WHITE, mTopicListener)

            // This call sets the trailing right margin of 2 spaces.
            this.setItemParams(toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_group_setting),
                    ITEM_LOGO_WIDTH_PIXELS + itemSpace * 2, itemSpace, itemSpace * 2)

            // Passing 0 for the right margin leaves the 2 spaces set by the line before it, so
            // this call only rewrites the same width and left margin again.
            this.setItemParams(toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_group_setting),
                    ITEM_LOGO_WIDTH_PIXELS + itemSpace * 2, itemSpace, 0)
            // Binds the setting item through mToolKitView, which the show method has already set
            // to this panel.
            bindSetting()

            // Gets the same 2-space left margin as the first item.
            this.setItemParams(toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_pmode_gallery),
                    ITEM_LOGO_WIDTH_PIXELS + itemSpace * 2, itemSpace * 2, 0)
            toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_pmode_gallery)?.bind(
                    R.mipmap.ic_gallery_blue, -1, R.string.txt_label_image,
                    mActivity?.getResources()?.getColor(R.color.c_545454) ?: Color.WHITE, mGalleryListener)

        }

        /**
         * Reads groupInfo, which is separate from the groupLiveInfo used elsewhere. When it
         * exists, apply_num is passed through bindWithTip; otherwise the plain bind gets -1, the
         * same value every other binding passes in that slot.
         */
        private fun bindSetting() {
            val groupInfo = SimpleIMManager.getInst().roomHandler.groupInfo
            if (groupInfo != null) {
                val apply_num : Int = groupInfo.apply_num
                mToolKitView?.findViewById<SimpleVImageItem>(R.id.widget_group_setting)?.bindWithTip(
                        R.mipmap.ic_setting_blue, apply_num, R.string.txt_label_setting,
                        mActivity?.getResources()?.getColor(R.color.c_545454) ?: Color.WHITE, mSettingListener)
            } else {
                mToolKitView?.findViewById<SimpleVImageItem>(R.id.widget_group_setting)?.bind(
                        R.mipmap.ic_setting_blue, -1, R.string.txt_label_setting,
                        mActivity?.getResources()?.getColor(R.color.c_545454) ?: Color.WHITE, mSettingListener)
            }
        }


        /**
         * A dark variant: translucent background, white icons and grey labels. It also binds the
         * live-mode and gift items and sets no item sizes. The toggle rules match normal mode, and
         * a live_mode of 1 counts as on.
         */
        private fun setGroupOwnerPMode(groupLiveInfo: GroupInfoBodyModel, toolKitView: View?) {
            toolKitView?.setBackgroundColor(mActivity.getResources().getColor(R.color.c_a_20_000000))
            val channel_status : Int? = groupLiveInfo?.channel_status
            if (channel_status == null || channel_status != 0) {
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_mic_free_control)?.bind(
                        R.mipmap.ic_mic_free_off_white, -1, R.string.txt_label_mic_free,
                        mActivity?.getResources()?.getColor(R.color.c_9c9ca9) ?: Color.WHITE, mMicFreeOnListener)
            } else {
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_mic_free_control)?.bind(
                        R.mipmap.ic_mic_free_on_white, -1, R.string.txt_label_mic_free,
                        mActivity?.getResources()?.getColor(R.color.c_9c9ca9) ?: Color.WHITE, mMicFreeOffListener)
            }
            // A live_mode of 1 shows the on icon with the listener that sends 0; any other value,
            // or null, sends 1.
            if (groupLiveInfo?.live_mode == null || groupLiveInfo?.live_mode != 1) {
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_pmode_control)?.bind(
                        R.mipmap.ic_pmode_off_white, -1, R.string.txt_label_image,
                        mActivity?.getResources()?.getColor(R.color.c_9c9ca9) ?: Color.WHITE, mPModeOnListener)
            } else {
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_pmode_control)?.bind(
                        R.mipmap.ic_pmode_on_white, -1, R.string.txt_label_image,
                        mActivity?.getResources()?.getColor(R.color.c_9c9ca9) ?: Color.WHITE, mPModeOffListener)
            }
            // Bound with a null listener, so this binding gives the gift item no click action.
            toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_gift_control)?.bind(
                    R.mipmap.ic_gift_off_white, -1, R.string.txt_label_gift,
                    mActivity?.getResources()?.getColor(R.color.c_9c9ca9) ?: Color.WHITE, null)
            if (groupLiveInfo?.is_public == null || groupLiveInfo?.is_public != 1) {
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_private_control)?.bind(
                        R.mipmap.ic_private_on_white, -1, R.string.txt_label_private_mode,
                        mActivity?.getResources()?.getColor(R.color.c_9c9ca9) ?: Color.WHITE, mPrivateOffListener)
            } else {
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_private_control)?.bind(
                        R.mipmap.ic_private_off_white, -1, R.string.txt_label_private_mode,
                        mActivity?.getResources()?.getColor(R.color.c_9c9ca9) ?: Color.WHITE, mPrivateOnListener)
            }
            toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_pmode_gallery)?.bind(R.mipmap.ic_gallery_white, -1,
                    R.string.txt_label_gallery,
                    mActivity?.getResources()?.getColor(R.color.c_9c9ca9) ?: Color.WHITE, mGalleryListener)
            toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_group_setting)?.bind(R.mipmap.ic_setting_white, -1,
                    R.string.txt_label_setting,
                    mActivity?.getResources()?.getColor(R.color.c_9c9ca9) ?: Color.WHITE, mSettingListener)
            toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_topic)?.bind(R.mipmap.ic_topic_white, -1, R
                    .string.txt_label_topic,
                    mActivity?.getResources()?.getColor(R.color.c_9c9ca9) ?: Color.WHITE, mTopicListener)
        }

        /**
         * Binds only the gallery and setting items, with no sizing and no tip, and only when
         * groupLiveInfo exists.
         */
        private fun setGroupManagerToolKit(toolKitView: View?) {
            if (SimpleIMManager.getInst().roomHandler.groupLiveInfo != null) {
                toolKitView?.setBackgroundColor(Color.WHITE)
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_pmode_gallery)?.bind(
                        R.mipmap.ic_gallery_blue, -1, R.string.txt_label_gallery,
                        mActivity?.getResources()?.getColor(R.color.c_545454) ?: Color.WHITE, mGalleryListener)
                toolKitView?.findViewById<SimpleVImageItem>(R.id.widget_group_setting)?.bind(
                        R.mipmap.ic_setting_blue, -1, R.string.txt_label_setting,
                        mActivity?.getResources()?.getColor(R.color.c_545454) ?: Color.WHITE, mSettingListener)
            }
        }

        /**
         * This and the other listener and callback properties are set up during construction,
         * before any show call can bind them.
         */
        private val mMicFreeOffListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                micFreeOff()
                MobclickAgent.onEvent(mActivity, "event_click_my_checkin_box_freetalk", "off")
            }
        }

        /**
         * Sends channel status 1 for the cached group_id. The success callback is empty, so the
         * cached channel_status is not changed here, and the next panel built still reads the
         * roomHandler's current value.
         */
        private fun micFreeOff() {
            var groupLiveInfo = SimpleIMManager.getInst().roomHandler.groupLiveInfo
            if (groupLiveInfo != null) {
                SimpleIMManager.getInst().roomHandler.updateGroupChannelStatus(groupLiveInfo.group_id, 1, mMicFreeOffCallBack)
                hideToolKit()
            }
        }

        private val mMicFreeOnListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                micFreeOn()
                MobclickAgent.onEvent(mActivity, "event_click_my_checkin_box_freetalk", "on")
            }
        }

        /**
         * Sends channel status 0, the value normal mode treats as free-mic on.
         */
        private fun micFreeOn() {
            var groupLiveInfo = SimpleIMManager.getInst().roomHandler.groupLiveInfo
            if (groupLiveInfo != null) {
                SimpleIMManager.getInst().roomHandler.updateGroupChannelStatus(groupLiveInfo.group_id, 0, mMicOnCallBack)
                hideToolKit()
            }
        }

        private val mPModeOnListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                pModeOn()
                // The analytics context here comes from the tapped view rather than mActivity.
                MobclickAgent.onEvent(view?.context,"event_click_my_checkin_box_board", "on")
            }

        }

        /**
         * Unlike the other actions, this sends no group id and does not check groupLiveInfo. The
         * result arrives in mPModeOnCallBack.
         */
        private fun pModeOn() {
            SimpleIMManager.getInst().setLiveModel(1, mPModeOnCallBack)
            hideToolKit()
        }

        private val mPModeOffListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                pModeOff()
                MobclickAgent.onEvent(view?.context, "event_click_my_checkin_box_board","off")
            }
        }

        private fun pModeOff() {
            SimpleIMManager.getInst().setLiveModel(0, mPModeOffCallBack)
            hideToolKit()
        }

        private val mPrivateOffListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                privateOff()
                MobclickAgent.onEvent(mActivity, "event_click_my_checkin_box_secretmodel", "off")
            }
        }

        /**
         * Sends privacy value 1 for the cached group_id, which the success callback stores as
         * is_public = 1.
         */
        private fun privateOff() {
            val groupLiveInfo = SimpleIMManager.getInst().roomHandler.groupLiveInfo
            if (groupLiveInfo != null) {
                SimpleIMManager.getInst().roomHandler.updateGroupPrivacy(
                        groupLiveInfo.group_id, 1, mPrivacyOffCallBack)
                hideToolKit()
            }
        }

        /**
         * Shows the animated tip that matches private mode being turned off.
         */
        private fun showPrivateOffTip() {
            val dialog = SimpleAnimateTipDialog(mActivity, AnimationUtil.PRIVATE_OFF_ANIM, mActivity.getResources().
                    getString(R.string.txt_tip_privacy_off))
            dialog.initDialog()
            dialog.show()
        }

        private val mPrivateOnListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                privateOn()
                MobclickAgent.onEvent(mActivity, "event_click_my_checkin_box_secretmodel", "on")
            }
        }

        /**
         * Sends privacy value 0, which the success callback stores as is_public = 0.
         */
        private fun privateOn() {
            val groupLiveInfo = SimpleIMManager.getInst().roomHandler.groupLiveInfo
            if (groupLiveInfo != null) {
                SimpleIMManager.getInst().roomHandler.updateGroupPrivacy(
                        groupLiveInfo.group_id, 0, mPrivacyOnCallBack)
                hideToolKit()
            }
        }

        /**
         * On success, the tip is shown first. Then the cached is_public is set to 0, so the next
         * panel shows private mode on, and notifyPrivacyChanged(0) passes the change on. No
         * failure handling is overridden here.
         */
        private val mPrivacyOnCallBack = object : CommonDisposeCallBack<Any>(null) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
                showPrivateOnTip()
                SimpleIMManager.getInst().roomHandler.groupLiveInfo?.is_public = 0
                SimpleIMManager.getInst().roomHandler?.notifyPrivacyChanged(0)
            }
        }

        private fun showPrivateOnTip() {
            val dialog = SimpleAnimateTipDialog(mActivity, AnimationUtil.PRIVATE_ON_ANIM, mActivity.getResources().
                    getString(R.string.txt_tip_privacy_on))
            dialog.initDialog()
            dialog.show()
        }

        /**
         * Mirror of mPrivacyOnCallBack: it stores is_public = 1 and notifies with 1.
         */
        private val mPrivacyOffCallBack = object : CommonDisposeCallBack<Any>(null) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
                showPrivateOffTip()
                SimpleIMManager.getInst().roomHandler.groupLiveInfo?.is_public = 1
                SimpleIMManager.getInst().roomHandler?.notifyPrivacyChanged(1)
            }
        }

        /**
         * After a successful send, posts "event_pmode_on" with the returned model. Failure and
         * progress are ignored.
         */
        private val mPModeOnCallBack = object : ISendCallBack<Any> {
            override fun onSendSuccess(msgModel: Any?) {
                EventDispatcher.instance.postEvent("event_pmode_on",msgModel)
            }

            override fun onSendFailed(msgModel: Any?) {
            }

            override fun onSending(msgModel: Any?, process: Int) {
            }
        }

        /**
         * Only records an analytics event.
         */
        private val mGiftOnListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                MobclickAgent.onEvent(view?.context, "event_click_my_checkin_gift", "on")
            }
        }

        private val mGiftOffListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                MobclickAgent.onEvent(view?.context,"event_click_my_checkin_gift", "off")
            }
        }

        /**
         * After a successful send, posts "event_pmode_off". Failure and progress are ignored.
         */
        private val mPModeOffCallBack = object : ISendCallBack<Any> {
            override fun onSendSuccess(msgModel: Any?) {
                EventDispatcher.instance.postEvent("event_pmode_off",msgModel)
            }

            override fun onSendFailed(msgModel: Any?) {
            }

            override fun onSending(msgModel: Any?, process: Int) {
            }
        }

        /**
         * Used by the gallery item in both owner binding and manager binding.
         */
        private val mGalleryListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                groupGallery()
                MobclickAgent.onEvent(mActivity,"event_click_my_checkin_card")
            }
        }

        /**
         * Starts AlbumMineActivity with no extras, then closes the panel.
         */
        private fun groupGallery() {
            mActivity.startActivity<AlbumMineActivity>()
            hideToolKit()
        }

        private val mSettingListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                groupSetting()
            }
        }

        private fun groupSetting() {
            val intent = Intent(mActivity, GroupSpaceActivity::class.java)
            // pageIndex 2 opens GroupSpaceActivity on its manage page.
            intent.putExtra("pageIndex", 2)
            // The screen is started first and the panel hidden afterwards.
            mActivity?.startActivity(intent)
            hideToolKit()
        }

        private val mTopicListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                setTopic()
            }
        }
        /**
         * Opens the topic input dialog from a reused controller, then closes the panel.
         */
        private fun setTopic() {
            val topicController = getTopicController()
            topicController?.showTopicInputDialog()
            hideToolKit()
        }

        /**
         * Creates the controller the first time it is asked for, so later topic dialogs come from
         * the same instance.
         */
        private fun getTopicController(): GroupTopicController? {
            if (mTopicController == null) {
                mTopicController = GroupTopicController(mActivity)
            }
            return mTopicController
        }

        /**
         * Success does nothing, so the cached channel_status keeps its old value after a
         * successful change.
         */
        private val mMicFreeOffCallBack = object : CommonDisposeCallBack<Any>(null) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
            }
        }

        /**
         * Success does nothing here either, same as mMicFreeOffCallBack.
         */
        private val mMicOnCallBack = object : CommonDisposeCallBack<Any>(null) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
            }
        }
}
