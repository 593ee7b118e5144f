/*
 * Produces join-group tip messages and later builds their display text on request.
 * handleNewJoinGroup first passes through checkMax, which counts notices and starts a single
 * 60-second timer that resets the count. An accepted join is stored in mNoticeMsgMap under a
 * "groupId_uid" key, and the same key goes into the tip message. getRealContent later looks that
 * key up and fetches the user asynchronously. generateTipContent then assembles a role or guest
 * label, the nickname and, for guests, the join source text and icon, and hands the result to
 * NoticeContentCallback.
 */
package com.lorvelix.bigbang.im.processor

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.IMUtils
import com.lorvelix.bigbang.im.RoomHandler
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.im.model.body.JoinGroupBodyModel
import com.lorvelix.utils.ContextUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class NoticeGroupProcessor {
    /**
     * Written by handleNewJoinGroup and read by getRealContent; a repeat join by the same user in
     * the same group replaces the earlier entry.
     */
    private val mNoticeMsgMap = HashMap<String, JoinGroupBodyModel>()
    private var mNoticeCount = 0
    /**
     * True while a reset timer is pending, so checkNotify starts only one timer per window.
     */
    private var mChecking = false
    /**
     * Shared by both generateTipContent overloads: set when a member load is started, cleared when
     * a user lookup succeeds, so a tip waits for at most one load before it is built anyway.
     */
    private var mPendingTip = false

    fun handleNewJoinGroup(joinInfo: JoinGroupBodyModel): SimpleMsgModel? {
        // Over the limit, the join info is not stored, so no tip exists and later lookups for this
        // key return null content.
        if (checkMax()) return null
        mNoticeMsgMap[getCombineKey(joinInfo)] = joinInfo
        return generateJoinMessage(joinInfo)
    }

    // At most 20 join notices are produced until the counter is reset by checkNotify.
    fun checkMax(): Boolean {
        // Example: after 20 accepted notices in a window, the 21st returns true without
        // incrementing, until the timer sets the count back to 0.
        if (mNoticeCount >= 20) return true
        mNoticeCount++
        checkNotify()
        return false
    }

    private fun generateJoinMessage(joinInfo: JoinGroupBodyModel): SimpleMsgModel {
        // The last argument is the combine key, which is how getRealContent finds this join info
        // again.
        return IMUtils.generateTipMsg("join_group", joinInfo.groupId, 202, 2, getCombineKey(joinInfo))
    }

    // Resets the notice counter 60 seconds after the first notice of a window.
    private fun checkNotify() {
        if (mChecking) return
        mChecking = true
        // The delay runs off the main thread but the reset is observed on the main thread; the
        // subscription is not kept, so it cannot be cancelled here.
        Observable.just(true).delay(60, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            mNoticeCount = 0
            mChecking = false
        }
    }

    private fun getCombineKey(joinInfo: JoinGroupBodyModel): String {
        // Example: groupId "g1" and uid "u7" give "g1_u7".
        return "${joinInfo.groupId}_${joinInfo.uid}"
    }

    fun getRealContent(combineKey: String, callback: NoticeContentCallback) {
        val joinInfo = mNoticeMsgMap[combineKey]
        if (joinInfo != null) {
            generateTipContent(joinInfo, callback)
        } else {
            // An unknown key still answers the callback, with null content.
            callback.onContentReady(null)
        }
    }

    private fun generateTipContent(joinInfo: JoinGroupBodyModel, callback: NoticeContentCallback) {
        SimpleIMManager.getInst().getUserById(joinInfo.uid, object : IUserInfoCallback {
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                if (user != null) {
                    mPendingTip = false
                    generateTipContent(joinInfo, user, callback)
                } else {
                    callback.onContentReady(null)
                }
            }

            override fun onGetUserFailed(code: Int, errMsg: String?) {
                callback.onContentReady(null)
            }

        })
    }

    private fun generateTipContent(joinInfo: JoinGroupBodyModel, user: SimpleUserModel, callback: NoticeContentCallback) {
        val context = ContextUtils.getContext()
        val builder = SpannableStringBuilder()
        var isGuest = false
        val members = SimpleIMManager.getInst().roomHandler.members
        // Members not loaded yet: load them once and build the tip again afterwards.
        if ((members == null || members.isEmpty()) && mPendingTip.not()) {
            SimpleIMManager.getInst().roomHandler.loadSimpleMemberInfo(joinInfo.groupId, object : RoomHandler.SimpleMemberCallback {
                override fun onLoadMember(userList: Map<String, String>?) {
                    // The rebuild runs with mPendingTip still true, so it does not start another
                    // load even if the list is still empty.
                    generateTipContent(joinInfo, user, callback)
                }
            })
            mPendingTip = true
            return
        }
        if (SimpleIMManager.getInst().roomHandler.members.containsKey(joinInfo.uid)) {
            // Role "9" picks the owner label, "2" the manager label, and any other value the
            // member label.
            val role = SimpleIMManager.getInst().roomHandler.userInfoProvider.getUserRole(joinInfo.uid)
            when (role) {
                "9" -> {
                    builder.append(context.resources.getString(R.string.txt_label_room_owner))
                }
                "2" -> {
                    builder.append(context.resources.getString(R.string.txt_label_room_manager))
                }
                else -> {
                    builder.append(context.resources.getString(R.string.txt_label_member))
                }
            }
        } else {
            // The guest label, and with it the source part below, is added only when a non-empty
            // member list lacks this uid.
            if (SimpleIMManager.getInst().roomHandler.members.isNullOrEmpty().not()) {
                isGuest = true
                builder.append(context.resources.getString(R.string.txt_label_guest))
            }
        }
        builder.append(context.getString(R.string.format_join_group_simple, user.nickname))

        val fromInfo = joinInfo.from
        if (isGuest && fromInfo != null) {
            builder.append(", ")
            val start = builder.length
            // A label equal to the text "null" counts as missing, and the type-based text is used
            // instead.
            if (!TextUtils.isEmpty(fromInfo.label) && !TextUtils.equals(fromInfo.label, "null")) {
                builder.append(context.resources.getString(R.string.format_join_from, fromInfo.label))
            } else {
                // Types other than 5 and 6 add nothing after the ", ".
                when (fromInfo.type) {
                    5 -> {
                        builder.append(context.resources.getString(R.string.format_join_from_search))
                    }
                    6 -> {
                        builder.append(context.resources.getString(R.string.format_join_from_recommend))
                    }
                }
            }

            var imageSpan: ImageSpan? = null
            when (fromInfo.type) {
                1 -> {
                    imageSpan = ImageSpan(context, R.mipmap.ic_circle_small, ImageSpan.ALIGN_BASELINE)
                }
                2 -> {
                    imageSpan = ImageSpan(context, R.mipmap.ic_well_small, ImageSpan.ALIGN_BASELINE)
                }
            }
            // The icon is attached two characters after the source text begins, and only if the
            // text reaches that position; e.g. start 10 needs length of at least 12.
            if (imageSpan != null && start + 2 <= builder.length) {
                builder.setSpan(imageSpan, start + 2, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // The callback always gets a builder here, holding at least the nickname text.
        callback.onContentReady(builder)
    }

    fun onTipAction(combineKey: String) {

    }

    interface NoticeContentCallback {
        fun onContentReady(formatTip: SpannableStringBuilder?)
    }
}
