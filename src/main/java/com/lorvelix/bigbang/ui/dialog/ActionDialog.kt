/*
 * Wraps a list of CommonDialogInfo entries in a fragment dialog with an optional title and a
 * cancel row, and reports the tapped entry through DialogActionListener. Everything is built in
 * the constructor, and only when a context and a non-empty list are both given. Otherwise the
 * dialog stays null and the show and hide methods do nothing. Tapping an entry dismisses the
 * dialog before the listener is called.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.adapter.CommonDialogAdapter
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.common.dialog.CommonFragmentDialog

class ActionDialog {

    private lateinit var mContext: Context
    private lateinit var mData: MutableList<CommonDialogInfo>
    private var mSelect: String? = null
    private var mDialog: CommonFragmentDialog? = null
    private lateinit var mView: View
    private lateinit var mAdapter: CommonDialogAdapter
    private var mListener: DialogActionListener? = null
    private var mTitle: String? = null

    constructor(context: Context?, data: MutableList<CommonDialogInfo>?, listener: DialogActionListener?, select: String? = null, title: String? = null) {
        if(context != null) {
            mContext = context
            mListener = listener
            mSelect = select
            mTitle = title
            data?.let {
                mData = it
                if (it.size > 0) {
                    initDialog()
                }
            }
        }
    }

    private fun initDialog() {
        mView = CommonViewUtils.newInstance(mContext, R.layout.layout_dialog_common)
        mData?.let {
            mAdapter = CommonDialogAdapter(mContext, it)
            RecyclerViewUtil.init(mContext, mView.findViewById(R.id.dialog_common_recycler), mAdapter)
            // A preselected value is passed to the adapter only when the caller supplied one.
            mSelect?.let {
                mAdapter.setSelect(it)
            }
        }
        mDialog = CommonFragmentDialog.Builder()
                .setContentView(mView)
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()
        // Dismissing comes first, so the listener gets the adapter's position and item after the
        // dialog has been told to close.
        mAdapter.setListener(object:ItemClickViewListener{
            override fun onItemClick(position: Int, t: Any?) {
                super.onItemClick(position, t)
                mDialog?.dismiss()
                mListener?.onDialogActionBack(position, t)
            }
        })
        val cancelText = mContext.getString(R.string.txt_cancel)
        // Takes the first two characters of the cancel string and puts a space between them, so
        // the resource must have at least two characters.
        val cancelTv = cancelText[0].toString() + " " + cancelText[1].toString()
        mTitle?.let {
            // An empty title counts as none. Only a non-empty title makes the title view and its
            // divider line visible.
            val title = if(TextUtils.isEmpty(it)) null else it
            title?.let {
                mView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.tv_title).text = title
                mView.findViewById<TextView>(R.id.view_title_line).visibility = View.VISIBLE
            }
        }
        mView.findViewById<TextView>(R.id.dialog_common_tv_cancel)?.text = cancelTv
        mView.findViewById<TextView>(R.id.dialog_common_tv_cancel)?.setOnClickListener {
            mDialog?.dismiss()
        }
    }

    /**
     * The three show variants differ only in placement, bottom or top, and in the transparent
     * setting used by showTransparent. All of them go through showMatchWidth.
     */
    fun show() {
        mDialog?.setShowAtBottom()?.showMatchWidth(mContext)
    }

    fun showAtTop() {
        mDialog?.setShowAtTop()?.showMatchWidth(mContext)
    }

    fun showTransparent() {
        mDialog?.setTransparent()?.setShowAtBottom()?.showMatchWidth(mContext)
    }

    interface DialogActionListener {
        fun onDialogActionBack(position: Int, t: Any?)
    }

    /**
     * Dismisses only while the dialog fragment is added, so calling hide before show does nothing.
     */
    fun hide() {
        mDialog?.let {
            if(it.isAdded) {
                it.dismiss()
            }
        }
    }
}
