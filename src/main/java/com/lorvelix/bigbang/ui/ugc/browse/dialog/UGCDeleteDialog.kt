/*
 * Shows a bottom-anchored, full-width dialog that lists related items to choose for deletion. The
 * constructor builds everything, and show() displays it. Tapping the delete row hands the
 * adapter's current selection to the callback and closes the dialog.
 */
package com.lorvelix.bigbang.ui.ugc.browse.dialog

import android.content.Context
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.ugc.browse.adapter.DeleteAdapter
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClick
import com.lorvelix.bigbang.ui.ugc.browse.model.RelatedItem
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.common.dialog.CommonFragmentDialog

class UGCDeleteDialog{
    private lateinit var mContext:Context
    internal var mDialog: CommonFragmentDialog? = null
    internal lateinit var mListener:(Any)->Unit
    private lateinit var mData:List<RelatedItem>
    private var fromGroupId:Int = 0

    /**
     * With a null context nothing is set up, so mDialog stays null and show() short-circuits at
     * the safe call without reading the uninitialized lateinit fields.
     */
    constructor(context: Context?, fromGroupId:Int,data:List<RelatedItem>, listener: (Any) -> Unit) {
        if (context != null) {
            this.mContext = context
            this.mListener = listener
            this.fromGroupId = fromGroupId
            this.mData = data
            initDialog()
        }
    }

    private fun initDialog(){
        val view = CommonViewUtils.newInstance(mContext, R.layout.ugc_dialog_delete)
        val adapter = DeleteAdapter()
        adapter.bindData(mData,fromGroupId)
        RecyclerViewUtil.init(mContext, view.findViewById<RecyclerView>(R.id.rv_from_story), adapter)
        mDialog = CommonFragmentDialog.Builder().setContentView(view).setDialogBgResId(R.drawable.shape_transparent_bg).build()

        val relativeLayout = view.findViewById<RelativeLayout>(R.id.rl_delete)
        // The safe call skips wiring if the layout has no rl_delete view. Otherwise the listener
        // gets whatever getSelectString returns before the dialog is dismissed.
        relativeLayout?.qdClick{
            mListener(adapter.getSelectString())
            mDialog?.dismiss()
        }
    }

    fun show(){
        mDialog?.setShowAtBottom()?.showMatchWidth(mContext)
    }
}
