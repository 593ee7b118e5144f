/*
 * Drives a paged photo viewer shown inside a host container and keeps it in step with room
 * messages and a React Native overlay. showOrHide adds or removes the inflated root view.
 * Attaching it runs setViews, which builds the adapter and registers the page callback and event
 * observers, and detaching undoes all of that. Photo lists and indexes arrive through
 * onInteractEvent or setPhotoList, land in dataList, and bindData pushes them to the pager. Page
 * selections, from the pager callback or from bindData, go through handlePageSelected, which after
 * 250 ms updates the index label, RN game info, the owner's shared photo id and video sync.
 */
package com.lorvelix.bigbang.ui.controller.interact

import android.animation.ObjectAnimator
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.viewpager2.widget.ViewPager2
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.GroupInfoBodyModel
import com.lorvelix.bigbang.im.model.body.VideoBodyModel
import com.lorvelix.bigbang.third.rn.RNEventDispatcher
import com.lorvelix.bigbang.ui.adapter.InteractPagerAdapter
import com.lorvelix.bigbang.ui.dialog.AccountDialog
import com.lorvelix.bigbang.ui.listener.IImageBoardListener
import com.lorvelix.bigbang.ui.listener.IInteractListener
import com.lorvelix.bigbang.ui.model.interact.InteractInfo
import com.lorvelix.bigbang.ui.model.interact.InteractPhoto
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.ContextUtils
import com.lorvelix.utils.DigestUtils
import kotlin.math.abs

/**
 * Owner status gates most behaviour: the owner can swipe and publishes the selected index, while
 * non-owners cannot swipe, follow set_photo_idx and group_info updates, and sync playback from
 * event_video_sync.
 */
class InteractController
(activity: FragmentActivity, viewGroup: ViewGroup, rnViewGroup: ViewGroup, isPreview: Boolean = false) : IInteractListener,
        View.OnAttachStateChangeListener, LifecycleObserver {
    companion object {
        /**
         * setPhotoList switches to MODE_PREVIEW, which makes handlePageSelected send only the
         * config to RN and makes clearRNBoard return at once; MODE_GAME is the default.
         */
        const val MODE_PREVIEW = 1
        const val MODE_GAME = 2

        const val TAG = "InteractController"
    }

    var gameID: Int = 0
    // Shared by every path: replaced by init, setPhotoList and onInteractEvent, emptied by
    // clearRNBoard, and read when the delayed block in handlePageSelected runs, so it may have
    // changed since the page was selected.
    var dataList = mutableListOf<InteractPhoto>()
    // Item of the last page applied by handlePageSelected; syncVideoListener and handleVideoSync
    // use it to decide whether a media message applies.
    var currentInfo: InteractPhoto? = null
    // Read when setViews creates the adapter, so it must be set before the root view is attached;
    // setPhotoList sets it before calling showOrHide, which triggers the attach.
    var mode = MODE_GAME
    var adapter: InteractPagerAdapter? = null
    // Built with the no-argument constructor, so it posts to the looper of the thread that created
    // the controller; handlePageSelected uses it for its 250 ms delay.
    var handler = Handler()
    var imageBoardListener: IImageBoardListener? = null
    lateinit var rootView: View
    var viewGroup: ViewGroup
    var rnViewGroup: ViewGroup
    var isPreview: Boolean = false
    var activity: FragmentActivity
    var rnBlankController: RNBlankController? = null
    // Cached result of isOwner; stays null until a lookup returns a value.
    private var isHost: Boolean? = null
    // Time and res_content of the last page accepted by handlePageSelected, used to drop a second
    // selection of the same content within 100 ms.
    private var intervalTime: Long = 0;
    private var contentUrl: String? = null

    init {
        this.viewGroup = viewGroup
        this.rnViewGroup = rnViewGroup
        this.isPreview = isPreview
        this.activity = activity

        // Inflated without attaching; the attach-state listener ties setup and teardown to
        // showOrHide adding it to or removing it from viewGroup.
        rootView = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_controller_interact, viewGroup, false)
        rootView.addOnAttachStateChangeListener(this)
        dataList.clear()
        // Non-owners start from the photo list already in the room's live info, and owners start
        // empty. isOwner is first called here, so the owner flag is normally cached from
        // construction on.
        val data = SimpleIMManager.getInst().roomHandler?.groupLiveInfo?.photo_list
        if (data != null && !isOwner()) {
            dataList.addAll(data)
        }
    }

    // Enters preview mode with a given list and shows the view, which attaches it and creates the
    // adapter with MODE_PREVIEW.
    fun setPhotoList(list: List<InteractPhoto>) {
        mode = MODE_PREVIEW
        dataList.clear()
        dataList.addAll(list)
        showOrHide(true)
        // Posted to rootView, which keeps it until it is attached and runs it before the post in
        // `setViews` that sets the adapter.
        rootView.post {
            // With -2, bindData rebinds the list but neither calls handlePageSelected nor scrolls,
            // because -2 matches no pager position and is not above -1.
            bindData(-2)
        }
    }

    // Pushes dataList into the adapter and reconciles the current page. index -1 refreshes in
    // place, 0 or more moves to that page, and other negative values only rebind. With isLoadData
    // false nothing is rebound and only the scroll runs, with no delay. The direct
    // handlePageSelected calls cover cases where the pager stays on the same item after the
    // rebind.
    fun bindData(index: Int, isLoadData: Boolean = true) {
        // Returns while no adapter exists, that is before an attach has run setViews; itemCount is
        // null only when adapter is null.
        if (adapter == null || adapter?.itemCount == null) {
            return
        }
        val data = dataList
        if (isLoadData) {
            val curPos = rootView.findViewById<ViewPager2>(R.id.view_pager).currentItem
            // count is the item count from before the rebind, so the checks below compare the old
            // and new list sizes.
            val count = adapter!!.itemCount
            adapter!!.bindData(data)
            if (index == -1) {
                // Pager was on the old last page: re-handle it when the size is unchanged, the
                // list is now empty, or it was page 0. Example: old count 3, curPos 2; new size 3
                // handles page 2, new size 5 does not.
                if (curPos == count - 1) {
                    if (count == data.size || data.size == 0 || curPos == 0) {
                        CommonLogger.d(TAG, "handlePageSelected====bindData===1===pos:" + curPos + "====count:" + count)
                        handlePageSelected(curPos)
                    }
                } else if (data.size > curPos + 1 || data.size == 0 || data.size == 1) {
                    handlePageSelected(curPos)
                    CommonLogger.d(TAG, "handlePageSelected====bindData===2====pos:" + curPos + "====count:" + count)
                }
            } else {
                // For an explicit index the page is handled here only if the pager is already on
                // it; otherwise the scroll below changes the page and the page callback handles
                // it.
                if (curPos == index) {
                    handlePageSelected(index)
                    CommonLogger.d(TAG, "handlePageSelected====bindData===3")
                }
            }
        }
        if (index > -1) {
            // The scroll waits 300 ms after a rebind and runs with no delay for an index-only
            // update.
            val delay = if (isLoadData) 300L else 0L
            rootView.findViewById<ViewPager2>(R.id.view_pager)?.postDelayed({
                    // Looked up again when the delayed block runs. Example: from item 0 to index 4
                    // it jumps; from item 3 to index 5 it animates.
                    val pager= rootView.findViewById<ViewPager2>(R.id.view_pager)
                    // jump without animation when the target page is far away
                    if (abs(pager.currentItem - index)>2){
                        pager.setCurrentItem(index, false)
                    }else{
                        pager.setCurrentItem(index, true)
                    }
            }, delay)
        }
    }

    // Runs on each attach. The adapter gets the owner flag, group avatar and current mode. Setting
    // it on the pager is posted, while the page callback and observers are registered at once.
    fun setViews() {
        rootView.findViewById<TextView>(R.id.tv_index).text = ""
        CommonLogger.d(TAG, "isOwner()=======1=======" + isOwner())
        adapter = InteractPagerAdapter(isOwner(), SimpleIMManager.getInst().roomHandler.groupInfo?.avatar, mode)
        rootView.post {
            rootView.findViewById<ViewPager2>(R.id.view_pager).setAdapter(adapter)
            // syncMedia from the adapter asks the room manager for the current video info.
            adapter?.callback = object : InteractPagerAdapter.OnSyncCallback {
                override fun syncMedia() {
                    SimpleIMManager.getInst().getVideoInfo()
                }
            }
        }

        // Only the owner may swipe; others change pages through set_photo_idx and group_info.
        rootView.findViewById<ViewPager2>(R.id.view_pager).setUserInputEnabled(isOwner())
        rootView.findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(pageChangeCallback)
        rnBlankController = RNBlankController(rnViewGroup)
        rnBlankController?.attachToApplication(activity, isPreview)
        // Must run before the registrations below, because it creates the listener objects they
        // pass; each attach replaces the previous ones. dialStateListener is built at declaration
        // and is not recreated.
        initObserver()
        // Every observer registered here is removed in onViewDetachedFromWindow under the same
        // event name, using the listener objects these fields hold at that time.
        EventDispatcher.getInstance().observerForever("event_new_game_notice", newGameNoticeListener)
        EventDispatcher.getInstance().observerForever("event_game_folder_state", foldStateListener)
        EventDispatcher.getInstance().observerForever("event_keyboard_state", keyboardStateListener)
        EventDispatcher.getInstance().observerForever("event_rn_avatar", rnAvatarListener)
        EventDispatcher.getInstance().observerForever("event_video_sync", syncVideoListener)
        EventDispatcher.getInstance().observerForever("event_dial_state", dialStateListener)
    }

    fun initObserver() {
        newGameNoticeListener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                RNEventDispatcher.getInstance().sendGameNotice(obj as BaseMsgModel<Any>)
            }
        }
        // Fade view shown for state 1 and hidden for any other value.
        foldStateListener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                obj as Int
                CommonLogger.d(TAG, "EVENT_GAME_FOLDER_STATE===" + obj)
                rnBlankController?.showOrHideFadeView(obj == 1)
            }
        }
        keyboardStateListener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                // obj is the target alpha, and the fade view animates from its complement.
                // Example: 0.8 animates alpha from 0.2 to 0.8 over 200 ms.
                obj as Float
                val ao = ObjectAnimator.ofFloat(rootView.findViewById<View>(R.id.fade_view), View.ALPHA, (1 - obj), obj)
                ao.duration = 200
                ao.start()
            }
        }
        rnAvatarListener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                AccountDialog.Builder(activity).setUid(obj as String).build()
            }
        }

        // Applies a playback message to the current page; ignored on the owner's device.
        syncVideoListener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                if (isOwner()) {
                    return
                }
                CommonLogger.d("========callbackSyncVideo")
                obj?.let {
                    val svbMode = obj as VideoBodyModel
                    val vInfo = currentInfo
                    if (vInfo != null) {
                        var resUrl: String? = null
                        // The message carries an MD5 of the resource, matched against the page's
                        // main content and then its bgm; if both match, bgm wins because it is
                        // checked last.
                        if (DigestUtils.md5String(vInfo.res_content) == svbMode.res_content) {
                            resUrl = vInfo.res_content
                        }
                        if (vInfo.bgm != null && DigestUtils.md5String(vInfo.bgm) == svbMode.res_content) {
                            resUrl = vInfo.bgm
                        }
                        if (resUrl != null) {
                            rootView.findViewById<ViewPager2>(R.id.view_pager)?.post {
                                // A player that is not active is restarted on the matched URL and
                                // then falls through to the play/pause and seek below.
                                if (!(adapter?.exoPlayHelper?.isActive!!)) {
                                    adapter?.exoPlayHelper?.pause()
                                    adapter?.exoPlayHelper?.play(resUrl, null);
                                } else {
                                    // For an active player in state 0 while the message says
                                    // playing, positions are compared in whole seconds and a gap
                                    // under one second skips the rest.
                                    if (svbMode.`is_play` == 1) {
                                        if (adapter?.exoPlayHelper?.state == 0) {
                                            val pVideoPos = svbMode.res_pos;
                                            // getTrack returns a Long and is divided by 1000 with
                                            // integer division. Example: res_pos 12 with track
                                            // 12800 gives 12 and 12, diff 0, no seek; track 13500
                                            // gives 13, diff 1, so it seeks.
                                            val playerPos: Long = adapter?.exoPlayHelper?.getTrack()!! / 1000;
                                            val diffVideoPos = Math.abs(pVideoPos - playerPos);
                                            if (diffVideoPos < 1) {
                                                CommonLogger.d("========不需同步，在可接受的范围内");
                                                return@post;
                                            }
                                        }
                                    }
                                }

                                // res_pos is scaled by 1000 for seekTo, matching the division by
                                // 1000 above.
                                if (svbMode.`is_play` == 0) {
                                    adapter?.exoPlayHelper?.pause();
                                } else {
                                    adapter?.exoPlayHelper?.start()
                                }
                                adapter?.exoPlayHelper?.seekTo(svbMode.res_pos * 1000L);
                            }
                        }
                    }
                }
            }
        }
    }

    var interactInfo: InteractInfo? = null

    // Mutes the player while dial state is 1 and otherwise sets it to the music stream's volume
    // fraction; both act only when the helper's state is 0. It is created at construction, so the
    // same object is registered on every attach.
    var dialStateListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            obj as Int
            CommonLogger.d(InteractController.TAG, "=======dialState:" + obj)
            if (obj == 1) {
                adapter?.exoPlayHelper?.let {
                    if (it.state == 0) {
                        it.setVolume(0f)
                    }
                }
            } else {
                adapter?.exoPlayHelper?.let {
                    if (it.state == 0) {
                        val audioManager: AudioManager = ContextUtils.sApplicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        // Example: stream volume 6 of max 15 gives 0.4.
                        val volPercent = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f / audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        CommonLogger.d(TAG, "AudioManager_stream_music======" + volPercent)
                        //恢复原来的
                        it.setVolume(volPercent)
                    }
                }
            }
        }
    }

    // Created by initObserver on each attach; null until the first attach.
    var syncVideoListener: EventDispatcher.ObserverListener? = null
    var rnAvatarListener: EventDispatcher.ObserverListener? = null
    var foldStateListener: EventDispatcher.ObserverListener? = null
    var keyboardStateListener: EventDispatcher.ObserverListener? = null
    var newGameNoticeListener: EventDispatcher.ObserverListener? = null

    // Every pager selection, by swipe or by setCurrentItem, goes through handlePageSelected.
    var pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            CommonLogger.d(TAG, "handlePageSelected====onPageSelected")
            handlePageSelected(position)
        }
    }

    // The video is destroyed at once, while the rest runs 250 ms later on handler and reads
    // dataList as it is then, which is why it checks emptiness and the position bound again.
    private fun handlePageSelected(position: Int) {
        CommonLogger.d("=========" + position + "====1");
        // The dedupe only applies to positions inside the list; bindData and the page callback can
        // both report the same page.
        if (position < dataList.size) {
            // skip repeated selections of the same content within 100ms
            if ((System.currentTimeMillis() - intervalTime) < 100 && contentUrl.equals(dataList.get(position).res_content)) {
                return
            }
            CommonLogger.d("=========" + position + "====2");
            intervalTime = System.currentTimeMillis()
            contentUrl = dataList.get(position).res_content
        }
        adapter?.destroyVideo();
        handler.postDelayed({
            if (dataList.isNotEmpty()) {
                // The index label is hidden on the last page. Example: position 2 of 5 shows 3/5;
                // position 4 of 5 hides the label.
                if (position + 1 == dataList.size) {
                    rootView.findViewById<TextView>(R.id.tv_index).visibility = View.GONE
                } else {
                    rootView.findViewById<TextView>(R.id.tv_index).visibility = View.VISIBLE
                }

                rootView.findViewById<TextView>(R.id.tv_index).text = (position + 1).toString() + "/" + dataList.size;
                if (position < dataList.size) {
                    var info = dataList[position]
                    val config = info?.config
                    // Game mode sends the full game info, with the interactInfo album fields and
                    // needExit, which is true only on the last page; preview mode sends just
                    // ratio, config and voice channel.
                    val needExit = if (position == dataList.size - 1) true else false
                    if (config != null) {
                        if (mode == MODE_GAME) {
                            RNEventDispatcher.getInstance().setGameInfo(gameID, info.res_ratio, interactInfo?.album_name, interactInfo?.album_type, interactInfo?.creater_info, config, getVoiceChannel(info), interactInfo?.album_id, needExit)
                        } else {
                            RNEventDispatcher.getInstance().sendGameConfig(info.res_ratio, config, getVoiceChannel(info))
                        }
                    } else {
                        if (mode == MODE_GAME) {
                            RNEventDispatcher.getInstance().setGameInfo(gameID, info.res_ratio, interactInfo?.album_name, interactInfo?.album_type, interactInfo?.creater_info, null, getVoiceChannel(info), interactInfo?.album_id, needExit)
                        } else {
                            RNEventDispatcher.getInstance().sendGameConfig(info.res_ratio, null, getVoiceChannel(info))
                        }
                    }

                    CommonLogger.d(TAG, "handlePageSelected==========position:" + position + "=====voice_channel:" + getVoiceChannel(info) + "======")
                    rnBlankController?.resetFadeView()
                    RNEventDispatcher.getInstance().index = position
                    currentInfo = dataList[position]
                    if (currentInfo != null) {
                        imageBoardListener?.onEvent("event_game_image_board_radio", (currentInfo as InteractPhoto).res_ratio)
                    } else {
                        imageBoardListener?.onEvent("event_game_image_board_radio", -1f)
                    }
                    // In game mode the owner publishes the position to the room, and non-owners
                    // request video info through handleVideoSync.
                    if (mode == MODE_GAME) {
                        if (isOwner()) {
                            SimpleIMManager.getInst().setPhotoId(position, null)
                        }
                        handleVideoSync()
                    }
                    // For res_type 2 or pages with bgm, the pager item is refreshed with the
                    // update_player_view payload, using the pager's current item when the post
                    // runs rather than position.
                    if (currentInfo != null && (currentInfo?.res_type == 2 || (currentInfo?.bgm != null))) {
                        rootView.post {
                            rootView.findViewById<ViewPager2>(R.id.view_pager)?.let {
                                adapter?.notifyItemChanged(it.currentItem, "update_player_view")
                            }
                        }
                    }
                }
            } else {
                // An empty list resets the RN board.
                clearRNBoard()
            }
        }, 250)

    }

    // Returns 1 for pages with res_type 2 or a bgm, else 0; the same test picks pages for video
    // sync and player refresh.
    fun getVoiceChannel(info: InteractPhoto): Int {
        return if (info.res_type == 2 || info.bgm != null) {
            1
        } else {
            0
        }
    }

    // Only non-owners on a page with res_type 2 or a bgm ask the room manager for video info.
    fun handleVideoSync() {
        if (currentInfo != null && (currentInfo?.res_type == 2 || (currentInfo?.bgm != null)) && !isOwner()) {
            SimpleIMManager.getInst().getVideoInfo()
        }
    }

    // Adding rootView attaches it and runs setViews, and removing it runs the detach teardown.
    // isShow treats any child of viewGroup as shown.
    private fun showOrHide(show: Boolean) {
        if (show) {
            if (!isShow()) {
                viewGroup.addView(rootView)
            }
        } else {
            if (isShow()) {
                viewGroup.removeView(rootView)
            }
        }
    }

    //region ACTION INTERFACE
    override fun onInteractEvent(event: String, data: Any) {
        when (event) {
            "set_photo_idx" -> {
                // Owners ignore incoming indexes; others scroll to it without rebinding, through
                // bindData with isLoadData false.
                if (isOwner()) return
                (data as Int).let {
                    rootView.post {
                        bindData(it, false)
                    }
                }
            }

            "set_photo_list" -> {
                showOrHide(true)
                data?.let {
                    var info = data as InteractInfo
                    this.interactInfo = info
                    dataList.clear()
                    if (info.photo_list != null) {
                        dataList.addAll(info.photo_list!!)
                    }
                    CommonLogger.d(TAG, "handlePageSelected======ACTION_SET_PHOTO_LIST")
                    // A new game_id resets to page 0, while the same game refreshes in place with
                    // -1. Example: a list for game 8 arriving while game 7 is shown opens on the
                    // first page.
                    if (this.gameID != info.game_id!!.toInt()) {
                        this.gameID = info.game_id!!.toInt()
                        bindData(0)  //换体验馆，弹出第一张图
                    } else {
                        bindData(-1)
                    }
                }
            }
            "set_live_mode" -> {
                data?.let {
                    var mode = data as Int
                    CommonLogger.d(TAG, "=====ACTION_SET_LIVE_MODE")
                    // Live mode 1 shows the view, and any other value hides it.
                    showOrHide(mode == 1)
                }
             }

            "group_info" -> {
                data?.let {
                    var model = data as GroupInfoBodyModel
                    // Voice members are forwarded to RN only while the view is shown.
                    if(isShow()){
                        RNEventDispatcher.getInstance().updateVoiceMembers(model.speakers)
                    }
                    // Only messages whose from is group_info change the list or visibility.
                    // Non-owners in live mode 1 adopt the game, list and photo_idx, or -1 when
                    // photo_idx is absent.
                    if ("group_info" == model.from) {
                        if (model.live_mode != null && model.live_mode == 1 && !isOwner()) {
                            this.gameID = model.game_id!!.toInt()
                            dataList.clear()
                            if (model.photo_list != null) {
                                dataList.addAll(model.photo_list!!)
                            }
                            CommonLogger.d(TAG, "" + model.photo_list?.size + "======" + dataList.size)
                            bindData(model.photo_idx ?: -1)
                        }
                        // Visibility follows live_mode for owners too.
                        showOrHide(model.live_mode != null && model.live_mode == 1)
                    }
                }
            }
        }
    }
    //endregion

    fun clearRNBoard() {
        CommonLogger.d(TAG, "======clearRNBoard")
        // Preview mode keeps its list and RN state. In game mode RN gets default game info (game
        // 0, ratio 1.0, voice channel 0, no exit), the RN index resets to -1 and the list is
        // emptied.
        if (mode == MODE_PREVIEW) {
            return
        }
        imageBoardListener?.onEvent("event_game_image_board_radio", -1f)
        RNEventDispatcher.getInstance().setGameInfo(0, 1.0f, null, null, null, null, 0, null, false);
        rootView.findViewById<TextView>(R.id.tv_index).visibility = View.GONE
        RNEventDispatcher.getInstance().index = -1
        dataList.clear()
    }

    // Teardown mirrors setViews: RN views and controller, video, page callback and each observer.
    // clearRNBoard empties dataList in game mode, so a later attach starts with no pages until new
    // data arrives.
    override fun onViewDetachedFromWindow(v: View) {
        clearRNBoard()
        rnViewGroup.removeAllViews()
        rnBlankController?.onDestroy()
        adapter?.destroyVideo();
        rootView.findViewById<ViewPager2>(R.id.view_pager).unregisterOnPageChangeCallback(pageChangeCallback)
        EventDispatcher.getInstance().removeObserver("event_new_game_notice", newGameNoticeListener)
        EventDispatcher.getInstance().removeObserver("event_game_folder_state", foldStateListener)
        EventDispatcher.getInstance().removeObserver("event_keyboard_state", keyboardStateListener)
        EventDispatcher.getInstance().removeObserver("event_rn_avatar", rnAvatarListener)
        EventDispatcher.getInstance().removeObserver("event_video_sync", syncVideoListener)
        EventDispatcher.getInstance().removeObserver("event_dial_state", dialStateListener)
    }

    override fun onViewAttachedToWindow(v: View) {
        setViews()
    }

    private fun isShow(): Boolean {
        return viewGroup.childCount > 0
    }

    // Looks the flag up once and caches it. If the lookup throws, it returns false without
    // caching, so later calls try again; a null result is not cached either and reads as false.
    fun isOwner(): Boolean {
        try {
            if (isHost == null) {
                isHost = SimpleIMManager.getInst().roomHandler.isOwner
            }
            return isHost ?: false
        } catch (e: Exception) {
            return false
        }
    }

}
