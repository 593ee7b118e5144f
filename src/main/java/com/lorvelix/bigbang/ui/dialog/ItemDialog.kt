/*
 * Shows a bottom picker dialog with one wheel that lists the content text of each
 * CommonDialogInfo. The entry whose id matches selectId is preselected. Pressing complete passes
 * the chosen CommonDialogInfo to the listener and then dismisses the dialog, while cancel only
 * dismisses. The touch listener is created in init before the context check. The lateinit view and
 * data fields are set only when the context is non-null, and in that case mDialog stays null, so
 * show does nothing.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.view.View
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.common.dialog.CommonFragmentDialog
import kotlinx.android.synthetic.main.layout_dialog_picker.view.*

import java.util.ArrayList

class ItemDialog(context: Context?, title: String, data: List<CommonDialogInfo>, listener: DialogItemListener?,selectId:String? = null) {

    private var mDialog: CommonFragmentDialog? = null
    private lateinit var mView: View
    private lateinit var mContext: Context
    private lateinit var mTitle: String
    private lateinit var mData: List<CommonDialogInfo>
    private var mSelectId : String? = null
    private var mListener: DialogItemListener? = null
    /**
     * This is always initialised, even when the context is null. The buttons use it through
     * setOnTouchListener rather than click listeners.
     */
    lateinit var mTouchListener: OnClickEffectTouchListener
    init {
        mTouchListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                when (view?.id) {
                    R.id.picker_tv_cancel -> {
                        mDialog?.dismiss()
                    }
                    R.id.picker_tv_complete -> {
                        // A selected value of -1 means nothing is picked, so the listener is
                        // skipped. Otherwise the wheel index maps straight into mData because the
                        // wheel's strings were built from mData in the same order.
                        if (mView.picker_wheel_2.selected != -1) {
                            mListener?.onDialogItemBack(mData[mView.picker_wheel_2.selected])
                        }
                        mDialog?.dismiss()
                    }
                }
            }
        }
        if (context != null) {
            mContext = context
            mTitle = title
            mData = data
            mSelectId = selectId
            mListener = listener
            initDialog()
        }
    }

    private fun initDialog() {
        mView = CommonViewUtils.newInstance(mContext, R.layout.layout_dialog_picker)
        mView.picker_tv_title?.text = mTitle
        mView.picker_wheel_1?.visibility = View.GONE
        mView.picker_wheel_3?.visibility = View.GONE
        var mDataList = ArrayList<String>()
        // If no id matches, or selectId is null, index stays 0. Example: ids [a, b, c] with
        // selectId "b" gives index 1. With duplicate ids, the last match wins because each match
        // overwrites index.
        var index = 0
        mData.forEachIndexed { _index, commonDialogInfo ->
            if (commonDialogInfo.id == mSelectId) {
                index = _index
            }
            mDataList.add(commonDialogInfo.content)
        }
        mView.picker_wheel_2?.data = mDataList
        mView.picker_wheel_2?.default = index
        // The dialog can be cancelled, so back or an outside tap can close it without calling the
        // listener.
        mDialog = CommonFragmentDialog.Builder()
                .setContentView(mView)
                .setCancelable(true)
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()
        mView.picker_wheel_2?.setOnSelectListener(ItemDialogSelectListener)
        mView.picker_tv_cancel?.setOnTouchListener(mTouchListener)
        mView.picker_tv_complete?.setOnTouchListener(mTouchListener)
    }

    fun show() {
         // When the context is null, mDialog is null, and the safe-call chain stops before
         // mContext is read.
         mDialog?.setShowAtBottom()?.showMatchWidth(mContext)
    }

    interface DialogItemListener {
        fun onDialogItemBack(item: CommonDialogInfo)
    }
}
