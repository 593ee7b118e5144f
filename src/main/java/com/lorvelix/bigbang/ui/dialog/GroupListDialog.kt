/*
 * Shows a bottom-sheet dialog that lists group albums for one album title. The constructor stores
 * its arguments and builds everything in initDialog, but only when the activity is non-null.
 * Otherwise mDialog stays null, so show and hide do nothing. initDialog inflates the shared
 * controller layout and styles its title with the hot model's name. It wraps the view in a
 * CommonFragmentDialog and places the view returned by a GroupAlbumController's getRv into the
 * container. That controller observes the activity lifecycle and holds the dialog.
 */
package com.lorvelix.bigbang.ui.dialog

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.setOnClick
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.controller.group.GroupAlbumController
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.view.CustomTitleView
import com.lorvelix.common.dialog.CommonFragmentDialog

import java.util.ArrayList

import org.jetbrains.anko.dip

class GroupListDialog(activity: FragmentActivity?, hotModel: AlbumTitleTypeModel?, groups:List<GroupInfoModel>) {
    /**
     * This stays uninitialised when the activity is null. Every later read goes through a mDialog
     * safe call, which skips it in that case.
     */
    private lateinit var mActivity: FragmentActivity
    private var mHotModel: AlbumTitleTypeModel? = null
    private var mGroupInfoModels : List<GroupInfoModel> = ArrayList()
    private var mDialog: CommonFragmentDialog? = null
    private var mView: View? = null

    init {
        if (activity != null) {
            mActivity = activity
            mHotModel = hotModel
            mGroupInfoModels = groups
            initDialog()
        }
    }

    private fun initDialog() {
        mView = CommonViewUtils.newInstance(mActivity, R.layout.layout_dialog_controller)
        mView?.findViewById<CustomTitleView>(R.id.dialog_custom_title)?.setLeftIconVisible(false)
        mView?.findViewById<CustomTitleView>(R.id.dialog_custom_title)?.setTitle(String.format(mActivity.getString(R.string.txt_group_album), mHotModel?.name))
        mView?.findViewById<CustomTitleView>(R.id.dialog_custom_title)?.centerText()?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        mView?.findViewById<CustomTitleView>(R.id.dialog_custom_title)?.centerText()?.setTextColor(ContextCompat.getColor(mActivity, R.color.c_9c9caa))
        // The height is a fixed 405dp, converted to pixels by Anko's dip. The width matches the
        // parent.
        mDialog = CommonFragmentDialog.Builder()
                .setContentView(mView)
                .setContentLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActivity.dip(405)))
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()

        // The lambda's dialog parameter is the inflated content view, not the dialog. mDialog must
        // already be built here because it is handed to the controller below.
        mView?.let { dialog ->
            val controller = GroupAlbumController(mActivity,"group_type_album",mGroupInfoModels.toMutableList())
            dialog.findViewById<FrameLayout>(R.id.dialog_ll_container)?.addView(controller.getRv())
            mActivity.lifecycle.addObserver(controller)
            controller.setDialog(mDialog)
            // The title's left text closes the dialog through hide.
            dialog.findViewById<CustomTitleView>(R.id.dialog_custom_title)?.leftText()?.setOnClick {
                hide()
            }
        }
    }

    fun show() {
        mDialog?.setShowAtBottom()?.showMatchWidth(mActivity)
    }

    fun hide() {
        mDialog?.let {
            // This dismisses only while the fragment is added. Calling hide before show, or
            // calling it twice, does nothing.
            if (it.isAdded) {
                it.dismiss()
            }
        }
    }
}
