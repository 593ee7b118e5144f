/*
 * Shows device videos in a four-column grid, keeps the single tapped video as an EditItemVideo in
 * mData, and tells the activity-scoped PublishUGCViewModel whether anything is selected.
 * onViewCreated builds the adapter and click handling before onActivityCreated scans videos into
 * it, so that order is needed. Upload results from the shared view model are written back into
 * mData, which getResult later reads.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.imageselector.adapter.ImageAdapter
import com.lorvelix.bigbang.common.imageselector.model.ImageFolderInfo
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.common.imageselector.util.ImageUtil
import com.lorvelix.bigbang.common.itemdecoration.GridItemDecoration
import com.lorvelix.bigbang.common.view.xrichedito.EditItem
import com.lorvelix.bigbang.common.view.xrichedito.EditItemVideo
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.UploadSucceed
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.utils.RecyclerViewUtil

import kotlinx.android.synthetic.main.publish_video_fragment.*

class PublishVideoFragment : Fragment() {
    private lateinit var viewModel: PublishVideoViewModel
    private lateinit var mImages: MutableList<ImageInfo>
    private var mSelectImages: MutableList<ImageInfo>? = null
    // Read once when the adapter is built in onViewCreated; changing it afterwards does not reach
    // that adapter.
    var mMaxCount: Int = 1

    var mData: MutableList<EditItem>? = null
    lateinit var mImageAdapter: ImageAdapter
    var mPublishUGCViewModel: PublishUGCViewModel? = null

    val selectImages: List<ImageInfo>?
        get() = mSelectImages

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.publish_video_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        mImages = ArrayList<ImageInfo>()
        mData = ArrayList<EditItem>()
        mSelectImages = ArrayList<ImageInfo>()
        (0..40).forEach { it ->
            mImages.add(ImageInfo("normal"))
        }
        // mImages holds 41 ImageInfo("normal") entries, since 0..40 is inclusive, until scanVideo
        // refreshes the adapter with found videos.
        mImageAdapter = ImageAdapter(context, mMaxCount, mImages)

        RecyclerViewUtil.initGrid(context, album_recycler_view, mImageAdapter, 4)
        album_recycler_view?.addItemDecoration(GridItemDecoration(2f, 4))
        mImageAdapter.mListener = object : ItemClickViewListener {
            override fun onItemClick(position: Int, data: Any?) {
                super.onItemClick(position, data)

                // Both lists are cleared on every tap, so at most one video is kept and each tap
                // replaces the previous one.
                mSelectImages?.clear()
                mData?.clear()

                // With a selection, data is used as the tapped ImageInfo and 1 is posted; with an
                // empty selection mData stays empty and 0 is posted.
                if (mImageAdapter.getSelectData() != null && mImageAdapter.getSelectData().size > 0) {
                    val imageInfo = data as ImageInfo
                    ImageUtil.checkData(imageInfo)
                    val item = EditItemVideo(imageInfo.videoPath)
                    item.setByImageInfo(imageInfo)

                    mData?.add(item)
                    mSelectImages?.add(imageInfo)

                    //通知发布按钮可用
                    mPublishUGCViewModel?.mContentChangListener?.postValue(1)

                } else {
                    //通知发布按钮
                    mPublishUGCViewModel?.mContentChangListener?.postValue(0)
                }


            }

        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PublishVideoViewModel::class.java)
        // onViewCreated has already run here, so mImageAdapter exists when scan results arrive.
        scanVideo()
    }

    companion object {
        fun newInstance(): PublishVideoFragment {
            return PublishVideoFragment()
        }
    }

    fun scanVideo() {

        ImageUtil.scanVideo(context!!, object : ImageUtil.VideoCallback {
            override fun onSuccess(videos: MutableList<ImageInfo>) {

                // The callback may come off the main thread, so the adapter is refreshed on the UI
                // thread; an empty list or missing activity leaves the grid unchanged.
                activity?.runOnUiThread(Runnable {
                    if (videos.size > 0) {

                        val allPhoto = ImageFolderInfo(getString(R.string.txt_all_video), videos)
                        val images = allPhoto.images
                        mImageAdapter.refreshData(images)
                    }
                })

            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mPublishUGCViewModel =
            ViewModelProviders.of(requireActivity()).get(PublishUGCViewModel::class.java)
        // Observed with this fragment's lifecycle; each UploadSucceed has its path mapped to
        // uploadUrl inside mData, and other results are ignored.
        mPublishUGCViewModel?.mSendMediaResult?.observe(this, Observer { t ->
            if (t is UploadSucceed) {
                mPublishUGCViewModel?.setUrlToPath(t!!.path, t!!.uploadUrl, mData)
            }
        })
    }

    // result stays -1 unless an item has non-empty content, then 0; allUpLoadSuccess becomes false
    // when a non-text item lacks a url and its content is not in mPathUrlMap, and urls found there
    // are copied in. Example: one video with content "/v.mp4", empty url and that path cached
    // gives (0, true, list) with url set; an empty or null mData gives (-1, true, mData).
    fun getResult(callback: (Int, Boolean, MutableList<EditItem>?) -> Unit) {
        var allUpLoadSuccess = true
        //一个内容都没有
        var result = -1
        mData?.size
        mData?.forEach {

            if (!TextUtils.isEmpty(it.content)) {
                result = 0
            }
            if (it.isTxt()) {
            } else {
                if (!TextUtils.isEmpty(it.url)) {

                } else {
                    if (mPublishUGCViewModel?.mSendMediaRepository?.mPathUrlMap?.containsKey(it.content) == true) {
                        it.url =
                            mPublishUGCViewModel?.mSendMediaRepository?.mPathUrlMap?.get(it.content)
                    } else {
                        allUpLoadSuccess = false

                    }
                }

            }
        }

        callback(result, allUpLoadSuccess, mData)

    }


}
