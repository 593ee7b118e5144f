/*
 * Helpers for the UGC publishing screen that turn rich-editor items (EditItem) and picked media
 * (ImageInfo) into what the publisher and the media browser use. Items are told apart by their
 * type code (0 text, 1 image, 2 video), and UGCBean by story_type (1 article, 2 video).
 * toMakeArticle or toMakeVideo fill UGCBean.editItemList first, and getRes and getDigest read that
 * list later, so they must run after it. Only items with non-empty content are carried over at
 * each stage.
 */
@file:JvmName("UGCExtensionKt")

package com.lorvelix.bigbang.ui.ugc.publish

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.common.imageselector.util.ImageUtil
import com.lorvelix.bigbang.common.view.xrichedito.EditItem
import com.lorvelix.bigbang.common.view.xrichedito.XCRichEditorAdapter
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.ui.listener.IBrowseInfo
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.manager.BrowseManager
import com.lorvelix.bigbang.ui.model.SimpleBrowseInfo
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryRes
import com.lorvelix.bigbang.ui.ugc.publish.bean.Digest
import com.lorvelix.bigbang.ui.ugc.publish.bean.SendToBean
import com.lorvelix.bigbang.ui.ugc.publish.bean.UGCBean
import com.lorvelix.utils.DigestUtils
import kotlin.collections.mutableMapOf
import com.lorvelix.bigbang.common.extension.res_ratio

/*
内容改变
 */
fun PublishUGCViewModel.postContentChangListener(mData:MutableList<EditItem>?,mSelectImages:MutableList<ImageInfo>?) {
    // Any selected media counts as changed content (posts 1); without media, only the first editor
    // item's text decides: non-empty posts 1, empty or a null list posts 0.
    if(mSelectImages!=null&&mSelectImages.size>0){
        mContentChangListener?.postValue(1)
    }else{
        var datas = mData?.let {
            if (TextUtils.isEmpty(it[0].content)) null else it
        }
       mContentChangListener?.postValue( if (datas ==null) 0 else 1)
    }

}

/**
 * Copies only the shape and length fields; type, content and url are left for the caller to set.
 */
fun EditItem.setByImageInfo(imageInfo: ImageInfo) {
    this.res_ratio = imageInfo.res_ratio()
    this.width = imageInfo.width
    this.height = imageInfo.height
    this.duration = imageInfo.duration

}

fun EditItem.isTxt() :Boolean = this.type==0

fun EditItem.isImg() :Boolean = this.type==1

fun EditItem.isVideo() :Boolean = this.type==2

/*
点击条目时按其内容打开浏览
 */
fun XCRichEditorAdapter.browse(context: Activity?, mSelectImages: List<ImageInfo>?) {
    // Replaces any earlier click listener on the adapter; the clicked item's content is used as
    // the path to find in mSelectImages.
    setOnClickListener(object : XCRichEditorAdapter.OnClickListener {
        override fun showBrowser(positon: Int) {
            val content = (this@browse.getmData()[positon] as EditItem).content
            mSelectImages?.browse(context, content)
        }
    })
}

fun  List<ImageInfo>.browse(
    context: Activity?,
    path: String?
) {
    val datas = arrayListOf<IBrowseInfo>()
    // Builds exactly one browse entry per ImageInfo, so an index into this list is also an index
    // into datas.
    forEach { info ->
        ImageUtil.checkData(info)
        val simpleBrowseInfo = SimpleBrowseInfo()
        // A type other than image, gif or video keeps SimpleBrowseInfo's default mType and
        // thumbnail.
        when (info.type) {
            "image" -> simpleBrowseInfo.let {
                it.mType = 1
                it.mThumbnailUrl = info.path
            }
            "gif" -> simpleBrowseInfo.let {
                it.mType = 2
                it.mThumbnailUrl = info.path

            }
            "video" -> simpleBrowseInfo.let {
                it.mType = 3
                it.mThumbnailUrl = OssMediaHelper.generateVideoMsgContent(info)

            }
        }
        simpleBrowseInfo.mExtraInfo = MsgExtraModel(info)
        datas.add(simpleBrowseInfo)
    }
    // Falls back to the first entry when path is null, empty or matches neither path nor videoPath
    // of any item.
    var currentPos = 0
    if (!TextUtils.isEmpty(path)) {
        currentPos = indexOfFirst {
            path.equals(it.path)
                    || path.equals(it.videoPath)
        }
        if (currentPos == -1) {
            currentPos = 0
        }
    }
    // An empty list opens nothing.
    if (datas.size > 0) {
        BrowseManager.getInstance().setBrowseList(datas).setIndex(currentPos).setEnableLongPress(false)
            .start(context!!)
    }
}

fun UGCBean.toMakeArticle(mSelectImages: MutableList<EditItem>?){
            editItemList =ArrayList()
            mSelectImages?.filter { !TextUtils.isEmpty(it.content) }?.forEach { transData ->
                editItemList?.add(transData)
            }
        }


/**
 * Rebuilds the item list for a video post, keeping the old second item when re-editing.
 */
fun UGCBean.toMakeVideo(mutableList: MutableList<EditItem>?){
    //编辑过回写 fenleid
    val fenledi = if(!isBackEdit || editItemList==null || editItemList!!.size!=2)null else editItemList!![1]
    editItemList =ArrayList()
    mutableList?.filter { !TextUtils.isEmpty(it.content) }?.forEach { transData ->
        editItemList?.add(transData)
    }
    //编辑是回写fenledi
    fenledi?.let { editItemList?.add(it) }
}

fun UGCBean.browse( context:Activity?){
    // Opens the browser on the first selected media, since no path is given.
    getmSelectImages().browse(context,path=null)

}

fun UGCBean.isFromProduction():Boolean = from==1

fun UGCBean.isFromGroup():Boolean = from==2

fun UGCBean.isSentToUserHomePage():Boolean = to_user==1

fun UGCBean.setVideo() {
    this.story_type=2
}
fun UGCBean.seArticle() {
    this.story_type=1
}

fun UGCBean.isVideo() :Boolean = this.story_type==2

fun UGCBean.isArticle() :Boolean = this.story_type==1

/**
 * Text items use their content as both the hash input and the payload; video and other items use
 * url instead and also send width and height, and video adds its duration under the "duration"
 * key. Items are still filtered on content, so a media item with empty content is dropped even if
 * its url is set.
 */
fun UGCBean.getRes(): MutableList<StoryRes> {
    var mutableListOf = mutableListOf<StoryRes>()
    editItemList?.filter { !TextUtils.isEmpty(it.content) }?.forEach {transData ->
        if (transData.isTxt()){
            val re = StoryRes(DigestUtils.md5String(transData.content),
                transData.content,
                transData.res_ratio,
                transData.type
            )

            mutableListOf.add(re)
        }else if(transData.isVideo()){
            val re = StoryRes(DigestUtils.md5String(transData.url),
                transData.url,
                transData.res_ratio,//宽高比
                transData.type,
                transData.width,//宽
                transData.height,//高
                mutableMapOf("duration" to transData.duration)
            )
            mutableListOf.add(re)
        }else{
            val re = StoryRes(DigestUtils.md5String(transData.url),
                transData.url,
                transData.res_ratio,//宽高比
                transData.type,
                transData.width,//宽
                transData.height//高
            )
            mutableListOf.add(re)
        }

    }
    return mutableListOf
}

/**
 * Returns the ids of the checked entries in list order; a null list gives an empty result.
 */
fun MutableList<SendToBean>?.getSendToGroup(): MutableList<String> {
    var mutableListOf = mutableListOf<String>()

    this?.forEach{data->
        if(data.isChecked){
            mutableListOf.add(data.id)
        }
    }
    return mutableListOf
}

/**
 * Builds a preview holding at most the first two non-empty items, with an empty id. Text is cut to
 * its first 200 characters, so a 350-character text keeps 0..199; media items carry their url.
 */
fun UGCBean.getDigest(): Digest {
    var mutableListOf = mutableListOf<StoryRes>()
    val digest =Digest()
    editItemList?.filter{ !TextUtils.isEmpty(it.content)}?.forEach {transData ->
        val content = if (transData.isTxt()){
            if (transData.content.length > 200) transData.content.substring( 0,200) else transData.content
        }else{
            transData.url
        }
        val re = StoryRes("",
                content,
                transData.res_ratio,
                transData.type
        )
        if (mutableListOf.size<2){
            mutableListOf.add(re)
        }
    }
    digest.digest_res =mutableListOf
    return digest

}

/**
 * Installs a touch listener in place of any existing one, so the callback runs on the touch click
 * that OnClickEffectTouchListener detects rather than through setOnClickListener.
 */
fun View.setOnClick(okCallBack: () -> Unit) {
    setOnTouchListener(object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            okCallBack()
        }
    })
}
