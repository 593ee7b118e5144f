/*
 * Shows an editable list of DragBean items in a RecyclerView, with a footer that opens an image
 * picker. Picked images come back through EventDispatcher and are passed to the fragment-scoped
 * view model's sendMedia. A config published on the activity-scoped CreateImageViewModel is
 * written into the item at curPsition. The lifecycle order matters: onCreate reads album_id,
 * onAttach obtains both view models, onViewCreated wires the adapter, footer and observers, and
 * onActivityCreated subscribes to picker events. Whole-list changes toggle the empty-state views.
 */
package com.lorvelix.bigbang.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.imageselector.model.AlbumModel
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.adapter.createimage.DragBean
import com.lorvelix.bigbang.ui.adapter.createimage.DragTouchAdapter
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageFragmentViewModel
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageViewModel
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.interact.InteractPhoto
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.growingio.android.sdk.autoburry.VdsAgent
import com.yanzhenjie.recyclerview.OnItemClickListener

import kotlinx.android.synthetic.main.create_image_fragment.view.*

class CreateImageFragment : Fragment(), EventDispatcher.ObserverListener {
    // Obtained from the host activity in onAttach, so its operationResult can carry results
    // produced outside this fragment; being lateinit, it must not be read before onAttach.
    lateinit var createImageViewModel: CreateImageViewModel
    private var interactPhotoList: List<InteractPhoto>? = null
    fun getInteractPhotoList(): List<InteractPhoto>? {
        return interactPhotoList
    }

    fun setInteractPhotoList(interactPhotoList: List<InteractPhoto>?) {
        this.interactPhotoList = interactPhotoList
    }

    // Read from the "album_id" argument in onCreate and handed to initData in onViewCreated; it
    // stays null when the no-argument newInstance is used.
    private var album_id: String? = null

    fun getAlbum_id(): String? {
        return album_id
    }

    fun setAlbum_id(album_id: String?) {
        this.album_id = album_id
    }

    private var name: String? = null

    fun getName(): String? {
        return name
    }

    fun setName(name: String?) {
        this.name = name
    }

    private var createImageFragmentViewModel: CreateImageFragmentViewModel? = null

    fun getCreateImageFragmentViewModel(): CreateImageFragmentViewModel? {
        return createImageFragmentViewModel
    }

    fun setCreateImageFragmentViewModel(createImageFragmentViewModel: CreateImageFragmentViewModel?) {
        this.createImageFragmentViewModel = createImageFragmentViewModel
    }

    // The same list object is shared with the view model and the adapter in onViewCreated, so
    // changes made through either are seen by this fragment.
    private var mDataList: List<DragBean>? = null

    fun getMDataList(): List<DragBean>? {
        return mDataList
    }

    fun setMDataList(mDataList: List<DragBean>?) {
        this.mDataList = mDataList
    }

    private var dragTouchAdapter: DragTouchAdapter? = null
    // Index of the item that the next operationResult config is written into; it starts at 0 and
    // changes only through setCurPsition.
    private var curPsition = 0
    fun getCurPsition(): Int {
        return curPsition
    }

    fun setCurPsition(curPsition: Int) {
        this.curPsition = curPsition
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.create_image_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment made by the no-argument newInstance has no arguments, so album_id keeps its
        // null default.
        if (arguments != null) {
            album_id = requireArguments().getString("album_id")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        createImageViewModel = ViewModelProviders.of(requireActivity()).get(
            CreateImageViewModel::class.java
        )
        // Scoped to this fragment rather than to the activity, unlike createImageViewModel above.
        createImageFragmentViewModel =
            ViewModelProviders.of(this).get(CreateImageFragmentViewModel::class.java)
    }

    private var tv_create_no: TextView? = null
    private var tv_title_sub: View? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dragTouchAdapter = DragTouchAdapter(context, view.rv)
        if (createImageFragmentViewModel != null) {
            createImageFragmentViewModel!!.initData(album_id)
        }
        // Only whole-set change notifications reach onChanged; item-level ones such as
        // notifyItemChanged go to other observer callbacks, which are not overridden here.
        dragTouchAdapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                setViewByListSize()
            }
        })
        view.rv.layoutManager = LinearLayoutManager(context)
        CreateImageFragmentViewModel.setRecyclerViewAnimator(view.rv, createImageFragmentViewModel)
        view.rv.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view_content: View, position: Int) {
            }
        })
        // The footer is inflated with rv as parent for layout params but not attached (false),
        // then added as a footer view; tv_create_no is kept for setViewByListSize.
        val footer = layoutInflater.inflate(R.layout.footer_create_image, view.rv, false)
        tv_create_no = footer.findViewById(R.id.tv_create_no)
        // The picker allows up to 9 images and is tagged with the event name that
        // onActivityCreated subscribes to, so its result returns through callback.
        footer.findViewById<View>(R.id.tv_add_image).setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View) {
                ImageSelectorUtil.getImageWithCount(
                    requireContext(), AlbumModel().setMaxCount(9).setLoad(true).setEvent(
                        "event_image_update_image"
                    )
                )
            }
        })
        view.rv.addFooterView(footer)
        dragTouchAdapter!!.isFromCreate = true
        view.rv.adapter = dragTouchAdapter
        mDataList = createDataList()
        if (createImageFragmentViewModel != null) {
            // The cast succeeds because createDataList returns an ArrayList.
            createImageFragmentViewModel!!.mDataList = mDataList as MutableList<DragBean>?
        }
        dragTouchAdapter!!.notifyDataSetChanged(mDataList)
        CreateImageFragmentViewModel.setOperationObserve(
            this,
            createImageFragmentViewModel?.operation, dragTouchAdapter!!, this
        )
        CreateImageFragmentViewModel.setOnItemStateChangedListenerAndOnItemMoveListener(
            createImageFragmentViewModel,
            view.rv
        )
        CreateImageFragmentViewModel.setAdater(this, dragTouchAdapter!!, createImageFragmentViewModel)
        //observer callback
        createImageViewModel.operationResult.observe(this,
            Observer { config ->
                if (mDataList != null && mDataList!!.size == 0) {
                    // An empty list has no item at curPsition to update, so the config is dropped
                    // instead of indexing into it.
                    return@Observer
                }
                // For example, with curPsition 0 and a two-item list, item 0 receives both the
                // config type and the config, and only row 0 is redrawn.
                if (mDataList != null) {
                    mDataList!![curPsition]?.interactionType = config.config_type
                }
                if (mDataList != null) {
                    mDataList!![curPsition]?.config = config
                }
                dragTouchAdapter!!.notifyItemChanged(curPsition)
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The event name matches the one given to the picker in the footer; this fragment is
        // passed both as the second argument and as the listener whose callback receives the
        // result.
        EventDispatcher.getInstance()
            .observer("event_image_update_image", this, this)
    }

    // Returns a fresh empty ArrayList, so the list starts empty and the empty-state views apply
    // until data arrives.
    protected fun createDataList(): List<DragBean> {
        return ArrayList()
    }

    // For the picker event, only a list payload is acted on; it is cast unchecked to ImageInfo
    // elements for sendMedia. A single ImageInfo and any other event are ignored.
    override fun callback(event: String?, obj: Any?) {
        when (event) {
            "event_image_update_image" -> if (obj is ImageInfo) {
            } else if (obj is MutableList<*>) {
                if (createImageFragmentViewModel != null) {
                    createImageFragmentViewModel!!.sendMedia(this, obj as MutableList<ImageInfo>)
                }
            }
            else -> {
            }
        }
    }

    // A null or empty list shows view_line and tv_create_no. Otherwise view_line becomes GONE and
    // tv_create_no INVISIBLE, keeping its space. Each change is also reported to VdsAgent.
    // requireView throws if there is no view.
    fun setViewByListSize() {
        if (mDataList == null || mDataList!!.size == 0) {
            val viewLine = requireView().findViewById<View>(R.id.view_line)
            if (viewLine != null) {
                viewLine.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(viewLine, View.VISIBLE)
            }
            if (tv_create_no != null) {
                tv_create_no!!.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(tv_create_no, View.VISIBLE)
            }
        } else {
            val viewLine = requireView().findViewById<View>(R.id.view_line)
            if (viewLine != null) {
                viewLine.visibility = View.GONE
                VdsAgent.onSetViewVisibility(viewLine, View.GONE)
            }
            if (tv_create_no != null) {
                tv_create_no!!.visibility = View.INVISIBLE
                VdsAgent.onSetViewVisibility(tv_create_no, View.INVISIBLE)
            }
        }
    }

    companion object {
        fun newInstance(): CreateImageFragment {
            return CreateImageFragment()
        }

        /**
         * Stores the id under the same key that onCreate reads; a null id is stored and read back
         * as null.
         */
        fun newInstance(album_id: String?): CreateImageFragment {
            val fragment = CreateImageFragment()
            val bundle = Bundle()
            bundle.putString("album_id", album_id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
