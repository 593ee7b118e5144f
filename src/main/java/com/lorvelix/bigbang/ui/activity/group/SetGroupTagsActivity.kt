/*
 * Lets the user append one tag to a group's existing tag string and save it. initViews reads the
 * current tags from the "tags" extra and wires the shared edit layout, including a clear icon.
 * customTitle places a cancel button and a complete button in the title bar. Complete runs
 * addGroupTags, which joins old and new tags and sends them through SimpleIMManager's room handler
 * for the "group_id" extra. On success it updates the cached group info, posts
 * "event_group_tag_add" and closes. No presenter is used.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.network.model.BaseNetModel
import kotlinx.android.synthetic.main.layout_common_edit.*

class SetGroupTagsActivity : BaseTitleActivity() {

    // Raw comma-separated tag string from the "tags" extra; when it is null the new tag is sent on
    // its own, with no leading comma.
    private var mOldTags: String? = null

    override fun initViews() {
        mOldTags = intent.getStringExtra("tags")
        ed_input.setHint(R.string.txt_label_set_tag)
        ed_input.setText("")
        // The cursor appears only after the field is tapped and is hidden again when focus leaves.
        ed_input.setOnClickListener {
            ed_input.isCursorVisible = true
        }
        ed_input.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                ed_input.isCursorVisible = false
            }
        }
        ed_input.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the field holds text.
                if (TextUtils.isEmpty(s.toString())) {
                    iv_delete.visibility = View.GONE
                }else{
                    iv_delete.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The watcher is added after the field is cleared and fires only on later edits, so the
        // icon's starting state is set here.
        iv_delete.visibility = View.GONE
        iv_delete.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                resetInput()
            }
        })
    }

    override fun customTitle(handler: TitleHandler?) {
        super.customTitle(handler)
        setLeftTitleView(getTitleLeft())
        setRightTitleView(getTitleRight())
    }

    // Cancel closes the screen without saving anything.
    private fun getTitleLeft(): TextView {
        val txt = TextView(this)
        txt.setTextColor(resources.getColor(R.color.c_545454))
        txt.setText(R.string.txt_cancel)
        txt.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
                finish()
            }
        })
        return txt
    }

    private fun getTitleRight(): TextView {
        val txt = TextView(this)
        txt.setText(R.string.txt_complete)
        txt.setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.d_5), 0)
        // getDimension already returns pixels, so the size is applied in px units to avoid scaling
        // it twice.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.s_15))
        txt.setTextColor(resources.getColor(R.color.c_53c6f7))
        txt.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
                addGroupTags()
            }

        })
        return txt
    }

    var mLoadingDialog: LoadingDialog? = null

    // Creates the dialog on first call and returns the same instance afterwards.
    fun getLoadingDialog(): LoadingDialog? {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        return mLoadingDialog
    }

    // Empty input returns with no request. Example: old tags "a,b" and input "c" send "a,b,c".
    private fun addGroupTags() {
        var newTagsStr: String = ""
        val newTag = ed_input.text.toString()
        if (TextUtils.isEmpty(newTag)) {
            return
        }
        // Existing tags are kept and the new one is appended, comma separated
        val sb: StringBuilder = StringBuilder()
        if (null != mOldTags) {
            sb.append(mOldTags)
            sb.append(",")
        }
        sb.append(newTag)
        newTagsStr = sb.toString()
        // Only onSuccess is overridden, so on failure the screen stays open with the input kept.
        SimpleIMManager.getInst().roomHandler.updateGroupInfo(intent.getStringExtra("group_id"), "tags", newTagsStr, object : CommonDisposeCallBack<Any>(null) {
            override fun onSuccess(t: BaseNetModel<Any>?) {
                // Updates the in-memory group info so other screens see the new tags; this is
                // skipped if no group info is cached.
                SimpleIMManager.getInst().roomHandler.groupInfo?.tags = newTagsStr
                // Listeners get only the newly added tag, not the joined string.
                EventDispatcher.getInstance().postEvent("event_group_tag_add", newTag)
                finish()
            }
        })
    }

    private fun resetInput() {
        ed_input.setText("")
    }

    override fun getTitleText(): String {
        return resources.getString(R.string.txt_label_set_tag)
    }

    override fun getContentLayoutId() = R.layout.layout_common_edit


    // There is no presenter; the update goes directly through SimpleIMManager.
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }

    override fun bind(event: String?, data: IBaseModel?, listData: List<Any>?) {

    }
}
