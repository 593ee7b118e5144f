/*
 * Shows a preview of the video held in a UGCBean, together with a text field. newInstance(ugcBean)
 * puts the bean in the arguments, and onCreate reads it back into mUGCBean. onViewCreated then
 * loads the first selected item's videoPath as a rounded thumbnail, restores the text when editing
 * again, and opens browse on a tap. getVideoText lets the host read the trimmed text.
 */
package com.lorvelix.bigbang.ui.ugc.publish.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.view.PLEditText
import com.lorvelix.bigbang.common.view.xrichedito.EditItem
import com.lorvelix.bigbang.ui.ugc.publish.bean.UGCBean
import com.lorvelix.bigbang.ui.ugc.publish.browse
import com.lorvelix.bigbang.ui.ugc.publish.setOnClick

import org.jetbrains.anko.dip

class VideoPreviewFragment : Fragment() {

    companion object {
        /**
         * Leaves mUGCBean null, so no text is restored and a tap on the thumbnail does nothing.
         */
        fun newInstance() = VideoPreviewFragment()
        fun newInstance(ugcBean: UGCBean?) : VideoPreviewFragment{
            val fragment = VideoPreviewFragment()
            val bundle = Bundle()
            bundle.putSerializable("UGCBean", ugcBean)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var viewModel: VideoPreviewViewModel
    var mUGCBean: UGCBean? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.video_preview_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The corner radius is 5dp converted to pixels, and the loaded image is sized to 300 by
        // 300 pixels.
        val options: RequestOptions = RequestOptions.bitmapTransform(RoundedCorners(context!!.dip(5))).override(300, 300)
        Glide.with(requireContext()).load(mUGCBean?.getmSelectImages()?.get(0)?.videoPath).apply(options).into(requireView().findViewById(R.id.iv_video))

        mUGCBean?.let {
            // Restores the text only when the bean is being edited again and holds exactly two
            // edit items, taking the second item's content.
            if (it.isBackEdit && it.editItemList.size == 2) {
                requireView().findViewById<PLEditText>(R.id.et)?.setText((it.editItemList[1] as EditItem).content)
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_video)?.setOnClick {
            browse()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(VideoPreviewViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mUGCBean = arguments!!.getSerializable("UGCBean") as UGCBean?
        }
    }

    fun browse(){
        mUGCBean?.let { it.browse(activity) }
    }

    fun getVideoText():String{
       // Throws if called while the fragment has no view, either before onCreateView or after its
       // view is destroyed.
       return view!!.findViewById<PLEditText>(R.id.et)?.text.toString().trim()
    }

}
