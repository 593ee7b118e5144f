/*
 * Backs an image-board editing screen. It keeps an ordered list of DragBean items, turns picked
 * media into beans, and uploads each new item only after the add animation signals completion.
 * Progress, success and failure go out as SendMediaResult events on operation, so single rows can
 * be redrawn. Uploaded URLs are cached by local path, so the same path is uploaded only once.
 * initData loads an album into the list, and addGame or updateGame submit it; a successful reply
 * is then pushed over IM, with every stage reported on networkReusltLiveData. The companion object
 * wires observers, listeners, animators and dialogs onto the fragment.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.common.SingleLiveEvent
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.common.upload.UpLoadManager
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.RespBodyModel
import com.lorvelix.bigbang.ui.adapter.createimage.DragBean
import com.lorvelix.bigbang.ui.adapter.createimage.DragBrowseInfo
import com.lorvelix.bigbang.ui.adapter.createimage.DragTouchAdapter
import com.lorvelix.bigbang.ui.addinteraction.ChooseAddInteractionBottomSheetFragment
import com.lorvelix.bigbang.ui.addinteraction.CommonSimpleAddInteractionBottomSheetFragment
import com.lorvelix.bigbang.ui.addinteraction.CompletionAddInteractionBottomSheetFragment
import com.lorvelix.bigbang.ui.addinteraction.CreateImagePresenter
import com.lorvelix.bigbang.ui.addinteraction.bean.AlbumInfoDetailModel
import com.lorvelix.bigbang.ui.addinteraction.bean.GameInfoDetailModel
import com.lorvelix.bigbang.ui.addinteraction.extension.toDragBean
import com.lorvelix.bigbang.ui.controller.group.GroupMsgAMenuController
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.IBrowseInfo
import com.lorvelix.bigbang.ui.listener.browseType
import com.lorvelix.bigbang.ui.manager.BrowseManager
import com.lorvelix.bigbang.ui.manager.IActionListener
import com.lorvelix.bigbang.ui.model.interact.InteractInfo
import com.lorvelix.bigbang.ui.model.interact.InteractPhoto
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.box.oss.interfaces.UploadCallBack
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * Extends ViewModel, so the list, cache and LiveData fields outlive a recreated fragment for as
 * long as the owner scope lives.
 */
class CreateImageFragmentViewModel :ViewModel(){
    /** 是否通过拖动改变位置 */
    var isChangedCaseByDrag : Boolean = false

    /** 界面销毁后置为true，回调中据此忽略结果 */
    var mCleared: Boolean = false


    /**
     * Items in display order. It starts as null and no method here assigns it, so the owner must
     * supply the list before sendMedia, setData or showBrowser run, because they dereference it
     * with !!.
     */
    var mDataList: MutableList<DragBean>? = null
    /**
     * Index of the first bean in the batch now waiting to upload. setData moves it to the end of
     * the list after loading.
     */
    var mPositionStart = 0
    /**
     * JSON of the photo list last submitted by addGame or updateGame. updateGame compares against
     * it to skip unchanged submissions.
     */
    var olderSubmit: String? = null
    /**
     * One-shot UI events such as LIMIT, NotifyItemRangeInserted, NotifyItemChanged, AlbumInfo and
     * Save, consumed by the observer registered in setOperationObserve.
     */
    var operation = SingleLiveEvent<SendMediaResult>()
    /**
     * A value of 1 on this event starts uploading the pending batch; other values are ignored by
     * obServeAnimatoeEnd.
     */
    var animatorEnd = SingleLiveEvent<Int>()
    /**
     * Submission state for addGame and updateGame (Start, NoNeedRequest, Success, Failure,
     * FailureAndDismiss), observed through setNetworkReusltObserve.
     */
    var networkReusltLiveData = MutableLiveData<NetworkReuslt>()
    /**
     * Latest server reply from addGame or updateGame.
     */
    var gameInfoDetailModelLiveData = MutableLiveData<GameInfoDetailModel>()
    /**
     * The picked media of the pending batch, read when animatorEnd fires.
     */
    var minfos: List<ImageInfo> = ArrayList()
    /**
     * Local path to uploaded URL. The LinkedHashMap keeps insertion order, which is the order
     * shown in the log output.
     */
    var mPathUrlMap: MutableMap<String, String> = LinkedHashMap()


    /**
     * Rejects the whole batch when it would push the list past 60 items. For example, 55 items
     * plus 6 picks gives 61, so nothing is added; 5 picks gives exactly 60 and is accepted.
     */
    fun sendMedia(owner: LifecycleOwner, infos: List<ImageInfo>) {
        if (mDataList!!.size + infos.size > 60) {
            operation.value = LIMIT(60)
            return
        }

        // New beans are appended, so the batch starts at the current size.
        makeMediaToDragBean(owner, infos, mDataList!!.size)
    }

    /**
     * 把选择的图片转化为可封装的bean，并插入[.mDataList]
     */
    fun makeMediaToDragBean(owner: LifecycleOwner, infos: List<ImageInfo>, positionStart: Int) {
        // Picks are converted and appended in order, so bean index equals positionStart plus pick
        // index; obServeAnimatoeEnd relies on this.
        var iter: Iterator<ImageInfo> = infos.iterator()
        while (iter.hasNext()) {
            val info = iter.next();
            val bean = info.toDragBean()
            mDataList?.add(bean)
        }


        // The range length comes from how much the list grew. With 10 existing items and 3 picks,
        // this inserts the range (10, 3).
        operation.value = NotifyItemRangeInserted(positionStart, mDataList!!.size - positionStart)
        // Uploading is deferred until the insert animation has finished.
        obServeAnimatoeEnd(owner, infos, positionStart)

    }


    /**只有添加按钮动画结束才发送订阅消息再发送 */
    fun obServeAnimatoeEnd(owner: LifecycleOwner, infos: List<ImageInfo>, positionStart: Int) {
        // Stored in fields because the observer reads them when the event fires, not when it is
        // registered.
        mPositionStart = positionStart
        minfos = infos
        // Dropping earlier observers first leaves exactly one, so one animation end does not start
        // the batch several times.
        animatorEnd.removeObservers(owner)
        animatorEnd.observe(owner, Observer { t ->
            if (t != null && t == 1) {
                CommonLogger.d(TAG_LOG, JSON.toJSONString(mDataList))

                var cPosition=mPositionStart
                while(cPosition<mDataList!!.size){

                    // Stops after minfos.size items, so beans added behind this batch are not
                    // uploaded here. For example, start 10 with 3 picks uploads indexes 10, 11 and
                    // 12.
                    if (cPosition - mPositionStart >= minfos.size) {
                        return@Observer
                    }
                    // Uploads with the bean's own ImageInfo and the index the bean holds now.
                    sendMedia(mDataList!!.get(cPosition).imageInfo, cPosition);
                    cPosition++;
                }



            }
        })
    }

    /**
     * Routes by media type: "image" passes quality 60, "gif" and "video" pass null, videos upload
     * videoPath instead of path, and any other type is ignored.
     */
    fun sendMedia(info: ImageInfo, position: Int) {

        when (info.type) {
            "image"->compressAndSendImage(60,
                    info.path,
                    position,
                    R.string.txt_toast_image_error)
            "gif" -> compressAndSendImage(null,
                    info.path,
                    position,
                    R.string.txt_toast_image_error)
            "video" -> compressAndSendImage(null,
                    info.videoPath,
                    position,
                    R.string.txt_toast_video_error)
            else->{

            }
        }


    }

    /**压缩并发送图片通知等  gif不压缩*/
    internal fun compressAndSendImage(quality: Int?, path: String, position: Int, errorInfo: Int) {
        // A file detected as gif is uploaded with a null quality even when its type said "image".
        if (checkRealGif(path)) {//这里实际判断是gif
            upload(null,path,position,errorInfo)
        } else {
            upload(quality,path,position,errorInfo)
        }
    }

    fun upload(quality: Int?, path: String, position: Int, errorInfo: Int) {
        // A path already in the cache skips the network and goes straight to uploadSuccess with
        // the stored URL, for example when the same local file is added again.
        if (mPathUrlMap.containsKey(path)) {
            CommonLogger.d(TAG_LOG, "position$position  不需要上传成功path$path \nuploadUrl $mPathUrlMap.get(path) ")
            uploadSuccess(path, position, mPathUrlMap.get(path))
            return
        }
        // The start position travels with the callbacks. getRealPostition maps it back to the
        // item's current index, because drags or deletes may have moved the item meanwhile.
        UpLoadManager.getInstance().uploadCreateImg(quality,position.toString(), path, object : UploadCallBack {
            override fun onProgressChanged(progress: Float) {
                // Progress is stored divided by 100, so 45 becomes 0.45 on the bean.
                val realPostition = getRealPostition(position, path, mDataList)
                // The item is no longer in the list, so there is no row to refresh.
                if (realPostition == -1) {
                    return
                }
                if (mDataList?.get(realPostition) != null) {
                    mDataList?.get(realPostition)?.progress = progress / 100f
                }
                operation.value = NotifyItemChanged(realPostition)
            }

            override fun onSuccess(uploadUrl:String?) {
                // An empty URL only shows the error toast; the bean's progress and error flag are
                // left as they were.
                if (TextUtils.isEmpty(uploadUrl)) {
                    ToastUtils.show(errorInfo)
                    return
                }
                // Cached before the bean is updated, so later uploads of this path skip the
                // network.
                mPathUrlMap.put(path, uploadUrl!!)
                CommonLogger.d(TAG_LOG, "position$position  上传成功path$path \nuploadUrl $uploadUrl")
                CommonLogger.d(TAG_LOG, "$mPathUrlMap")
                uploadSuccess(path, position, uploadUrl)
            }

            override fun onFailed(errCode: Int, errMsg: String?) {
                ToastUtils.show(errorInfo)

                // The toast is shown even when the item was removed. A bean still found is flagged
                // with isErrorUpload.
                val realPostition = getRealPostition(position, path, mDataList)
                if (realPostition == -1) {
                    return
                }
                if (mDataList?.get(realPostition) != null) {
                    mDataList?.get(realPostition)?.let { it.isErrorUpload = true }
                }
                // postValue lets this event be delivered from whichever thread runs the callback.
                operation.postValue(NotifyItemChanged(realPostition))
            }

        })
    }
    /**
     * Writes the remote URL into res_content, clears any earlier error flag, sets progress to 1
     * and asks for that row to be redrawn. It serves both fresh uploads and cache hits.
     */
    fun uploadSuccess(path:String,position: Int, uploadUrl: String?){
        val realPostition = getRealPostition(position, path, mDataList)
        if (realPostition == -1) {
            return
        }

        CommonLogger.d(TAG_LOG, "realPosition $realPostition position $position  更新成功path$path \nuploadUrl $uploadUrl")
        mDataList?.get(realPostition)?.res_content = uploadUrl
        mDataList?.get(realPostition)?.isErrorUpload = false

        mDataList?.get(realPostition)?.progress = 1f

        operation.postValue(NotifyItemChanged(realPostition))
    }

    /**
     * mCleared lets late initData callbacks see that the ViewModel is gone and drop their results.
     */
    override fun onCleared() {
        super.onCleared()
        mCleared = true
    }


    /**
     * Returns at once for a null or empty album id, leaving the current list untouched.
     */
    fun initData(album_id: String?) {
        if (TextUtils.isEmpty(album_id)) {
            return
        }
        CreateImagePresenter.getAlbumInfo(album_id!!, object : SimpleCallBack<AlbumInfoDetailModel>() {
            override fun onRequestSuccess(data: AlbumInfoDetailModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)

                if (mCleared) {
                    return
                }
                if (data != null) {
                    // AlbumInfo is emitted before setData, so album details reach the screen
                    // before the rows are inserted.
                    operation.value = AlbumInfo(data)
                    var interactPhotoList: List<InteractPhoto>?
                    interactPhotoList = data.album_detail?.detail?.photo_list
                    val audit_photo_list = data.album_detail?.audit_detail?.photo_list
                    // The audit_detail photo list takes precedence; the detail list is used only
                    // when no audit list exists.
                    interactPhotoList = audit_photo_list ?: interactPhotoList
                    if (interactPhotoList != null) {
                        setData(interactPhotoList)
                    }



                }

            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                // Apart from the cleared check, a failure emits no event.
                if (mCleared) {
                    return
                }
            }
        })


    }

    /**
     * Replaces the whole list with server photos, building beans that already carry res_content,
     * type, ratio, duration and config.
     */
    fun setData(interactPhotoList: List<InteractPhoto>) {
        mDataList?.clear()
        var iter: Iterator<InteractPhoto> = interactPhotoList.iterator()
        while (iter.hasNext()) {
            val photo = iter.next();
            val res_type = photo.res_type
            val path = photo.res_content
            val bean = DragBean(
                    0, res_type, 1f, "", path, 0, 1, 0)
            bean.config = photo.config
            bean.res_content=photo.res_content
            bean.type=photo.res_type
            bean.res_ratio= photo.res_ratio
            bean.duration = photo.res_duration
            bean.interactPhoto=photo
            // interactionType is -1 when the photo has no config, otherwise its config_type;
            // showAddInteractionBottomSheetFragment subtracts 1 from this value.
            if (photo.config ==null) {
                bean.interactionType=-1
            }else{
                bean.interactionType=photo.config!!.config_type
            }

            // Rebuilds an ImageInfo from the url: type 1 becomes "image", and type 2 becomes
            // "video" with the url as videoPath and the duration copied.
            val info =ImageInfo(bean.url, "")
            when (bean.type) {
                1 -> info!!.type = "image"
                2 -> {
                    info!!.type = "video"
                    info!!.videoPath = bean.url
                    info!!.duration = bean.duration
                }
            }
            bean.imageInfo = info
            mDataList?.add(bean)
            // Ends equal to the list size, placing the batch start after every loaded item.
            mPositionStart = mDataList?.size ?:0
        }
        // One insert event covers the whole list from index 0.
        operation.value = NotifyItemRangeInserted(0, mDataList!!.size)
    }

    /**
     * Shorthand for a new board in the current IM room: the room's group id, an empty album id and
     * clearAll false.
     */
    fun addGame(interactInfo: InteractInfo) {
        val interactPhotoList = interactInfo.photo_list
        addGame(interactInfo, interactPhotoList, SimpleIMManager.getInst().roomHandler.groupInfo.group_id, "",false)
    }

    /**
     * With an interactInfo, its album_id is used; otherwise a fresh InteractInfo and the given
     * album_id are used. In both cases null becomes an empty string.
     */
    fun addGame(interactInfo: InteractInfo?, interactPhotoList: List<InteractPhoto>?, group_id: String?, album_id: String?, clearAll:Boolean) {
        val element: InteractInfo
        var albumIdValue: String
        when {
            interactInfo != null -> {
                element = interactInfo!!
                albumIdValue = element!!.album_id?:""
            }
            else -> {
                element = InteractInfo()
                albumIdValue = album_id ?: ""
            }
        }

        // A null or empty photo list ends without a request and reports NoNeedRequest carrying
        // clearAll.
        if (interactPhotoList == null || interactPhotoList.size == 0) {
            networkReusltLiveData.postValue(NoNeedRequest("",clearAll))
            return
        }
        // Recorded before the request, so updateGame can tell whether the list has changed since.
        olderSubmit = JSON.toJSONString(interactPhotoList)
        networkReusltLiveData.postValue(Start(""))
        element.photo_list = interactPhotoList
        // group_id must be non-null here; a null value throws before anything is sent.
        CreateImagePresenter.addGame(element, group_id!!, albumIdValue, object : SimpleCallBack<GameInfoDetailModel>() {
            override fun onRequestSuccess(data: GameInfoDetailModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)

                // The new game_id is written back into the caller's interactInfo object.
                if (interactInfo != null && data != null) {
                    data!!.game_config?.let { interactInfo!!.game_id = it.game_id }
                }
                if (data!=null) {
                    gameInfoDetailModelLiveData.value = data
                }
                // Album and creator fields from the submitted info are copied into the reply's
                // game_config before it is sent over IM, and the submitted info takes the server's
                // photo list.
                data?.game_config?.creater_info=element!!.creater_info
                data?.game_config?.album_name=element!!.album_name
                data?.game_config?.album_type=element!!.album_type
                data?.game_config?.album_id=element!!.album_id
                element!!.photo_list=data?.game_config?.photo_list

                                // The IM sync, and so a Success state, happens only when the reply
                                // has a game_config.
                                if (data!=null&&data!!.game_config!=null) {
                                    setIMPhotoList(data!!.game_config!!,clearAll)
                                }

            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                networkReusltLiveData.postValue(Failure(""))
            }
        })
    }

    /**
     * Sends the game config over IM. Success posts Success with clearAll. A failure whose body
     * code is 405 switches live mode on through openLiveOn, which repeats this send; any other
     * failure posts FailureAndDismiss.
     */
    private fun setIMPhotoList(gameConfig: InteractInfo, clearAll:Boolean) {
        SimpleIMManager.getInst().setPhotoList(gameConfig, object : ISendCallBack<Any> {
            override fun onSending(msgModel: Any, process: Int) {}

            override fun onSendSuccess(msgModel: Any) {
                CommonLogger.d("ImageBoardControlleronSendSuccess")
                networkReusltLiveData.postValue(Success("",clearAll))
            }

            override fun onSendFailed(msgModel: Any) {
                CommonLogger.d("ImageBoardControllerailureAndDismiss")
                if (msgModel is BaseMsgModel<*>) {
                    val body =  (msgModel as BaseMsgModel<*>).getBody();
                    if ((body as RespBodyModel).code==405){
                        openLiveOn(gameConfig,clearAll)
                        return
                    }
                }
                networkReusltLiveData.postValue(FailureAndDismiss(""))
            }
        })
    }

    /**
     * Uses setValue rather than postValue, which LiveData allows only on the main thread.
     */
    fun updateGame(interactPhotoList: List<InteractPhoto>?, group_id: String, album_id: String?, game_id: String,clearAll:Boolean) {

        // Identity is decided by comparing serialized JSON with the last attempted submission.
        // olderSubmit is set before the request and cleared when the request fails.
        if (interactPhotoList == null || JSON.toJSONString(interactPhotoList) == olderSubmit) {
            networkReusltLiveData.value = NoNeedRequest("",clearAll)
            return
        }
        olderSubmit = JSON.toJSONString(interactPhotoList)
        networkReusltLiveData.value = Start("")
        // Only the photo list is filled in; other InteractInfo fields stay at their defaults.
        val info = InteractInfo()
        info.photo_list = interactPhotoList
        CreateImagePresenter.upDateGame(info, group_id, album_id, game_id, object : SimpleCallBack<GameInfoDetailModel>() {
            override fun onRequestSuccess(data: GameInfoDetailModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                gameInfoDetailModelLiveData.value = data
                setIMPhotoList(data!!.game_config!!,clearAll)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                olderSubmit = null
                networkReusltLiveData.value = Failure("")
            }
        })
    }

    /**
     * Builds a browse list from image and video beans and opens it at the bean whose url equals
     * curUrl, or at index 0 when none matches.
     */
    fun showBrowser(curUrl:String,mContext:Activity) {
        val dragBrowseInfos = ArrayList<IBrowseInfo>()

        var curIndex = 0
        for (i in mDataList!!.indices) {
            val bean = mDataList?.get(i) ?: continue
            when (bean.type) {
                1 -> {
                    val model = DragBrowseInfo(bean)
                    // ".gif" found after the first character gives mType 2, otherwise 1; videos
                    // get 3.
                    if (bean.url.lastIndexOf(".gif") > 0) {
                        model.mType = 2
                    } else {
                        model.mType = 1
                    }
                    dragBrowseInfos.add(model)
                }
                2 -> {
                    val model = DragBrowseInfo(bean)
                    model.mType = 3
                    // Videos whose url is null or does not start with "http" get a thumbnail
                    // generated from their ImageInfo.
                    if (bean.url == null || !bean.url.startsWith("http")) {
                        model.mThumbnailUrl = OssMediaHelper.generateVideoMsgContent(bean.getImageInfo())
                    }
                    dragBrowseInfos.add(model)

                }
            }
            // Checked after adding, so size minus 1 is the browse index, which can differ from the
            // list index because beans of other types are skipped.
            if (TextUtils.equals(bean.url, curUrl)) {
                curIndex = dragBrowseInfos.size - 1
            }

        }

        // The menu entries from R.array.operate_menu_img_board_browse are answered through
        // mActionListener.
        BrowseManager.getInstance().setBrowseList(dragBrowseInfos).setActionListener(mActionListener).setIndex(curIndex).start(mContext, com.lorvelix.bigbang.R.array.operate_menu_img_board_browse)
    }

    /**
     * 图片浏览功能回调 api 保存，删除，举报
     */
    private val mActionListener = object : IActionListener {

        override fun onSave(browseInfo: IBrowseInfo) {
            // Saving is not done here; it goes out on operation as Save for the screen's observer
            // to handle.
            operation.setValue(Save(browseInfo))


        }

        override fun onDelete(browseInfo: IBrowseInfo, isRemoteDelete: Boolean) {
        }

        override fun onReport(context: Context, browseInfo: IBrowseInfo) {

        }
    }

    /**
     * Asks IM for live mode 1 and, on success, repeats setIMPhotoList with the same config. A
     * failure posts no state.
     */
    private fun openLiveOn(gameConfig: InteractInfo?,clearAll: Boolean) {
        SimpleIMManager.getInst().setLiveModel(1,object : ISendCallBack<Any> {
            override fun onSending(msgModel: Any?, process: Int) {
            }

            override fun onSendSuccess(msgModel: Any?) {
                if (gameConfig!=null) {
                    setIMPhotoList(gameConfig,clearAll)
                }
            }

            override fun onSendFailed(msgModel: Any?) {
            }
        })
    }

    companion object {
        /**
         * Log tag used by every message in this class.
         */
        const val TAG_LOG = "图像版"
        /**
         * Returns for a null context. browseType 1 saves an image, with saveType 2 when ".gif"
         * appears past index 0 of the url and 1 otherwise; browseType 2 saves a video. Other types
         * do nothing.
         */
        internal fun saveByMsg(context: Context?, msgModel: IBrowseInfo) {
            if (context == null) {
                return
            }
            when (msgModel.browseType) {
                1 -> {
                    var saveType: Int
                    val normalUrl = msgModel.getNormalUrl()
                    saveType = if (normalUrl!!.lastIndexOf(".gif") > 0) {
                        2
                    } else {
                        1
                    }

                    GroupMsgAMenuController(context).saveImage(normalUrl, saveType)
                }
                2 -> {
                    val path = msgModel.getNormalUrl()
                    GroupMsgAMenuController(context).saveVideo(path)
                }
            }
        }
        /**
         * Shows a single-button dialog about the item limit; a null context shows nothing.
         */
        fun showLimitDailog(context: Context?) {
            if (context == null) {
                return
            }
            CommonFragmentDialog.Builder().setContent(context.getString(R.string.dialog_info_limit_count_img_board)).setRightButton(context.getString(R.string.txt_ok), null).build().show(context)
        }

        /**按后缀或文件头判断是否为gif*/
        fun checkRealGif(path: String): Boolean {
            // The suffix check ignores case and needs no dot. Otherwise only the header is read
            // and its MIME type compared, so a gif with another extension is still found; an
            // unreadable file leaves outMimeType unset and gives false.
            if (path.toLowerCase().endsWith("gif")) {
                return true
            }
            val options = BitmapFactory.Options()
            //只解析图片边沿，获取宽高
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)

            return if (TextUtils.equals(options.outMimeType, "image/gif")) {
                true
            } else false
        }




        /**
         * Installs a RecyclerViewAnimator that receives this ViewModel and the same
         * DecelerateInterpolator for both interpolator parameters.
         */
        fun setRecyclerViewAnimator(rv: RecyclerView,createImageFragmentViewModel: CreateImageFragmentViewModel? ) {
            val interpolator = DecelerateInterpolator()
            val animator = RecyclerViewAnimator(rv,createImageFragmentViewModel,interpolator,interpolator)
            rv.itemAnimator = animator // 设置动画
        }
        /**
         * interactionType minus 1 picks the sheet: 0 gives the completion sheet; 1 and 2 give the
         * choice sheet with true or false; anything else gives the common sheet with the shifted
         * value. For example, -1 (no config) becomes -2 and opens the common sheet.
         */
        fun showAddInteractionBottomSheetFragment(isTransparent: Boolean, dragBean: DragBean, manager: FragmentManager){
            val fragment: BottomSheetDialogFragment
            when (dragBean.interactionType - 1) {
                0 -> {
                    fragment = CompletionAddInteractionBottomSheetFragment.newInstance(dragBean.config, isTransparent)
                    fragment.show(manager, CompletionAddInteractionBottomSheetFragment::class.java.simpleName)
                }
                1 -> {
                    fragment = ChooseAddInteractionBottomSheetFragment.newInstance(true, dragBean.config, isTransparent)
                    fragment.show(manager, ChooseAddInteractionBottomSheetFragment::class.java.simpleName)
                }
                2 -> {
                    fragment = ChooseAddInteractionBottomSheetFragment.newInstance(false, dragBean.config, isTransparent)
                    fragment.show(manager, ChooseAddInteractionBottomSheetFragment::class.java.simpleName)
                }
                else -> {
                    fragment = CommonSimpleAddInteractionBottomSheetFragment.newInstance(dragBean.interactionType - 1, dragBean.config,isTransparent)
                    fragment.show(manager, CommonSimpleAddInteractionBottomSheetFragment::class.java.simpleName)
                }
            }
        }

        ///根据传进来的位置和url来确定真实的位置
        fun getRealPostition(position: Int, path: String, mDataList: MutableList<DragBean>?): Int {
            if (mDataList == null) {
                return -1
            }
            // Upload callbacks carry the position the item had when its upload started, but the
            // list can since have been reordered by drag or shrunk. The item still at that
            // position is trusted only if its url (type 1) or videoPath (type 2) equals the
            // uploaded path. Otherwise the whole list is searched by url for type 1 items and by
            // videoPath for type 2 items. It returns -1 for a null or empty list, or no match.
            if (mDataList!!.size == 0) {
                return -1
            }
            // A start position past the end, such as 7 in a list shrunk to 5, goes straight to the
            // search.
            if (position >= mDataList!!.size) {
                return indexOfPath(path, mDataList)
            }
            val bean = mDataList!!.get(position)
            if (bean!!.type == 1) {
                if (path == bean.url) {
                    return position
                }
                return indexOfPath(path, mDataList)
            } else if (bean!!.type == 2) {
                if (path == bean.videoPath) {
                    return position
                }
                return indexOfPath(path, mDataList)
            } else {
                return indexOfPath(path, mDataList)
            }
        }
        /**
         * The first match wins, so duplicate paths resolve to the lowest index.
         */
        private fun indexOfPath(path: String, mDataList: MutableList<DragBean>): Int {
            return mDataList.indexOfFirst { (it.type == 1 && path == it.url) || (it.type == 2 && path == it.videoPath) }
        }
        /**
         * Registers a drag-move listener and an item-state listener on the list, both given the
         * ViewModel.
         */
        fun setOnItemStateChangedListenerAndOnItemMoveListener(createImagetFragmentViewModel: CreateImageFragmentViewModel?, swipeRecyclerView: SwipeRecyclerView) {


            val listener = ItemMoveListener(createImagetFragmentViewModel)
            // 监听拖拽和侧滑删除，更新UI。
            val mItemStateChangedListener = ItemStateChangedListener(createImagetFragmentViewModel)



            swipeRecyclerView.setOnItemMoveListener(listener) // 监听拖拽，更新UI。
            swipeRecyclerView.setOnItemStateChangedListener(mItemStateChangedListener) // 监听滑动删除，更新UI。


        }
        /**
         * Binds NetworkResultObserver to the given LiveData, so submission states drive
         * loadingDialog and the bottom sheet.
         */
        fun setNetworkReusltObserve(owner: LifecycleOwner, operation: MutableLiveData<NetworkReuslt>, loadingDialog: LoadingDialog, bottomSheetFragment: BottomSheetDialogFragment) {


            operation.observe(owner, NetworkResultObserver(loadingDialog,bottomSheetFragment))
        }

        /**
         * 实现观察者模式 在使用此类时订阅操作，通过回调改变或展示请求状态
         */
        fun setOperationObserve(owner: LifecycleOwner, operation: MutableLiveData<SendMediaResult>?, dragTouchAdapter: DragTouchAdapter, fragment: Fragment) {
            // A null LiveData leaves nothing registered.
            operation?.observe(owner, OperationObserver(dragTouchAdapter,fragment))
        }
        /**
         * Item clicks go to ImageItemActionListener, which holds the ViewModel, fragment and
         * adapter.
         */
        fun setAdater(fragment: Fragment, dragTouchAdapter: DragTouchAdapter, createImageFragmentViewModel: CreateImageFragmentViewModel?) {
            // 实现点击事件。
            dragTouchAdapter.setOnClickListener(ImageItemActionListener(createImageFragmentViewModel,  fragment,dragTouchAdapter));
        }

        /**
         * Asks for confirmation first. Only the confirm listener receives the ViewModel and
         * position; the cancel listener gets neither.
         */
        fun delItem(fragment:Fragment,positon: Int, createImageFragmentViewModel: CreateImageFragmentViewModel?) {
            CommonFragmentDialog.Builder().setContent(fragment.getString(R.string.create_image_del_item_choose_dialog_content)).setLeftButton(R.string.txt_cancel, DelItemCancelListener()).setRightButton(R.string.txt_ok, DelItemConfirmListener(createImageFragmentViewModel,positon,fragment)).setCancelable(true).build().show(fragment.getContext())
        }






    }



}
