/*
 * Builds group tip messages of two kinds, A and B, from text the room handler supplies, and limits
 * how often each kind fires. Each kind has a start method that creates its task once, starts it
 * and ticks at once, and a check method that ticks at most once per interval. The check method
 * keeps its last fire time in CommonCache, so the interval holds across instances.
 */
package com.lorvelix.bigbang.ui.presenter

import android.content.Context
import android.text.TextUtils

import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.im.IMUtils
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.ITaskListener

class TipHandler(private val mContext: Context) {
    /**
     * One day in milliseconds (86,400,000), added to the cached last fire time.
     */
    val TIME_TIP_INTERVAL = 24 * 60 * 60 * 1000
    val KEY_TIME_TIPA = "time_tipA"
    private var mTaskTipA: GroupTipATask? = null
    val KEY_TIME_TIPB = "time_tipB"
    private var mTaskTipB: GroupTipBTask? = null
    var mMsgList: ArrayList<SimpleMsgModel>?

    init {
        // The message list is read once, at construction; task A is built from it.
        mMsgList = SimpleIMManager.getInst().getRoomHandler()?.getMsgList() as ArrayList<SimpleMsgModel>
    }

    fun generateTipA(groupId: String?): SimpleMsgModel? {
        return generateTipMsg(groupId, SimpleIMManager.getInst().getRoomHandler().getTipA(mContext), 201)
    }

    fun startTaskTipA(tickListener: ITaskListener) {
        // Without a message list, no task is created and no tick is sent.
        val msgList = mMsgList ?: return
        // The task is created only on the first call; later calls reuse it.
        if (mTaskTipA == null) mTaskTipA = GroupTipATask(msgList)
        mTaskTipA?.start(tickListener)
        tickListener.onTick(true)
    }

    fun checkTipA(tickListener: ITaskListener) {
        val time = System.currentTimeMillis()
        // Saved at T, the tick fires only once now reaches T + 86,400,000; saving the new time
        // first starts the next window.
        if (time >= CommonCache.getInstance().getLongCache(KEY_TIME_TIPA) + TIME_TIP_INTERVAL) {
            CommonCache.getInstance().saveLongCache(KEY_TIME_TIPA, time)
            tickListener.onTick(true)
        }
    }

    fun cancelTaskTipA() {
        mTaskTipA?.stop()
    }

    ///////////////////////////////////////////////////////////////////////////
    // tipB
    ///////////////////////////////////////////////////////////////////////////
    fun generateTipB(groupId: String?): SimpleMsgModel? {
        return generateTipMsg(groupId, SimpleIMManager.getInst().getRoomHandler().getTipB(mContext), 201)
    }

    fun generateTipMsg(groupId: String?, msgContent: String?, tipType: Int): SimpleMsgModel? {
        // Null or empty content gives null, so no tip message is built.
        if (TextUtils.isEmpty(msgContent)) return null
        return IMUtils.generateTipMsg("", groupId, tipType, 2, msgContent)
    }

    fun startTaskTipB(tickListener: ITaskListener) {
        if (mTaskTipB == null) mTaskTipB = GroupTipBTask()
        mTaskTipB?.start(tickListener)
        tickListener.onTick(true)
    }

    fun checkTipB(tickListener: ITaskListener) {
        val time = System.currentTimeMillis()
        if (time >= CommonCache.getInstance().getLongCache(KEY_TIME_TIPB) + TIME_TIP_INTERVAL) {
            CommonCache.getInstance().saveLongCache(KEY_TIME_TIPB, time)
            tickListener.onTick(true)
        }
    }

    fun cancelTaskTipB() {
        mTaskTipB?.stop()
    }

    /**
     * A task that was never started is null and is skipped by the safe call.
     */
    fun destroy() {
        cancelTaskTipA()
        cancelTaskTipB()
    }
}
