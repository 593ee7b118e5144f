/*
 * Hosts a rich article editor whose content is the mutable list mData of text and media EditItem
 * entries, rendered by XCRichEditorAdapter. Pictures and videos picked through ImageSelectorUtil
 * come back as the "EVENT_IMAGE_UGC" event on EventDispatcher, and the listener inserts them after
 * the focused item with text items kept between them. Deleting an item removes it and merges the
 * two text items it leaves side by side. Upload results from the activity-scoped
 * PublishUGCViewModel attach URLs to media paths, and getResult reports whether anything was
 * written and whether every media item has a URL. The listener is built and registered in onAttach
 * and removed in onDetach, while mData only exists from onViewCreated.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.imageselector.model.AlbumModel
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.common.view.xrichedito.EditItem
import com.lorvelix.bigbang.common.view.xrichedito.EditItemPic
import com.lorvelix.bigbang.common.view.xrichedito.EditItemVideo
import com.lorvelix.bigbang.common.view.xrichedito.XCRichEditorAdapter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.SendMediaResult
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.UploadSucceed
import com.lorvelix.bigbang.ui.view.SoftListenLayout
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.lorvelix.bigbang.utils.RecyclerViewUtil

class PublishArticleFragment : Fragment() {
    companion object {
        fun newInstance() = PublishArticleFragment()
    }

    private lateinit var viewModel: PublishArticleViewModel
    private var rootView: View? = null
    /**
     * mData is the same list handed to the adapter through setData, so every insert or remove here
     * must be followed by a notify call on the adapter.
     */
    var mXCRichEditorAdapter: XCRichEditorAdapter? = null
    var mData: MutableList<EditItem>? = null
    var mSelectImages: MutableList<ImageInfo>? = null
    var mPublishUGCViewModel: PublishUGCViewModel? = null
    /**
     * mPositionFocus is the adapter position last reported by the adapter's change callback;
     * mPositionAdd is the index after which the next picked media goes, and it moves forward as
     * items are inserted.
     */
    private var mPositionFocus: Int = 0
    private var mPositionAdd: Int = 0

    var imageUgcListener:EventDispatcher.ObserverListener? =null
    var editText:EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.publish_article_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Taken from the activity so this fragment shares one PublishUGCViewModel, and its upload
        // and keyboard state, with the hosting activity.
        mPublishUGCViewModel = ViewModelProviders.of(requireActivity()).get(PublishUGCViewModel::class.java)
        // Must run before the registration below, because it is what assigns imageUgcListener.
        initObserver()
        EventDispatcher.getInstance().observerForever("EVENT_IMAGE_UGC",imageUgcListener)
        mPublishUGCViewModel?.mSendMediaResult?.observe(this,
            Observer<SendMediaResult?> { result ->
                if (result is UploadSucceed) {
                    // Each successful upload gives its local path and remote URL to the view model
                    // together with the current item list.
                    mPublishUGCViewModel?.setUrlToPath(result.path, result.uploadUrl,mData)
                }
            }
        )
    }

    private fun initObserver(){
        imageUgcListener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                when (event) {
                    "EVENT_IMAGE_UGC"->{
                        requireView().findViewById<TextView>(R.id.tv_top_edidt)?.visibility= View.GONE
                        mPublishUGCViewModel?.mContentChangListener?.postValue(1)
                        val list: java.util.ArrayList<ImageInfo>? = obj as java.util.ArrayList<ImageInfo>?
                        list?.forEach {
                            when(it.type){
                                "image","gif"->{
                                    EditItemPic( it.path).let {editItem->
                                        (editItem as EditItem).setByImageInfo(it)
                                        mData?.let {list->
                                            if(mPositionAdd+1>list.size){
                                                mPositionAdd = list.size - 1
                                            }
                                        }
                                        mData?.add(mPositionAdd+1,editItem)
                                        // Moves mPositionAdd past the media and any text item
                                        // added after it. Starting from [T], with position 0: the
                                        // picture goes to index 1, then an empty text is appended,
                                        // giving [T, P, T] and mPositionAdd 2. A second picture
                                        // therefore lands at index 3.
                                        addEditTextIfNeed(mPositionAdd+1)
                                    }
                                }
                                "video"->{
                                    EditItemVideo( it.videoPath).let {editItem->
                                        (editItem as EditItem).setByImageInfo(it)
                                        mData?.let {list->
                                            if(mPositionAdd+1>list.size){
                                                mPositionAdd = list.size - 1
                                            }
                                        }
                                        mData?.add(mPositionAdd+1,editItem)
                                        addEditTextIfNeed(mPositionAdd+1)
                                    }
                                }
                            }
                        }
                        // keep a text item right after the focused position
                        mData?.let {
                            val size =it.size
                            // Looks at the item two places after the focused one and puts an empty
                            // text item there if that item's type is not 0; if the list is too
                            // short for that index, the empty text is appended at the end.
                            if(mPositionFocus+2<size){
                                val next = it[mPositionFocus+2]
                                if(next.type != 0){
                                    mData?.add(mPositionFocus+2, EditItem(""))
                                } else {}
                            }else{
                                mData?.add(EditItem(""))

                            }
                        }
                        list?.let {
                            mSelectImages?.addAll(it)
                        }
                        // A full refresh is used because the inserts can land at several different
                        // positions.
                        mXCRichEditorAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        initInput()
        mSelectImages =  mutableListOf()
        mXCRichEditorAdapter = XCRichEditorAdapter(requireContext())
        mData =  mutableListOf()
        mData?.add(EditItem(""))
        mXCRichEditorAdapter?.setData(mData)
        mXCRichEditorAdapter?.browse(activity,mSelectImages)
        mXCRichEditorAdapter?.setComponentAdapterListener(object : XCRichEditorAdapter.ComponentAdapterListener{
            override fun delete(position: Int) {
                del(position)
            }

            override fun change(position: Int, editText:EditText?) {
                // The focused item also becomes the insertion anchor for the next batch of media.
                mPositionFocus = position
                mPositionAdd = position
                this@PublishArticleFragment.editText = editText
            }

        })

        mXCRichEditorAdapter?.setmOnEditTextChangListener(object : XCRichEditorAdapter.OnEditTextChangListener{
            override fun change(str: String?) {
                // When the text is empty, the view model recomputes the content state from all
                // items and images; any non-empty text simply posts 1.
                if(TextUtils.isEmpty(str)){
                    mPublishUGCViewModel?.postContentChangListener(mData,mSelectImages)
                }else{
                    mPublishUGCViewModel?.mContentChangListener?.postValue(1)
                }
            }

        })
        requireView().findViewById<TextView>(R.id.tv_top_edidt)?.setOnClick {
            val imm =  context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            editText?.let {
                imm.showSoftInput(it, 0)
                requireView().findViewById<TextView>(R.id.tv_top_edidt)?.visibility= View.GONE
            }

        }

        requireView().findViewById<ImageView>(R.id.input_image).setOnClick {
            // The event tag routes the picker's result back to imageUgcListener, with at most 9
            // items per pick.
            ImageSelectorUtil.getImageWithCount(requireContext(), AlbumModel().setMaxCount(9)
            .setDefine(true).setEvent("EVENT_IMAGE_UGC"))
        }

        RecyclerViewUtil.init(requireContext(),requireView().findViewById(R.id.rv), mXCRichEditorAdapter)

    }

    private fun del(position:Int){
        // Reads the content before the item is removed, because delMedia is keyed by that content.
        mPublishUGCViewModel?.delMedia(mData?.get(position)?.content,mSelectImages)
        mData?.removeAt(position)
        mXCRichEditorAdapter?.notifyItemRemoved(position)
        // merge two neighbouring text items left after the removal
        mData?.let {
            // After the removal, position points at the item that followed the deleted one. From
            // [T"a", P, T"b"], del(1) gives [T"a", T"b"], so item 1 becomes "ab" and del(0) drops
            // the first text. That inner call stops merging because position - 1 is -1.
            if(it.size>position && position-1>-1){
                if(it[position].type  == 0 &&it[position].type == it[position-1].type ){
                    it[position].content =mData?.get(position-1)?.content+mData?.get(position)?.content
                    if(!TextUtils.isEmpty(mData?.get(position-1)?.content)){
                        mXCRichEditorAdapter?.notifyItemChanged(position)
                    }
                    del(position-1)
                }
            }
        }

        mSelectImages?.let {
            // The top hint comes back once no selected media remain.
            if(it.size == 0){
                requireView().findViewById<TextView>(R.id.tv_top_edidt)?.visibility= View.VISIBLE
            }
        }
        mPublishUGCViewModel?.postContentChangListener(mData,mSelectImages)
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PublishArticleViewModel::class.java)
    }

    private fun initInput(){
        // The keyboard state goes to the shared view model as 1 when the keyboard opens and 2 when
        // it closes.
        requireView().findViewById<SoftListenLayout>(R.id.input_layout)?.setListener(object : SoftListenLayout.OnSoftKeyboardListener{
            override fun softKeyboardPop(height: Int) {
                mPublishUGCViewModel?.mOnSoftKeyboardListener?.value = 1
                requireView().findViewById<TextView>(R.id.tv_top_edidt)?.visibility= View.GONE
            }

            override fun softKeyboardClose() {
                mPublishUGCViewModel?.mOnSoftKeyboardListener?.value = 2
                // When the keyboard closes, the hint stays hidden while any media is selected.
                if(mSelectImages!=null && mSelectImages!!.size > 0){
                    requireView().findViewById<TextView>(R.id.tv_top_edidt)?.visibility= View.GONE
                }else{
                    requireView().findViewById<TextView>(R.id.tv_top_edidt)?.visibility= View.VISIBLE
                }
            }

        })
    }

    override fun onDetach() {
        super.onDetach()
        // Matches the registration in onAttach, so the dispatcher stops calling into a detached
        // fragment.
        EventDispatcher.getInstance().removeObserver("EVENT_IMAGE_UGC",imageUgcListener)
    }

    private fun addEditTextIfNeed(position: Int) {
        mPositionAdd = position
        mData?.let {
            // Makes sure a text item follows position: one is inserted when the next item is not
            // text, or appended when position is the last index, and mPositionAdd moves past it.
            // Nothing happens if position is past the end.
            if(it.size>position){
                if(position +1<it.size){
                    if(!mData?.get(position+1)!!.isTxt()){
                        mData?.add(position+1, EditItem(""))
                        mPositionAdd++
                    }
                }else{
                    mData?.add(EditItem(""))
                    mPositionAdd++
                }
            }
        }
    }

    // isEmpty becomes 0 once any item has content; isEdit is false while a media item has no uploaded url
    fun getResult(callback:(Int, Boolean, MutableList<EditItem>?)->Unit){
        // Media items without a URL take one from mPathUrlMap, keyed by their content path. For
        // example, [T"", P] where the map holds P's path gets its URL filled in, which leaves
        // isEdit true and isEmpty 0.
        val size = mData?.size
        var isEdit = true
        var isEmpty = -1
        mData?.let {
            it.forEach {item->
                if(!TextUtils.isEmpty(item.content)){
                    isEmpty = 0
                }
                if(!item.isTxt() && TextUtils.isEmpty(item.url)){
                    if(mPublishUGCViewModel?.mSendMediaRepository?.mPathUrlMap?.containsKey(item.content) == true){
                        item.url =  mPublishUGCViewModel?.mSendMediaRepository?.mPathUrlMap?.get(item.content)
                    }else{
                        isEdit =false
                    }
                }



            }

        }

        // The callback runs synchronously and receives the live mData list, not a copy.
        callback.invoke(isEmpty,isEdit,mData)
    }
}
