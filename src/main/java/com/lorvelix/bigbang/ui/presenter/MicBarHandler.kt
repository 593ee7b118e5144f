/*
 * Drives a horizontal bar of microphone slots for a group room, where slot 0 holds the group owner
 * and the later slots hold users on the mic. Each slot is an inflated item view tagged with its
 * SimpleMicItemModel. The update methods take uid lists or per-user state changes, then add, move
 * or remove item views in mMicBar while keeping mMicItems and the uid-to-view map mMicItemViews in
 * step. Every new slot starts with a default avatar and asks SimpleIMManager for its user, and the
 * shared callback finds the slot again by uid to fill in avatar and nickname. The owner is tracked
 * through mOwnerItem and drawn by setOwnerItem, while other slots are drawn by setMicItemView.
 */
package com.lorvelix.bigbang.ui.presenter

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.UserInfoModel
import com.lorvelix.bigbang.ui.listener.IMicActionListener
import com.lorvelix.bigbang.ui.model.SimpleMicItemModel
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.ui.view.WaveView
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.CollectionUtils
import com.lorvelix.utils.SystemTool

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * <p>
 * 麦上位操作功能抽取
 * <p>
 */
class MicBarHandler(
    private val mMicBar: ViewGroup,             // 麦上位自定义View
    private var mGroup: GroupInfoModel,         // 社团model
    private val mType: Int,                      // view:1, action:2
    private val mMicItems: CopyOnWriteArrayList<SimpleMicItemModel>
) {
    val TAG = "IMLogic#" + javaClass.simpleName
    /**
     * Owner slot model. It is set by addOwnerItemView and taken out of mMicItems right after being
     * added. clearMicBar drops it, and so does updateOwnerOnlineStatus when it finds no view for
     * it.
     */
    private var mOwnerItem: SimpleMicItemModel? = null    // 对于团长信息持续引用
    /**
     * Maps a uid to its slot view, owner included. generateMicItemView fills it, and every update
     * aimed at a single user reads from it.
     */
    private val mMicItemViews: ConcurrentHashMap<String, ViewGroup> = ConcurrentHashMap()   // uid映射ItemView
    private var mContext: Context = mMicBar.context
    /**
     * Guards the check-and-create of the owner slot in addOwnerItemView; getMOwnerLock hands out
     * this same lock.
     */
    private val mOwnerLock = ReentrantLock()
    /**
     * Built on the first call to showOwnerOfflinePopup and reused on later calls.
     */
    private var mOwnerPopup: PopupWindow? = null
    /**
     * Pixel width given to every slot view; set once in init.
     */
    private var mMicItemSize = 0
    var mMicActionListener: IMicActionListener? = null      // 麦上位列表变化监听

    /**
     * Values for mType. The private setters keep code outside this class from changing them.
     */
    companion object {
        var TYPE_VIEW = 1
            private set
        var TYPE_ACTION = 2
            private set
    }

    init {
        // 计算麦上位每个item大小
        val padding = mContext.resources.getDimensionPixelSize(R.dimen.d_5)
        mMicBar.setPadding(padding, 0, padding, 0)
        // Six equal slots fill the screen width minus both side paddings. For example, a 1080 px
        // display with 15 px padding gives (1080 − 30) / 6 = 175 px per slot.
        mMicItemSize = (mContext.resources.displayMetrics.widthPixels - padding * 2) / 6
    }

    fun getMOwnerLock(): ReentrantLock {
        return mOwnerLock
    }

    /**
     * 设置社团
     */
    fun setGroup(groupInfo: GroupInfoModel?) {
        // A null argument keeps the previous group, so the owner-uid comparisons below always have
        // a group to read.
        if (groupInfo != null) {
            this.mGroup = groupInfo
        }
    }

    /**
     * 麦上位容器动效
     */
    fun setMicTransition(vgroup: ViewGroup) {
        // LayoutTransition retargets these animators at each child that appears in or leaves
        // vgroup. Joining slots rise by d_15 while fading in, leaving slots sink and fade out, and
        // each direction lasts 200 ms.
        val layoutTransition = LayoutTransition()
        layoutTransition.setAnimator(LayoutTransition.APPEARING, getDefJoinAnimator(vgroup))
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, getDefOffAnimator(vgroup))
        layoutTransition.setDuration(LayoutTransition.APPEARING, 200)
        layoutTransition.setDuration(LayoutTransition.DISAPPEARING, 200)
        layoutTransition.setInterpolator(LayoutTransition.APPEARING, AccelerateInterpolator())
        layoutTransition.setInterpolator(LayoutTransition.DISAPPEARING, DecelerateInterpolator())
        vgroup.layoutTransition = layoutTransition
    }


    /**
     * Runs from a d_15 downward offset to the resting position, with alpha going from 0 to 1.
     */
    private fun getDefJoinAnimator(vgroup: ViewGroup): Animator {
        return ObjectAnimator.ofPropertyValuesHolder(
            vgroup,
            PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                mContext.resources.getDimension(R.dimen.d_15),
                0f
            ),
            PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
        )
    }

    /**
     * Mirror of the join animator: runs from rest down by d_15, with alpha going from 1 to 0.
     */
    private fun getDefOffAnimator(vgroup: ViewGroup): Animator {
        return ObjectAnimator.ofPropertyValuesHolder(
            vgroup,
            PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                0f,
                mContext.resources.getDimension(R.dimen.d_15)
            ),
            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
        )
    }

    /**
     * 添加麦上位owner
     */
    fun addOwnerItemView(ownerAvatar: String?) {
        CommonLogger.i(TAG, "addOwnerItemView called")
        try {
            // The owner check and the creation both happen under this lock, so two callers of this
            // method cannot both build an owner slot.
            mOwnerLock.lockInterruptibly()
            if (mOwnerItem == null) {
                val uid = mGroup.uid
                // Index 0 makes addNewItem insert the owner view at the front of the bar.
                mOwnerItem = generateMicItemModel(uid, 0)
                val ownerItem = mOwnerItem!!
                ownerItem.mMicStatus = false
                addNewItem(ownerItem, ownerAvatar)
                // addNewItem appended the model to mMicItems; removing it again keeps the owner
                // out of the listener list, so the loops over mMicItems in updateMicBar and
                // resetMicBar do not take its view out.
                mMicItems.remove(ownerItem)

                // Action mode starts the owner in the offline look (masked, no mic icon). View
                // mode shows it on mic with the mic-on icon and a running ripple.
                if (mType == TYPE_ACTION) {
                    setOwnerItem(mMicItemViews[uid], false, false, false)
                } else {
                    setOwnerItem(mMicItemViews[uid], true, true, false)
                }
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            mOwnerLock.unlock()
        }
    }


    /**
     * 更新团长麦上位的上麦与声音状态，团长麦上位不存在时先添加
     */
    fun updateOwnerMicStatus(isOnMic: Boolean, isVoiceOn: Boolean) {
        CommonLogger.i(TAG, "updateOwnerMicStatus  isOnMic=$isOnMic, isVoiceOn=$isVoiceOn")
        // With an owner slot present, the new flags are stored and redrawn, keeping the current
        // online flag.
        if (mOwnerItem != null) {
            val ownerItem = mOwnerItem!!
            ownerItem.mMicStatus = isOnMic
            ownerItem.mVoiceOn = isVoiceOn
            setOwnerItem(mMicItemViews[mGroup.uid], ownerItem.mMicStatus, ownerItem.mVoiceOn, ownerItem.mOnline)
        } else {
            // Builds the owner slot first. Once mOwnerItem is set, the recursive call takes the
            // branch above.
            addOwnerItemView(SimpleIMManager.getInst().roomHandler?.ownerInfo?.avatar)
            updateOwnerMicStatus(isOnMic, isVoiceOn)
        }
    }

    /**
     * 更新团长麦上位在线状态，团长麦上位不存在时先添加
     */
    fun updateOwnerOnlineStatus(isOnline: Boolean) {
        CommonLogger.i(TAG, "updateOwnerOnlineStatus  isOnline=$isOnline")
        val ownerItem = mOwnerItem
        if (ownerItem != null) {
            // A model with no view counts as stale. Clearing mOwnerItem lets addOwnerItemView,
            // which only builds when it is null, create a fresh slot.
            val ownerItemView = mMicItemViews[ownerItem.mUid]
            if (ownerItemView != null) {
                ownerItem.mOnline = isOnline
                setOwnerItem(ownerItemView, ownerItem.mMicStatus, ownerItem.mVoiceOn, ownerItem.mOnline)
                return
            }
            mOwnerItem = null
        }

        // Reached with no owner or with a stale one; after the slot is built, the recursive call
        // finds the view and stores the flag.
        addOwnerItemView(SimpleIMManager.getInst().roomHandler?.ownerInfo?.avatar)
        updateOwnerOnlineStatus(isOnline)
    }


    /**
     * 更新用户voice状态
     */
    fun updateUserVoiceStatus(uid: String, isVoiceOn: Boolean) {
        CommonLogger.i(TAG, "updateUserVoiceStatus  uid=$uid, isVoiceOn=$isVoiceOn")
        // Users without a slot view are ignored.
        val itemView = mMicItemViews[uid] ?: return
        if (TextUtils.equals(uid, mGroup.uid)) {
            // The owner's flags live in mOwnerItem, not in the view tag, so an owner view without
            // that model is left unchanged.
            val ownerItem = mOwnerItem ?: return
            ownerItem.mVoiceOn = isVoiceOn
            setOwnerItem(itemView, ownerItem.mMicStatus, ownerItem.mVoiceOn, ownerItem.mOnline)
        } else {
            // Non-owner slots carry their model as the view tag, set in generateMicItemView.
            if (itemView.tag is SimpleMicItemModel) {
                val microphoneEntity = itemView.tag as SimpleMicItemModel
                microphoneEntity.mVoiceOn = isVoiceOn
                setMicItemView(microphoneEntity, itemView)
            }
        }
    }

    /**
     * 团长对象自定义
     *
     * @param micStatus 是否上麦
     * @param isVoiceOn 是否开启声音
     * @param isOnline  是否在线
     */
    private fun setOwnerItem(itemView: View?, micStatus: Boolean, isVoiceOn: Boolean, isOnline: Boolean) {
        CommonLogger.i(TAG, "setOwnerItem  micStatus=$micStatus, isVoiceOn=$isVoiceOn, isOnline=$isOnline")
        // Three looks. On mic: no mask, background hidden, mic icon shown, with icon and ripple
        // following the voice flag. Off mic but online: no mask, icon hidden, ripple stopped.
        // Offline: half-white mask and background shown. A null itemView makes every call a no-op.
        if (micStatus) {
            (itemView?.findViewById<View>(R.id.iv_mic_avatar) as? RoundImageView)?.setMaskColor(Color.TRANSPARENT)
            itemView?.findViewById<View>(R.id.v_mic_bg)?.visibility = View.GONE
            (itemView?.findViewById<View>(R.id.iv_mic) as? ImageView)?.visibility = View.VISIBLE
            if (isVoiceOn) {
                (itemView?.findViewById<View>(R.id.iv_mic) as? ImageView)?.setImageResource(R.mipmap.ic_mic_on)
                (itemView?.findViewById<View>(R.id.widget_ripple_view) as? WaveView)?.start()
            } else {
                (itemView?.findViewById<View>(R.id.iv_mic) as? ImageView)?.setImageResource(R.mipmap.ic_mic_off)
                (itemView?.findViewById<View>(R.id.widget_ripple_view) as? WaveView)?.stop()
            }
        } else {
            // Only the off-mic case looks at isOnline; on mic, the slot never shows the offline
            // mask.
            if (isOnline) {
                (itemView?.findViewById<View>(R.id.iv_mic_avatar) as? RoundImageView)?.setMaskColor(Color.TRANSPARENT)
                itemView?.findViewById<View>(R.id.v_mic_bg)?.visibility = View.GONE
            } else {
                (itemView?.findViewById<View>(R.id.iv_mic_avatar) as? RoundImageView)?.setMaskColor(ContextCompat.getColor(mContext, R.color.c_a_50_FFFFFF))
                itemView?.findViewById<View>(R.id.v_mic_bg)?.visibility = View.VISIBLE
            }

            (itemView?.findViewById<View>(R.id.iv_mic) as? ImageView)?.visibility = View.GONE
            (itemView?.findViewById<View>(R.id.widget_ripple_view) as? WaveView)?.stop()
        }

    }

    /**
     * 生成对应user id的麦上位model
     */
    private fun generateMicItemModel(uid: String, position: Int): SimpleMicItemModel {
        return SimpleMicItemModel(uid, position)
    }

    /**
     * 更新麦上位list
     */
    fun updateMicBar(micUsers: ArrayList<String>) {
        CommonLogger.i(TAG, "updateMicBar called size=${micUsers.size}, micItems=${mMicItems.size}")
        // An empty list is handled as a full reset, which also redraws the owner as off mic.
        if (CollectionUtils.isEmpty(micUsers)) {
            CommonLogger.i(TAG, "updateMicBar reset")
            resetMicBar()
            return
        }
        var isHasOwner = false
        var oldTag = 0
        // 移除多余的麦上位
        for (entity in mMicItems) {
            if (!micUsers.contains(entity.mUid)) {
                // The listener hears about the exit before the view leaves the bar.
                mMicActionListener?.onMicUserExit(entity.mUid)
                val itemView = mMicItemViews[entity.mUid]
                if (itemView != null) {
                    mMicBar.removeView(itemView)
                }
                mMicItems.remove(entity)
            }
        }

        // 判断社团是否在麦上位中；团长不在列表中时其余麦位后移一位
        if (micUsers.contains(mGroup.uid)) {
            isHasOwner = true
            if (mOwnerItem != null) {
                // Marks the owner on mic but keeps its current voice flag. No owner slot yet means
                // no change here.
                updateOwnerMicStatus(true, mOwnerItem!!.mVoiceOn)
            }
            oldTag = 1
        } else {
            // Also creates the owner slot if it is missing, since updateOwnerMicStatus adds it
            // first.
            updateOwnerMicStatus(false, false)
            oldTag = 0
        }
        // 添加新麦上位
        for (i in oldTag..micUsers.lastIndex) {
            val micId = micUsers[i]
            var isExist = false
            micItem@ for (entity in mMicItems) {
                if (TextUtils.equals(micId, entity.mUid)) {
                    isExist = true
                    var itemView = mMicItemViews[micId]
                    // An existing model whose view is gone gets a new view through addNewItem,
                    // which also re-appends the model to mMicItems.
                    if (itemView == null) {
                        addNewItem(entity, null)
                        itemView = mMicItemViews[micId]
                    }

                    val curTag = if (isHasOwner) i else (i + 1)
                    // Only a changed position moves the view. It is removed and re-inserted at
                    // curTag, which the layout transition animates.
                    if (entity.mIndex != curTag) {
                        if (itemView != null) {
                            mMicBar.removeView(itemView)

                            mMicBar.addView(itemView, curTag)
                        }
                        entity.mIndex = curTag
                    }
                    break@micItem
                }
            }
            if (!isExist) {
                // Unknown users get a new model at their computed position, and the listener is
                // told they came on.
                addNewItem(generateMicItemModel(micId, if (isHasOwner) i else (i + 1)), null)
                mMicActionListener?.onMicUserOn(micId)
            }
        }
    }


    fun updateMicBar(userModels: List<UserInfoModel>) {
        CommonLogger.i(TAG, "updateMicBarByUser called size=${userModels.size}, micItems=${mMicItems.size}")
        // Unlike the uid-list overload, an empty list wipes every view, owner included, along with
        // the list and the uid map.
        if (CollectionUtils.isEmpty(userModels)) {
            CommonLogger.i(TAG, "updateMicBar reset")
            mMicItems.clear()
            mMicItemViews.clear()
            mMicBar.removeAllViews()
            return
        }

        // This overload has no owner handling: user i goes to position i, and the bar is shown.
        mMicBar.visibility = View.VISIBLE

        // 添加新麦上位
        val micCount = userModels.size
        for (i in 0 until micCount) {
            val uid = userModels[i].uid
            // The avatar is passed along, but generateMicItemView only logs it; the shown image
            // comes from the user lookup that addNewItem starts.
            addNewItem(generateMicItemModel(uid, i), userModels[i].avatar)
        }
    }

    /**
     * 更新麦上位
     *
     * @param uid            用户id
     * @param micStatus      是否上麦
     * @param isVoiceOn      是否开启声音
     */
    fun updateMicItem(uid: String, micStatus: Boolean, isVoiceOn: Boolean) {
        CommonLogger.i(TAG, "updateMicItem uid=$uid, micStatus=$micStatus, isVoiceOn=$isVoiceOn")
        // Owner updates go through the owner path, which creates the owner slot when it is
        // missing.
        if (TextUtils.equals(uid, mGroup.uid)) {
            updateOwnerMicStatus(micStatus, isVoiceOn)
            return
        }
        var exist = false
        for (entity in mMicItems) {
            if (TextUtils.equals(entity.mUid, uid)) {
                entity.mMicStatus = micStatus
                entity.mVoiceOn = isVoiceOn
                val itemView = mMicItemViews[uid]
                setMicItemView(entity, itemView)
                exist = true
                break
            }
        }
        // Unknown users are only added when they come on mic; an off-mic update for an unknown uid
        // does nothing.
        if (!exist && micStatus) {
            // Position is list size + 1 because slot 0 is the owner's. With two listeners already
            // listed, the new slot asks for index 3, and addNewItem clamps that to the current
            // child count.
            val entity = generateMicItemModel(uid, mMicItems.size + 1)
            entity.mMicStatus = micStatus
            addNewItem(entity, null)
        }
    }

    private fun setMicItemView(item: SimpleMicItemModel, itemView: View?) {
        if (itemView != null) {
            itemView.findViewById<ImageView>(R.id.iv_mic).visibility = View.VISIBLE
            // The mic-on icon needs both flags; being on mic with voice off still shows mic-off.
            if (item.mMicStatus && item.mVoiceOn) {
                itemView.findViewById<ImageView>(R.id.iv_mic).setImageResource(R.mipmap.ic_mic_on)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_mic).setImageResource(R.mipmap.ic_mic_off)
            }
        }
    }

    /**
     * 更新音波状态
     *
     * @param uid        用户id
     * @param isSpeaking true: 正在说话，false: 说话停止
     */
    fun updateRippleState(uid: String, isSpeaking: Boolean) {
        var rippleView: WaveView? = null
        val itemView = mMicItemViews[uid]
        if (itemView != null) {
            // The owner slot is matched by group uid; other slots must also have a model in
            // mMicItems, or no ripple changes.
            if (TextUtils.equals(uid, mGroup.uid)) {
                rippleView = itemView.findViewById<WaveView>(R.id.widget_ripple_view)
            } else {
                loop@ for (entity in mMicItems) {
                    if (TextUtils.equals(entity.mUid, uid)) {
                        rippleView = itemView.findViewById<WaveView>(R.id.widget_ripple_view)
                        break@loop
                    }
                }
            }

            if (isSpeaking) {
                rippleView?.start()
            } else {
                // Speaking end goes through stopDelay, whereas setOwnerItem uses stop.
                rippleView?.stopDelay()
            }
        }

    }

    /**
     * 重置麦上位
     */
    fun resetMicBar() {
        CommonLogger.i(TAG, "resetMicBar called")
        for (entity in mMicItems) {
            // Index 0 is the owner's position, so an entry there keeps its view.
            if (entity.mIndex == 0) {
                continue
            }
            mMicActionListener?.onMicUserExit(entity.mUid)
            // Only views are removed; the entries in mMicItemViews stay as they are.
            mMicBar.removeView(mMicItemViews[entity.mUid])
        }
        mMicItems.clear()
        // Puts the owner slot in its off-mic look, building it if it is missing.
        updateOwnerMicStatus(false, false)
    }

    /***
     * 清空麦上位并隐藏
     */
    fun clearMicBar() {
        CommonLogger.i(TAG, "clearMicBar called")
        // Removes the owner view too, and dropping mOwnerItem lets the next showMicBar build a new
        // owner slot.
        mMicBar.removeAllViews()
        mMicItems.clear()
        mOwnerItem = null
        mMicBar.visibility = View.GONE
    }

    /***
     * 显示麦上位的View
     */
    fun showMicBar() {
        CommonLogger.i(TAG, "showMicBar called")
        mMicBar.visibility = View.VISIBLE
        // Does nothing more than show the bar when an owner slot already exists.
        addOwnerItemView(SimpleIMManager.getInst().roomHandler?.ownerInfo?.avatar)
    }

    /**
     * 添加一个新的MicItem并请求该用户信息
     */
    private fun addNewItem(newItemModel: SimpleMicItemModel, avatar: String?) {
        CommonLogger.i(TAG, "addNewItem add new item=${newItemModel.mUid}")
        val view = generateMicItemView(newItemModel, avatar)
        val tag = newItemModel.mIndex

        // Insert position is mIndex clamped to the child count. With 2 children and mIndex 5, the
        // view goes in at 2, the end; with mIndex 0, it goes to the front.
        val itemCount = if (mMicBar.childCount < tag) mMicBar.childCount else tag
        mMicBar.addView(view, itemCount)
        // The lookup reports to the shared mUserInfoListener, which matches the result to a slot
        // by uid.
        SimpleIMManager.getInst().getUserById(newItemModel.mUid, mUserInfoListener)
        // 如果已经包含
        if (mMicItems.contains(newItemModel)) {
            mMicItems.remove(newItemModel)
        }

        mMicItems.add(newItemModel)
    }


    /**
     * The ripple starts at half of d_41 and grows by d_10, drawn as a stroke d_1 wide in c_22e6d6.
     */
    private fun initRipple(rippleView: WaveView) {
        rippleView.setStyle(Paint.Style.STROKE)
        rippleView.setColor(mContext.resources.getColor(R.color.c_22e6d6))
        rippleView.setInterpolator(DecelerateInterpolator())
        val initialRadius = mContext.resources.getDimensionPixelSize(R.dimen.d_41) / 2f
        rippleView.setInitialRadius(initialRadius)
        rippleView.setMaxRadius(initialRadius + mContext.resources.getDimensionPixelSize(R.dimen.d_10))
        rippleView.setWaveWidth(mContext.resources.getDimensionPixelSize(R.dimen.d_1) * 1.0f)
    }

    /**
     * One callback serves every addNewItem lookup. A result is applied to whichever slots carry
     * the same uid, and a failure leaves the default avatar in place.
     */
    private val mUserInfoListener = object : IUserInfoCallback {
        override fun onGetUserSucceed(user: SimpleUserModel?) {
            CommonLogger.i(TAG, "UserInfoListener onGetUserSucceed uid=${user?.uid}")
            setMicUserInfo(user)
        }

        override fun onGetUserFailed(code: Int, errMsg: String?) {
            CommonLogger.i(TAG, "UserInfoListener onGetUserFailed errMsg=$errMsg")
        }
    }

    /**
     * 重新封装个MicItem的View
     */
    private fun generateMicItemView(itemModel: SimpleMicItemModel, avatar: String?): View {
        CommonLogger.i(TAG, "generateMicItemView uid=${itemModel.mUid}")
        // Inflated with no parent, so the layout params are set by hand below before the view is
        // added to mMicBar.
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_mic_item_view, null)
        val viewGroup = view as ViewGroup
        // View mode always shows the mic-on icon, while action mode follows the model's mic flag.
        if (itemModel.mMicStatus || mType == TYPE_VIEW) {
            viewGroup.findViewById<ImageView>(R.id.iv_mic).setImageResource(R.mipmap.ic_mic_on)
        } else {
            viewGroup.findViewById<ImageView>(R.id.iv_mic).setImageResource(R.mipmap.ic_mic_off)
        }
        // 设置wave view
        val rippleView = viewGroup.findViewById<WaveView>(R.id.widget_ripple_view)
        initRipple(rippleView)
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // WRAP_CONTENT is replaced right away by the fixed slot width from init; the height fills
        // the bar.
        lp.width = mMicItemSize
        // The model is stored as the tag so the click listener, setMicUserInfo and
        // updateUserVoiceStatus can recover it from the view.
        viewGroup.tag = itemModel
        viewGroup.layoutParams = lp
        // Only action mode makes slots clickable.
        if (mType == TYPE_ACTION) {
            viewGroup.setOnClickListener(mMicItemClickListener)
        }
        CommonLogger.d("generateMicItemView======$avatar")
        val uid = itemModel.mUid
        // 设置默认头像，用户信息在获取后再赋值
        if (uid != null) {
            viewGroup.findViewById<RoundImageView>(R.id.iv_mic_avatar)?.setImageResource(R.mipmap.ic_default_avatar)
            mMicItemViews[uid] = viewGroup
        } else {
            CommonLogger.i(TAG, "generateMicItemView set default avatar, thread=" + Thread.currentThread())
            viewGroup.findViewById<RoundImageView>(R.id.iv_mic_avatar).setImageResource(R.mipmap.ic_default_avatar)
        }
        return viewGroup
    }

    private val mMicItemClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null && v.tag is SimpleMicItemModel) {
                val entity = v.tag as SimpleMicItemModel
                val micUid = entity.mUid
                val groupUid = mGroup.uid
                val undisturbedHandler = SimpleIMManager.getInst()

                // 非团长点击离线团长的麦上位时提示
                if (!TextUtils.equals(undisturbedHandler.myUid, groupUid)) {
                    if (TextUtils.equals(micUid, groupUid)) {
                        if (!undisturbedHandler.roomHandler.isOnline(micUid)) {
                            val tipWidth = mContext.resources.getDimension(R.dimen.d_47)
                            val tipHeight = SystemTool.dip2px(mContext, 135f)
                            // x centers the tip over the slot: slot left edge + half the slot
                            // width − half tipWidth. For a slot at 175 px that is 175 px wide with
                            // tipWidth 47 px, x = 175 + 87 − 23.5 = 238.5, shown as 238.
                            val x = v.x + mMicItemSize / 2 - tipWidth / 2
                            val y = tipHeight - v.height / 2 + tipWidth / 2
                            ToastUtils.showAtPos(R.string.txt_tip_owner_offline, x.toInt(), y.toInt())
                        }
                    }
                }
            }
            // The click is forwarded in every case, tip or not, including views without a model
            // tag.
            mMicActionListener?.onMicUserClick(v)
        }
    }

    private fun showOwnerOfflinePopup(anchor: View) {
        if (mOwnerPopup == null) {
            val c = anchor.context
            val tipText = TextView(c)
            tipText.setText(R.string.txt_tip_owner_offline)
            tipText.setTextColor(c.getResources().getColor(R.color.c_ffffff))
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimensionPixelSize(R.dimen.s_13).toFloat())
            val paddingLeft = c.getResources().getDimensionPixelSize(R.dimen.d_11)
            val paddingTop = c.getResources().getDimensionPixelSize(R.dimen.d_8)
            val paddingRight = c.getResources().getDimensionPixelSize(R.dimen.d_15)
            val paddingBottom = c.getResources().getDimensionPixelSize(R.dimen.d_9)
            tipText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            tipText.setBackgroundResource(R.drawable.bg_000_round_corner_5)
            mOwnerPopup = PopupWindow(tipText, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
            mOwnerPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mOwnerPopup?.setOutsideTouchable(true)
            mOwnerPopup?.setTouchable(true)
        }
        // An open popup is left alone, so repeated taps don't stack dismiss timers.
        if (mOwnerPopup?.isShowing!!) {
            return
        }
        mOwnerPopup?.showAsDropDown(anchor)
        // Dismissal runs on the main thread two seconds after showing.
        Observable.just(true)
            .delay(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe {
                mOwnerPopup?.dismiss()
            }
    }

    /**
     * 设置用户信息
     * 作用：为头像、名字赋值
     */
    private fun setMicUserInfo(user: SimpleUserModel?) {

        val childCount = mMicBar.childCount

        // The range runs up to childCount inclusive, and the null check skips any index that has
        // no child.
        for (i in 0..childCount) {

            val childAt = mMicBar.getChildAt(i)

            if (childAt != null && childAt.tag is SimpleMicItemModel) {

                val itemModel = childAt.tag as SimpleMicItemModel

                // Every slot whose tag uid matches is updated, so duplicates of a uid all get the
                // same avatar and nickname.
                if (TextUtils.equals(itemModel.mUid, user?.uid) && user != null) {
                    CommonLogger.i(TAG, "setMicUserInfo set avatar, uid=${user.uid}, this=${Thread.currentThread()}")
                    childAt.findViewById<RoundImageView>(R.id.iv_mic_avatar)?.loadCImgByDeftBorder(user.avatar)
                    //昵称赋值
                    childAt.findViewById<TextView>(R.id.tv_nickname)?.setText(user.nickname)
                }
            }
        }
    }

    private fun setMicUserInfoDelayed(ivAvatar: ImageView, tvName: TextView, uid: String) {
        CommonLogger.i(TAG, "setMicUserInfoDelayed uid=$uid")
        // The default avatar is shown at once. The lookup starts after a one-second delay and
        // reports back on the main thread.
        ivAvatar.setImageResource(R.mipmap.ic_default_avatar)
        Observable.just(true)
            .subscribeOn(Schedulers.io())
            .delay(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val undisturbedHandler = SimpleIMManager.getInst()
                undisturbedHandler.getUserById(uid, object : IUserInfoCallback {
                    override fun onGetUserSucceed(user: SimpleUserModel?) {
                        CommonLogger.i(TAG, "setMicUserInfoDelayed onGetUserSucceed uid=$uid, user=$user, this=${Thread.currentThread()}")
                        if (user != null) {
                            CommonLogger.i(TAG, "setMicUserInfoDelayed set avatar, uid=$uid, this=${Thread.currentThread()}")
                            ivAvatar.loadCImgByDeftBorder(user.avatar)
                            tvName.text = user.nickname
                        }
                    }

                    override fun onGetUserFailed(code: Int, errMsg: String?) {
                        CommonLogger.i(TAG, "setMicUserInfoDelayed onGetUserFailed failed")
                    }
                })
            }
    }

    /**
     * Same as the delayed variant but with no delay and no default avatar. The views are filled
     * only on success, and a failure is just logged.
     */
    private fun setMicUserInfo(ivAvatar: ImageView, tvName: TextView, uid: String) {
        CommonLogger.i(TAG, "setMicUserInfo uid=$uid")
        val undisturbedHandler = SimpleIMManager.getInst()
        undisturbedHandler.getUserById(uid, object : IUserInfoCallback {
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                CommonLogger.i(TAG, "setMicUserInfo onGetUserSucceed uid=$uid, user=$user, this=${Thread.currentThread()}")
                if (user != null) {
                    CommonLogger.i(TAG, "setMicUserInfo set avatar, uid=$uid, this=${Thread.currentThread()}")
                    ivAvatar.loadCImgByDeftBorder(user.avatar)
                    tvName.text = user.nickname
                }
            }

            override fun onGetUserFailed(code: Int, errMsg: String?) {
                CommonLogger.i(TAG, "setMicUserInfo onGetUserFailed failed")
            }
        })
    }

}
