/*
 * Shows a right-aligned row of small round avatars for a list of user ids, keeping up to maxAvatar
 * of them in rl_avatar and parking the rest in downList. Each child sits at the parent's end and
 * is shifted left by xChange per slot, so child 0 is the rightmost and uidList mirrors the child
 * order. Joins, leaves and width changes run as timed animations guarded by userChange and
 * viewChange. Requests arriving meanwhile wait in addWait and leaveWait and are replayed one at a
 * time by checkWait.
 */
package com.lorvelix.bigbang.ui.controller

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.ugc.browse.extension.checkEmpty
import com.lorvelix.bigbang.ui.ugc.browse.extension.dp2px
import com.lorvelix.bigbang.ui.ugc.browse.extension.getUser
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCircleUrl
import com.lorvelix.bigbang.ui.ugc.browse.extension.setVBac
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible

class SmallAvatarController (viewGroup: ViewGroup) : BaseViewController(viewGroup) {
    override fun onCreateLayoutId(): Int? {
        return R.layout.controller_small_avatar
    }

    /**
     * Set while a join or leave animates; checkWait clears it animTime after being called.
     */
    var userChange = false
    var viewChange = false
    /**
     * Shown uids, in the same order as rl_avatar's children.
     */
    private var uidList : MutableList<String> = mutableListOf()
    /**
     * Parked uids; downView appends and joinWithDown takes from the end, so the last one pushed
     * out returns first.
     */
    private var downList : MutableList<String> = mutableListOf()

    var addWait : MutableList<String> = mutableListOf()
    var leaveWait : MutableList<String> = mutableListOf()

    /**
     * Stays 0 until the first layout pass; until then joinUser parks every uid.
     */
    var maxAvatar = 0
    val overPadding = getView().dp2px(6.5f)
    val xChange = getView().dp2px(16.5f)
    val animTime = 300L
    val handler = Handler()


    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }



    override fun setViews() {
        view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.viewTreeObserver?.apply {
            addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    var rlWidth = view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.width?:0
                    rlWidth -= overPadding
                    // Example: 170 px wide, overPadding 13, xChange 33 gives (170 - 13) / 33 = 4
                    // slots.
                    val newMaxAvatar = rlWidth/xChange
                    // Read before any delay; drawView compares against this count.
                    val childCount = view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.childCount?:0
                    if (newMaxAvatar == maxAvatar){
                        return
                    }
                    maxAvatar = newMaxAvatar
                    // While another animation runs, the redraw waits 2 × animTime so it starts
                    // after that move.
                    if (userChange || viewChange){
                        handler.postDelayed(object :Runnable{
                            override fun run() {
                                drawView(newMaxAvatar,childCount)
                            }
                        },animTime*2)
                    }else{
                        drawView(newMaxAvatar,childCount)
                    }
                    // Blocks joins and leaves until the reflow settles; the later checkWait
                    // replays what queued meanwhile.
                    viewChange = true
                    handler.postDelayed(object :Runnable{
                        override fun run() {
                            viewChange = false
                            checkWait()
                        }
                    },animTime*4)
                }
            })
        }
    }

    /**
     * E.g. 2 children, 5 slots and 1 parked uid join just that 1; 6 children and 4 slots push 2
     * out.
     */
    internal fun drawView(maxAvatar : Int,childCount : Int){
        when{
            maxAvatar < childCount -> downView(childCount - maxAvatar)
            childCount < maxAvatar -> {
                downList.checkEmpty({
                    if (maxAvatar - childCount > downList.size){
                        joinView(downList.size)
                    }else{
                        joinView(maxAvatar - childCount)
                    }
                })
            }
        }
    }

    /**
     * Shifts every child left by count slots, inserts count parked uids at indices 0..count-1,
     * then places indices 1..count-1; index 0 keeps translation 0 from rule.
     */
    private fun joinView(count : Int){
        val childCount = view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.childCount?:0
        move(0,childCount - 1,false, count)
        joinWithDown(count)
        move(1,count-1,false,0)
    }

    /**
     * Slides children right by count slots, then removes child 0 count times, appending each uid
     * to downList. Removing A then B leaves B last, so joinWithDown restores A at 0 and B at 1.
     */
    private fun downView(count : Int){
        val childCount = view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.childCount?:0
        move(0,childCount,true, count)
        for (i in 1..count){
            if (childCount > 0 && uidList.size > 0){
                downList.add(uidList.first())
                view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.removeView(view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.getChildAt(0))
                uidList.removeAt(0)
            }
        }
    }


    fun joinUser(uid : String){
        if (downList.contains(uid) || uidList.contains(uid)){
            return
        }
        if (userChange || viewChange){
            addWait.add(uid)
            return
        }
        if (maxAvatar == 0){
            downList.add(uid)
            return
        }
        joinNew(initView(uid),uid)
    }

    /**
     * The new avatar is appended last, the leftmost slot. With 5 slots filled, downView(1) drops
     * child 0 and the new one lands at slot 4, 4 × xChange from the edge.
     */
    private fun joinNew(item : RelativeLayout?,uid : String){
        userChange = true
        var childCount = view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.childCount?:0
        val translationX = if (childCount < maxAvatar){
            checkWait()
            xChange
        }else{
            downView(1)
            childCount =  maxAvatar-1
            xChange
        }
        view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.addView(item)
        rule(item,childCount * translationX)
        uidList.add(uid)
    }

    /**
     * Relies on layout params that addView gives the item, so it is only called after adding.
     */
    private fun rule(item : RelativeLayout?,translationX: Int){
        val layoutParams = item?.layoutParams?:return
        item.animate()
                .translationX(-translationX.toFloat())
                .setDuration(animTime)
                .start()
        val params = layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        item.layoutParams = params
    }




    /**
     * The default image shows until the lookup returns a non-null url.
     */
    private fun initView(uid : String) : RelativeLayout?{
        val view = LayoutInflater.from(context).inflate(R.layout.item_small_avatar,null)
        val layout = view.findViewById<RelativeLayout>(R.id.rl_small_avatar)
        val imageView = layout?.findViewById<ImageView>(R.id.iv_small_avatar)
        if (imageView == null || imageView.context == null){
            return layout
        }
        R.mipmap.ic_default_avatar.setCircleUrl(imageView)
        SimpleIMManager.getInst().getUser(uid, { url ->
            url?.setCircleUrl(imageView)
        })
        return layout
    }


    /**
     * move hides this badge on every child it animates; checkWait calls this again after each
     * step.
     */
    internal fun setMore(){
        downList?.checkEmpty({
            val layout = view?.findViewById<RelativeLayout>(R.id.rl_avatar)
            val childView = layout?.getChildAt(0)
            val imageView = childView?.findViewById<ImageView>(R.id.iv_small_more)
            imageView?.setVBac(R.drawable.small_avatar_more)
            imageView?.visible()
        })
    }

    /**
     * A found uid fades for animTime, then its view is removed. With parked uids, children to its
     * right shift one slot left and a parked uid fills index 0; otherwise children to its left
     * slide one slot right.
     */
    fun leaveUser(uid : String){
        if (userChange || viewChange){
            leaveWait.add(uid)
            return
        }
        val index = uidList.indexOf(uid)
        if (index != -1){
            userChange = true
            uidList?.remove(uid)
            val layout = view?.findViewById<RelativeLayout>(R.id.rl_avatar)
            val leaveView = layout?.getChildAt(index)
            leaveView?.animate()
                    ?.alpha(0f)
                    ?.setDuration(animTime)
                    ?.start()
            handler?.postDelayed(object : Runnable{
                override fun run() {
                    view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.removeView(leaveView)
                }
            },animTime)

            downList?.checkEmpty({
                // Children before the leaving one move one slot toward the gap, and one uid from
                // downList fills the freed position.
                move(0,index - 1,false)
                joinWithDown(1)
            },{
                val lastIndex = view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.childCount?:0
                // Still counts the fading view, removed only after animTime.
                move(index + 1,lastIndex - 1)
            })
        }
        // Also drops a parked-only uid; when nothing was shown, checkWait runs directly so queues
        // still drain.
        downList?.remove(uid)
        if (index == -1){
            checkWait()
        }

    }

    /**
     * Each pass inserts the last parked uid at index 0 with translation 0 and prepends it to
     * uidList.
     */
    private fun joinWithDown(count : Int){
        for (i in 1..count){
            downList?.checkEmpty({
                val moveUid = downList.last()
                val view = initView(moveUid)
                this@SmallAvatarController.view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.addView(view,0)
                rule(view,0)
                uidList.add(0,moveUid)
                downList.remove(moveUid)
            })
        }
    }

    /**
     * After 100 ms joins the newest maxAvatar + 1 uids and parks older ones: 8 uids and 5 slots
     * join indices 2..7, park 0..1. The first join sets userChange, so the rest pass through
     * addWait; the sixth pushes the first shown one into downList.
     */
    fun bindData(list: List<String>){
        uidList.clear()
        downList.clear()
        addWait.clear()
        leaveWait.clear()
        rv?.findViewById<RelativeLayout>(R.id.rl_avatar)?.removeAllViews()
        handler.postDelayed(object : Runnable{
            override fun run() {
                if (list.size == 0){
                    return
                }
                if (list.size > maxAvatar){
                    val showList = list.subList(list.size - maxAvatar -1,list.size)
                    for (uid in showList){
                        joinUser(uid)
                    }
                    val moreList = list.subList(0,list.size - maxAvatar -1)
                    for (uid in moreList){
                        if (downList.contains(uid)){
                            // return exits the runnable, ending parking at the first duplicate.
                            return
                        }
                        downList.add(uid)
                    }
                }else{
                    for (uid in list){
                        joinUser(uid)
                    }
                }
            }
        },100)
    }

    /**
     * Right with count 1 moves child 3 to -2 × xChange. Each call schedules checkWait, even for an
     * empty range.
     */
    fun move(start : Int,end : Int,right : Boolean = true,count : Int = 1){
        for (i in start..end){
            val childAt = view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.getChildAt(i)
            val imageView = childAt?.findViewById<ImageView>(R.id.iv_small_more)
            imageView?.gone()
            childAt?.animate()
                    ?.translationX((-(xChange * if(right) (i - count) else (i + count))).toFloat())
                    ?.setDuration(animTime*2)
                    ?.start()
        }
        handler.postDelayed(object : Runnable{
            override fun run() {
                checkWait()
            }
        },animTime)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending runnables from touching views after destroy.
        handler.removeCallbacksAndMessages(null)
    }


    /**
     * Replays one queued add, else one leave; that call schedules the next checkWait, draining one
     * step at a time. If viewChange is still set, joinUser re-queues the uid at the back.
     */
    internal fun checkWait(){
        handler.postDelayed(object : Runnable{
            override fun run() {
                userChange = false
                setMore()
                view?.findViewById<RelativeLayout>(R.id.rl_avatar)?.layoutParams
                addWait.checkEmpty({
                    joinUser(addWait.first())
                    addWait.removeAt(0)
                },{
                    leaveWait.checkEmpty({
                        leaveUser(leaveWait.first())
                        leaveWait.removeAt(0)
                    })
                })
            }
        },animTime)

    }

}
