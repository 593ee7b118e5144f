/*
 * Lets the user rename a group. The input is prefilled from the "name" extra, and trimmed text
 * longer than 16 characters is cut back as the user types. The complete button first sends the
 * trimmed name to a censor check. Only if that check passes does it ask the IM room handler to
 * update the group. A rejection or a failed check shows a toast and clears the field; a successful
 * update posts "event_group_name_update" with the name and closes the screen. Cancel just
 * finishes.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.text.Editable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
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
import com.lorvelix.bigbang.ui.listener.ITextWatcher
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.CensorModel
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.model.BaseNetModel
import com.lorvelix.utils.SystemTool

class EditGroupNameActivity : BaseTitleActivity() {

    /**
     * Each getter builds a new TextView, so the title views are created fresh each time this runs.
     */
    override fun customTitle(handler: TitleHandler?) {
        super.customTitle(handler)
        setLeftTitleView(titleLeft)
        setRightTitleView(titleRight)
    }

    /**
     * There is no presenter and bind does nothing; results come back through the request callbacks
     * in updateGroupName and realUpdateName.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }

    override fun bind(action: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }

    override fun initViews() {
        val name=intent.getStringExtra("name")
        findViewById<EditText>(R.id.ed_input).setHint(R.string.txt_group_name_input_tip)
        findViewById<EditText>(R.id.ed_input).setText(name)
        // Puts the cursor after the prefilled text.
        findViewById<EditText>(R.id.ed_input).setSelection(name.length)
        findViewById<EditText>(R.id.ed_input)?.postDelayed({
            SystemTool.showKeyboard(findViewById<EditText>(R.id.ed_input))
        },200)

        findViewById<EditText>(R.id.ed_input).addTextChangedListener(object : ITextWatcher() {

            // Whitespace-only text hides the delete icon but is left in the field. Text whose
            // trimmed length is over 16 is replaced by its first 16 trimmed characters. For
            // example, "  abcdefghijklmnopq" becomes "abcdefghijklmnop". That setText runs this
            // watcher again, and the second pass stops because the length is now 16.
            override fun afterTextChanged(s: Editable?) {
                val nameStr = s.toString()
                val trimStr = nameStr.trim()
                if (trimStr.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_delete)?.visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_delete)?.visibility = View.VISIBLE
                    if (trimStr.length > 16) {
                        findViewById<EditText>(R.id.ed_input)?.setText(trimStr.substring(0, 16))
                        findViewById<EditText>(R.id.ed_input)?.setSelection(16)
                    }
                }
            }
        })

        // Clearing the field also runs the watcher, which hides this icon.
        findViewById<ImageView>(R.id.iv_delete).setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
                findViewById<EditText>(R.id.ed_input).setText("")
            }
        })
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_common_edit
    }

    override fun getTitleText(): String {
        return resources.getString(R.string.txt_label_group_name)
    }

    /**
     * Cancel closes the screen without any request.
     */
    private val titleLeft: TextView
        get() {
            val leftTv = TextView(this)
            leftTv.setTextColor(resources.getColor(R.color.c_545454))
            leftTv.setText(R.string.txt_cancel)
            leftTv.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(v: View?) {
                    finish()
                }

            })
            return leftTv
        }

    /**
     * Complete starts the censor check and update flow.
     */
    private val titleRight: TextView
        get() {
            val rightTv = TextView(this)
            rightTv.setText(R.string.txt_complete)
            rightTv.setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.d_5), 0)
            // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it being scaled again.
            rightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.s_15))
            rightTv.setTextColor(resources.getColor(R.color.c_53c6f7))
            rightTv.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(v: View?) {
                    updateGroupName()
                }
            })
            return rightTv
        }

    /**
     * An empty trimmed name clears any whitespace, shows a tip and sends no request.
     */
    private fun updateGroupName() {
        val groupName = findViewById<EditText>(R.id.ed_input).text.toString().trim()
        if (TextUtils.isEmpty(groupName)) {
            findViewById<EditText>(R.id.ed_input).setText("")
            ToastUtils.show(R.string.tip_set_group_name)
            return
        }
        val builder = HttpParamsBuilder()
        builder.putParams("content", groupName)
        // The check sends the name as the "content" parameter and parses the response as a
        // CensorModel.
        HttpRequestManager.sInst.doGet("https://audit.example/api/censor/check",
                builder.build(), object : CommonDisposeCallBack<CensorModel>(null) {
            override fun onSuccess(data: BaseNetModel<CensorModel?>?) {
                // Only censor == 1 blocks the name. A null response, null data or any other censor
                // value goes on to the update.
                if (data != null && data.data != null && data.data!!.censor == 1) {
                    handleCheckFailed(data.message)
                } else {
                    realUpdateName(groupName)
                }
            }

            // A failed check is handled like a rejection, so the name is never updated unless the
            // check succeeds.
            override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
                super.onFailed(errCode, resp)
                handleCheckFailed(resp?.message)
            }
        }, TypeTokenWrapper.getNetModelType(CensorModel::class.java))
    }

    /**
     * Only success is handled here, so if the update fails the screen stays open with the text
     * still in the field.
     */
    private fun realUpdateName(groupName: String) {
        SimpleIMManager.getInst().roomHandler.updateGroupInfo(intent.getStringExtra("group_id"), "name",
                groupName, object : CommonDisposeCallBack<Any>(null) {
            override fun onSuccess(data: BaseNetModel<Any?>?) {
                // Listeners receive the trimmed name that was sent to the server.
                EventDispatcher.getInstance().postEvent("event_group_name_update", groupName)
                finish()
            }
        })
    }

    /**
     * Uses the server message if there is one, otherwise a built-in tip. In both cases the input
     * is then cleared.
     */
    private fun handleCheckFailed(msg: String?) {
        var toastMsg = msg
        if (TextUtils.isEmpty(toastMsg)) {
            toastMsg = resources.getString(R.string.tip_invalid_group_name)
        }
        ToastUtils.show(toastMsg)
        resetName()
    }

    private fun resetName() {
        findViewById<EditText>(R.id.ed_input).setText("")
    }
}
