/*
 * Hosts CreateImageFragment to collect images, passing it the album id from the "mData" extra,
 * which is kept in the top-level album_id. Tapping the create button opens the image selector for
 * up to nine images, and a view-model operation of type 1 opens a bottom sheet. The title's
 * next-step button checks that the fragment's list is non-empty and accepted as uploaded before it
 * starts CreateImageNameActivity. Any RESULT_OK coming back is passed on to this activity's caller
 * as it finishes.
 */
package com.lorvelix.bigbang.ui.activity.whiteboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.imageselector.model.AlbumModel
import com.lorvelix.bigbang.ui.addinteraction.CreateImagePresenter
import com.lorvelix.bigbang.ui.addinteraction.ImageBoardBusinessLogic
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageViewModel
import com.lorvelix.bigbang.ui.fragment.BottomSheetFragment
import com.lorvelix.bigbang.ui.fragment.CreateImageFragment
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.lorvelix.bigbang.utils.ToastUtils

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult

class CreateImageActivity : BaseTitleActivity(), View.OnClickListener {
    var mCreateImagePresenter: CreateImagePresenter? = null
    /**
     * Creates the presenter on the first call and returns that same instance afterwards; the cast
     * to the generic interface is unchecked.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>> {
        if (mCreateImagePresenter == null) {
            mCreateImagePresenter = CreateImagePresenter(this)
        }
        return mCreateImagePresenter!! as IPresenter<IBaseView<*>>
    }

    override fun bind(type: String?, fromData: IBaseModel?, toData: MutableList<Any>?) {}

    override fun getContentLayoutId(): Int {
        return R.layout.activity_create_image
    }

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    override fun getTitleText(): String {
        return getString(R.string.title_activity_create_image)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_create_img)?.let {
            it.setOnClickListener(this)
        }
    }

    var createImageFragment: CreateImageFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This writes the file-level album_id, so a later instance of this activity overwrites the
        // value read here, and the next-step button sends whatever value is current.
        album_id = intent?.getStringExtra("mData")
        createImageFragment = CreateImageFragment.newInstance(album_id)
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fl_root, createImageFragment!!)
                .commit()
        // The view model is scoped to this activity; operations whose type is not 1 are ignored.
        createImageViewModel = ViewModelProviders.of(this).get(CreateImageViewModel::class.java!!)
        createImageViewModel?.operation?.observe(this, Observer {
            when (it.type) {
                1 -> {
                    showBottomSheetDialog()
                }
            }
        })
    }

    var mTvRight: TextView? = null
    override fun customTitle(titleHandler: TitleHandler?) {
        super.customTitle(titleHandler)
        //右键
        mTvRight = CommonViewUtils.newInstance(this, R.layout.layout_create_img_next_step_right) as TextView
        mTvRight?.let {
            it.text = getString(R.string.txt_next_step)
        }
        // The right button is 30 dp tall and as wide as its text.
        titleHandler?.setTitleRight(mTvRight, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dip(30)))
        mTvRight?.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
                // A null list and an empty list both show the same cannot-continue toast. A
                // non-empty list goes on only when ImageBoardBusinessLogic.isUpLoadAll accepts it;
                // otherwise a different toast is shown.
                if (createImageFragment?.getMDataList() != null) {
                    if (createImageFragment?.getMDataList()?.size == 0) {
                        ToastUtils.show(R.string.create_image_image_next_step_no_able)
                    } else {
                        if (ImageBoardBusinessLogic.isUpLoadAll(createImageFragment?.getMDataList()!!)) {
                            // Request code 10 is not checked in onActivityResult. The image list,
                            // album id and fragment name go as the extras "mData", "album_id" and
                            // "name".
                            this@CreateImageActivity.startActivityForResult<CreateImageNameActivity>(10,
                                    "mData" to createImageFragment?.getMDataList(), "album_id" to album_id, "name" to createImageFragment?.getName())
                        } else {
                            ToastUtils.show(R.string.create_image_close_info_when_no_update_all)
                        }
                    }

                } else {
                    ToastUtils.show(R.string.create_image_image_next_step_no_able)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_create_img -> {
                // Asks for at most nine images, tagging the request with the
                // "event_image_update_image" event name.
                ImageSelectorUtil.getImageWithCount(this@CreateImageActivity,
                        AlbumModel()
                                .setMaxCount(9)
                                .setLoad(true)
                                .setEvent("event_image_update_image"))
            }
        }
    }

    private fun showBottomSheetDialog() {
        BottomSheetFragment.newInstance(false).apply {
            show(supportFragmentManager, BottomSheetFragment::class.java.simpleName)
        }
    }

    private var createImageViewModel: CreateImageViewModel? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result finishes this screen and reports OK to its caller, whatever the request
        // code; other results leave it open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
