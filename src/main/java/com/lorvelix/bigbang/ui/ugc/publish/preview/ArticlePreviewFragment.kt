/*
 * Shows a read-only preview of an article being written. newInstance(ugcBean) stores the bean in
 * the arguments under "UGCBean", and onCreate reads it back. onViewCreated then copies the bean's
 * edit items into a new list. That list feeds a rich-editor adapter with editing off, which is
 * attached to the RecyclerView with id rv. onCreate runs before onViewCreated, so the bean is in
 * place when the list is built; the no-argument newInstance leaves it null, which gives an empty
 * preview.
 */
package com.lorvelix.bigbang.ui.ugc.publish.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.view.xrichedito.EditItem
import com.lorvelix.bigbang.common.view.xrichedito.XCRichEditorAdapter
import com.lorvelix.bigbang.ui.ugc.browse.adapter.MixAdapter
import com.lorvelix.bigbang.ui.ugc.publish.bean.UGCBean
import com.lorvelix.bigbang.utils.RecyclerViewUtil

class ArticlePreviewFragment : Fragment() {

    companion object {
        fun newInstance(): ArticlePreviewFragment {
            return ArticlePreviewFragment()
        }
        /**
         * A null bean is still stored, so onCreate reads back null.
         */
        fun newInstance(ugcBean: UGCBean?): ArticlePreviewFragment {
            var articlePreviewFragment = ArticlePreviewFragment()
            var bundle = Bundle()
            bundle.putSerializable("UGCBean", ugcBean)
            articlePreviewFragment.arguments = bundle
            return articlePreviewFragment
        }
    }

    private lateinit var viewModel: ArticlePreviewViewModel
    var mData: MutableList<EditItem>? = null

    var mUGCBean: UGCBean? = null
    var mXCRichEditorAdapter: XCRichEditorAdapter? = null
    var mMixAdapter: MixAdapter? =  null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.article_preview_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment.
        viewModel = ViewModelProviders.of(this).get(ArticlePreviewViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mXCRichEditorAdapter = XCRichEditorAdapter(requireContext())
        mMixAdapter = MixAdapter(requireContext())

        // Switches the adapter out of edit mode so items are shown for viewing only.
        mXCRichEditorAdapter?.isEdit = false
        // A new list is filled with the bean's items, so the adapter never holds the bean's own
        // list; a null bean or a null item list leaves it empty.
        mData = ArrayList()
        mUGCBean?.editItemList?.let {
            mData?.addAll(it)
        }
        mXCRichEditorAdapter?.setData(mData)
        RecyclerViewUtil.init(requireContext(), requireView().findViewById(R.id.rv), mXCRichEditorAdapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built with the no-argument newInstance, which
        // leaves mUGCBean null.
        if (arguments != null) {
            mUGCBean = arguments!!.getSerializable("UGCBean") as UGCBean?
        }
    }

}
