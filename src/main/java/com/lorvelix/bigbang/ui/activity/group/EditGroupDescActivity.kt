/*
 * Edits a circle's introduction. The text field starts with the content extra; the left title
 * button leaves without saving, and the right one sends the text as the intro field of the group
 * named by the group_id extra. The save goes through the IM room handler, and on success
 * UpdateGroupDescCallBack broadcasts the new text and closes this screen; no presenter is used.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener

/**
 * 编辑圈介绍
 */
class EditGroupDescActivity:BaseTitleActivity() {

    var mLoadingDialog:LoadingDialog? = null

    override fun getContentLayoutId(): Int {
        return R.layout.layout_big_edit
    }

    override fun bind(type: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }

    /**
     * Adds custom cancel and complete views on either side of the title set up by the base class.
     */
    override fun customTitle(handler: TitleHandler?) {
        super.customTitle(handler)
        setLeftTitleView(getTitleLeft())
        setRightTitleView(getTitleRight())
    }

    private fun getTitleLeft():TextView{
        val left = TextView(this)
        left.setTextColor(resources.getColor(R.color.c_545454))
        left.setText(R.string.txt_cancel)
        left.setOnTouchListener(object :OnClickEffectTouchListener(){
            override fun onTouchClick(v: View?) {
                finish()
            }
        })
        return left

    }

    private fun getTitleRight():TextView{
        val right = TextView(this)
        right.setText(R.string.txt_complete)
        right.setPadding(0,0,resources.getDimensionPixelSize(R.dimen.d_5),0)
        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time.
        right.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.s_15))
        right.setTextColor(resources.getColor(R.color.c_53c6f7))
        right.setOnTouchListener(object :OnClickEffectTouchListener(){
            override fun onTouchClick(v: View?) {
                updateGroupDesc()

            }

        })
        return right
    }

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }


    override fun initViews() {
        findViewById<EditText>(R.id.ed_input).setText(intent.getStringExtra("content"))
        // The cursor is shown on tap and hidden when focus leaves, so it appears only while the
        // user is editing.
        findViewById<EditText>(R.id.ed_input).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.ed_input).isCursorVisible = true
            }

        })
        findViewById<EditText>(R.id.ed_input).setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(!hasFocus){
                    findViewById<EditText>(R.id.ed_input).isCursorVisible = false
                }
            }

        })
    }

    override fun getTitleText(): String {
        return resources.getString(R.string.txt_label_group_desc)
    }

    /**
     * Creates the dialog on the first request and returns the same one afterwards.
     */
    fun getLoadingDialog():LoadingDialog?{
        if(mLoadingDialog == null){
            mLoadingDialog = LoadingDialog(this)
        }
        return mLoadingDialog
    }

    private fun updateGroupDesc(){
        val desc = findViewById<EditText>(R.id.ed_input).text?.toString()
        val imRequestHandler = SimpleIMManager.getInst().roomHandler
        // Sends the field as typed, including empty text. A null presenter is passed because this
        // screen has none, and the callback finishes this activity on success.
        imRequestHandler.updateGroupInfo(intent.getStringExtra("group_id"), "intro", desc, UpdateGroupDescCallBack(desc, null, this))
    }


}
