/*
 * Names a set of media items passed in through the launching intent, then creates a new album or
 * updates an existing one through the presenter. onCreate reads the intent extras, fills the name
 * field and the preview, and enables the confirm button only while the name has text. Confirming
 * runs submit, which builds the request. The presenter answers through bind with a tag, and that
 * tag decides whether an album-added or album-refresh event is posted before the screen closes
 * with RESULT_OK. The loading dialog is shown before the request, and every bind branch hides it.
 */
package com.lorvelix.bigbang.ui.activity.whiteboard

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.showDialogOnlyOk
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.common.imageselector.model.AlbumModel
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.UserInfoModel
import com.lorvelix.bigbang.ui.adapter.createimage.DragBean
import com.lorvelix.bigbang.ui.addinteraction.CreateImagePresenter
import com.lorvelix.bigbang.ui.addinteraction.bean.AlbumInfoCreateModel
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageViewModel
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.model.interact.InteractInfoSubmit
import com.lorvelix.bigbang.ui.model.interact.InteractPhoto
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject
import com.lorvelix.bigbang.R

class CreateImageNameActivity : BaseTitleActivity(), View.OnClickListener {

    private var createImageViewModel: CreateImageViewModel? = null
    var mCreateImagePresenter: CreateImagePresenter? = null

    /**
     * Builds the presenter on the first call and stores it in mCreateImagePresenter. submit calls
     * the presenter through that same field, so no request goes out until this method has run.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>?>? {
        if (mCreateImagePresenter == null) {
            mCreateImagePresenter = CreateImagePresenter(this)
        }
        @Suppress("UNCHECKED_CAST")
        return mCreateImagePresenter as IPresenter<IBaseView<*>?>?
    }

    override fun getView(): ViewGroup? {
        return mRootContainer
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_create_img)?.setOnClickListener(this)
    }


    /**
     * Routes presenter replies by tag and ignores tags it does not know. The "error" tag only
     * hides the loading dialog, so the screen stays open and the user can confirm again.
     */
    override fun bind(tag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when (tag) {
            "error" -> {
                getLoadingDialog()?.hide()
            }
            "TAG_SUBMIT_NAME_UPDATE" -> {
                // On update, the result is set and the screen closed only after the user taps OK
                // in the dialog. Only then are other screens told to refresh through
                // "event_album_refresh".
                showDialogOnlyOk(this, R.string.dialog_info_update_imgs_name) {
                    setResult(Activity.RESULT_OK)
                    finish()
                    EventDispatcher.getInstance().postEvent("event_album_refresh", "album_edit")
                    getLoadingDialog()?.hide()
                }
            }
            "TAG_SUBMIT_NAME" -> {
                // The cast expects an AlbumInfoCreateModel and throws on any other type. Before
                // the broadcast, the album is marked locally as owned by the current account with
                // a like count of "0".
                var dataModel = data as AlbumInfoCreateModel
                dataModel.album_info?.user_info = UserInfoModel(CommonCache.getInstance().accountInfo)
                dataModel.album_info?.is_owner = "1"
                dataModel.album_info?.total_like_count = "0"
                EventDispatcher.getInstance().postEvent("event_album_add", dataModel.album_info)
                getLoadingDialog()?.hide()
                setResult(Activity.RESULT_OK)
                MobclickAgent.onEvent(this, "event_click_my_checkin_card_createcard_success")
                finish()
            }
        }
    }

    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Created on the first request and reused afterwards, so the show in submit and the hides in
     * bind act on the same dialog.
     */
    fun getLoadingDialog()
            : LoadingDialog? {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        return mLoadingDialog
    }

    override fun getTitleText(): String {
        return ""
    }


    override fun getContentLayoutId(): Int {
        return R.layout.activity_create_image_name
    }

    /**
     * Filled by initData from the intent. When album_id is present, submit updates that album
     * instead of creating one; name pre-fills the text field.
     */
    var mDataList: List<DragBean>? = null
    var album_id: String? = null
    var name: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the code below, which reads name and mDataList.
        initData()
        createImageViewModel = ViewModelProviders.of(this)[CreateImageViewModel::class.java]
        // Turns the confirm button on only when the trimmed text is non-empty. Typing only spaces,
        // such as "   ", leaves it disabled.
        findViewById<EditText>(R.id.et)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_ok)?.run {
                    isEnabled = s.toString().trim().isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        if (name != null) {

            findViewById<EditText>(R.id.et).setText(name)
        }
        // The preview uses the first item's url. When that url is null or empty, the preview loads
        // the item's videoPath instead.
        mDataList?.get(0)?.url.let {
            val url = if (it.isNullOrEmpty()) null else it
            if (url != null) {
                findViewById<RoundImageView>(R.id.iv).loadImage(url)
            } else {
                findViewById<RoundImageView>(R.id.iv).loadImage(mDataList?.get(0)?.videoPath)
            }
        }

        findViewById<TextView>(R.id.tv_ok)?.setOnClickListener {
            submit()
        }
    }
    

    private fun initData() {
        mDataList = intent?.getParcelableArrayListExtra("mData")
        album_id = intent?.getStringExtra("album_id")
        name = intent?.getStringExtra("name")
    }

    /**
     * Opens the image selector with a limit of 9 items.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_create_img -> {
                ImageSelectorUtil.getImageWithCount(this, AlbumModel().setMaxCount(9)
                        .setLoad(true))
            }
        }
    }


    var interactInfo: InteractInfoSubmit? = null
    /**
     * Copies each item's type, content, ratio, config and duration into an InteractPhoto. The list
     * is serialised with the network JSON parser and sent as "detail". The first item's
     * res_content becomes the thumbnail. mDataList must be non-null here.
     */
    fun submit() {

        interactInfo = InteractInfoSubmit()
        val interactPhotos = ArrayList<InteractPhoto>()
        for (drag in mDataList!!) {
            val model = InteractPhoto()
            model.res_type = (drag.type)
            model.res_content = (drag.res_content)
            model.res_ratio = (drag.res_ratio)
            model.config = (drag.config)
            model.res_duration = (drag.duration)
            interactPhotos.add(model)
        }
        interactInfo?.photo_list = interactPhotos
        getLoadingDialog()?.show()
        var cover = mDataList?.get(0)?.res_content

        // A video's thumbnail is a frame taken from the clip
        if ((mDataList?.get(0)?.type == 2)) {
            // For items of type 2, the first item's res_content must be non-null, because the
            // cover URL is built from it together with the item's image width.
            cover = OssMediaHelper.getVideoCoverUrl(cover!!, 1000, mDataList?.get(0)?.imageInfo?.width, null)
        }
        val params = HttpParamsBuilder()
                .putParams("name", findViewById<EditText>(R.id.et).text.toString().trim())
                .putParams("thumbnail", cover)
                .putParams("detail"
                        , JSONObject(HttpRequestManager.sInst.getJsonParser().toJson(interactInfo)))
                .build()
        // With no album_id, a create request goes out tagged "TAG_SUBMIT_NAME", which leads bind
        // to the album-added branch. Otherwise the same fields plus album_id go out as an update
        // tagged "TAG_SUBMIT_NAME_UPDATE".
        if (album_id == null) {
            mCreateImagePresenter?.createAlbum(params, "TAG_SUBMIT_NAME")

        } else {
            var updateParams = HttpParamsBuilder()
                    .putParams("name", findViewById<EditText>(R.id.et).text.toString().trim())
                    .putParams("thumbnail", cover)
                    .putParams("detail"
                            , JSONObject(HttpRequestManager.sInst.getJsonParser().toJson(interactInfo)))
                    .putParams("album_id", album_id!!)
                    .build()
            mCreateImagePresenter?.updateAlbum(updateParams, "TAG_SUBMIT_NAME_UPDATE")
        }


    }


}
