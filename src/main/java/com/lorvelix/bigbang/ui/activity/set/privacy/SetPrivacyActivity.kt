/*
 * Shows and edits the user's privacy settings: who may start a private chat, who may comment, and
 * a switch for comment_home. initViews registers the row touch listener and the switch listener,
 * then asks the SetPresenter for settings. Results come back through bind, which passes "set_info"
 * models to setData to fill the labels and the switch. Tapping a row opens PrivacyChooseActivity
 * for a result, and onActivityResult writes the chosen index into mSetModel and the label. Switch
 * changes after the first are sent through the presenter and kept in commentHomeWant, which bind
 * reads to show or hide the comment row.
 */
package com.lorvelix.bigbang.ui.activity.set.privacy

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.extension.isChecked
import com.lorvelix.bigbang.common.extension.isClose
import com.lorvelix.bigbang.common.extension.setOnCheckedChangeListener
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.set.SetModel
import com.lorvelix.bigbang.ui.presenter.SetPresenter
import com.lorvelix.network.core.HttpParamsBuilder
import org.jetbrains.anko.startActivityForResult

class SetPrivacyActivity : BaseTitleActivity() {

    var mSetPresenter: SetPresenter? = null

    /**
     * Creates one SetPresenter bound to this activity on first call and reuses it. initData and
     * the switch listener call mSetPresenter with ?., so they do nothing while it is still null.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>> {
        if (mSetPresenter == null) {
            mSetPresenter = SetPresenter(this)
        }
        return mSetPresenter as IPresenter<IBaseView<*>>
    }

    /**
     * The getter builds the dialog on first read, so the !! in loadingDialog always finds a value.
     */
    private var mLoadingDialog: LoadingDialog? = null
       get() {
           if (field == null) {
               field = LoadingDialog(this)
           }
           return field
       }

    val loadingDialog: LoadingDialog
        get() = mLoadingDialog!!

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    override fun getTitleText(): String {
        return getString(R.string.set_privacy)
    }

    var mSetModel: SetModel?=null
    /**
     * Holds the last comment_home value sent from the switch: -1 or 1. It stays null until a
     * change has been sent.
     */
    private var commentHomeWant:Int?=null

    fun getCommentHomeWant():Int?{
        return commentHomeWant
    }

    fun setCommentHomeWant(commentHomeWant:Int?){
        this.commentHomeWant=commentHomeWant
    }

    /**
     * With no model and type "SET", comment_rl is shown unless commentHomeWant is -1, and a null
     * commentHomeWant leaves it as it is. With a model, only "set_info" updates the screen. Any
     * model that is not a SetModel throws at the cast.
     */
    override fun bind(type: String?, data: IBaseModel?, listData: List<Any>?) {
        if(data ==null){
                when(type){
                "SET" ->{
                    if(commentHomeWant != null){
                        if(commentHomeWant != -1){
                            findViewById<RelativeLayout>(R.id.comment_rl).visibility = View.VISIBLE
                        }else{
                            findViewById<RelativeLayout>(R.id.comment_rl).visibility = View.GONE
                        }
                    }
                }
            }
        }
        if (data != null) {
            data as SetModel
            when (type) {
                "set_info" -> setData(data)
                "error" -> {
                }
            }
        }
    }

    private fun setData(setModel: SetModel) {
        mSetModel = setModel
        // chat_allow and comment_allow are used as indexes into set_privacy_choose. A null
        // user_setting or null value throws at !!, and so does an index outside the array.
        findViewById<TextView>(R.id.set_chat_tv).text = resources.getStringArray(R.array.set_privacy_choose)[setModel.user_setting?.chat_allow!!]
        findViewById<TextView>(R.id.who_comment_tv).text = resources.getStringArray(R.array.set_privacy_choose)[setModel.user_setting?.comment_allow!!]

        // A comment_home of -1 checks the switch and hides comment_rl. Any other value, null
        // included, shows the row and clears the switch.
        if(setModel.user_setting?.comment_home == -1 ){
            findViewById<TextView>(R.id.comment_home_sw).isChecked()
            findViewById<RelativeLayout>(R.id.comment_rl).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.comment_rl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.comment_home_sw).isClose()
        }
        // From here on the listener sends every switch change, because it only skips a change
        // while isFirstLoad is true.
        isFirstLoad = false
    }

    override fun initViews() {
        initListener()
        initData()
    }

    var isFirstLoad = true
    private fun initListener() {
        findViewById<RelativeLayout>(R.id.private_chat_rl)?.setOnTouchListener(mTouchListener)
        findViewById<RelativeLayout>(R.id.comment_rl)?.setOnTouchListener(mTouchListener)

        findViewById<TextView>(R.id.comment_home_sw)?.setOnCheckedChangeListener{ isOpen ->
            // comment_home is -1 when the switch is on, 1 when it is off
            val commentHome=if(isOpen) -1 else 1
            // The first change callback is skipped and not sent to the server
            if (isFirstLoad) {
                isFirstLoad = false
            } else {
                setCommentHomeWant(commentHome)
                val params = HttpParamsBuilder().putParams("comment_home", commentHome).build()
                mSetPresenter?.setting(params, "comment_home")
            }
        }
    }

    private fun initData() {
        mSetPresenter?.getSetInfo()
    }

    var mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.private_chat_rl -> {
                    // Request code 0 and type 0 mark the private chat choice, and the current
                    // chat_allow goes along as mData. The comment row below uses 1 for both.
                    startActivityForResult<PrivacyChooseActivity>(0,
                            Pair("title", getString(R.string.set_privacy_who_private_chat)),
                            Pair("type", 0),
                            Pair("mData", mSetModel?.user_setting?.chat_allow))
                }

                R.id.comment_rl -> {
                        startActivityForResult<PrivacyChooseActivity>(1,
                            Pair("title", getString(R.string.set_privacy_title_who_commment)),
                            Pair("type", 1),
                            Pair("mData", mSetModel?.user_setting?.comment_allow))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // A result without the extra gives 0. A null Intent leaves mData null, and the !! below
        // then throws for request 0 or 1. For example, mData 2 on request 1 sets comment_allow to
        // 2 and shows the third entry of set_privacy_choose.
        var mData = data?.getIntExtra("mData", 0)
        when (requestCode) {
            0 -> {
                mSetModel?.user_setting?.chat_allow = mData!!
                findViewById<TextView>(R.id.set_chat_tv).text = resources.getStringArray(R.array.set_privacy_choose)[mData!!]
            }
            1 -> {
                mSetModel?.user_setting?.comment_allow = mData!!
                findViewById<TextView>(R.id.who_comment_tv).text = resources.getStringArray(R.array.set_privacy_choose)[mData!!]
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_set_privacy
    }
}
