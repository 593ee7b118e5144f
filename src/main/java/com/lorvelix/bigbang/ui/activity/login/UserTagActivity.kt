/*
 * Post-login profile screen where the user picks an identity (student or worker) and interest
 * tags, then submits nickname, gender, avatar and user type to the server. The AccountInfo comes
 * from the intent extra "mData". The identity toggles write mUserType into it, and userUpdate
 * reads it into request params for LoginPresenter. When bind receives the "user_update" key, the
 * screen opens HomeActivity, posts a login finish event and closes itself. The identity panel
 * tag_ll_identity works as a first stage: back, skip and identity taps show or hide it before
 * anything is submitted.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.RegStepInfo
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.bigbang.ui.view.FlowLayoutAlign
import com.lorvelix.network.core.HttpParamsBuilder
import kotlinx.android.synthetic.main.layout_activity_user_tag.*
import org.jetbrains.anko.startActivity

/**
 * Function:标签功能-登录后的个人资料设置
 */
class UserTagActivity : BaseTitleActivity(), View.OnClickListener {
    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_user_tag
    }

    override fun getTitleText(): String {
        return ""
    }

    override fun getPresenter(): IPresenter<IBaseView<*>> {
        return LoginPresenter(this)
    }

    override fun getView(): View {
        return mRootContainer
    }

    /**
     * Only the "user_update" key is handled; any other key, including null, is ignored.
     */
    override fun bind(key: String?, data: IBaseModel?, listData: MutableList<Any?>?) {
        when (key) {
            "user_update" -> {
                startActivity<HomeActivity>()
                EventDispatcher.getInstance().postEvent("event_login", "finish")
                finish()
            }
        }
    }

    private var mAccountInfo: AccountInfo? = null
    private var mRightView : TextView? = null
    private var mRegSteps : RegStepInfo? = null
    var mUserType: String? = null
    override fun customTitle(handler: TitleHandler?) {
        super.customTitle(handler)
        mRightView = CommonViewUtils.newInstance(this,R.layout.layout_login_right) as TextView?
        mRightView?.text = getString(R.string.txt_skip)
        handler?.setTitleRight(mRightView,null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to a fresh AccountInfo when the extra is missing, so userUpdate always has an
        // object to read fields from.
        mAccountInfo = intent?.getSerializableExtra("mData") as AccountInfo? ?: AccountInfo()
        mRegSteps = intent?.getParcelableExtra<RegStepInfo>("reg_step")
        // The skip view is hidden only when both userType and userTags in the registration steps
        // equal 1. A missing RegStepInfo compares null to 1 and so shows it.
        if(mRegSteps?.userType == 1 && mRegSteps?.userTags == 1){
            mRightView?.visibility = View.GONE
        } else {
            mRightView?.visibility = View.VISIBLE
        }
    }

    override fun initViews() {
        tag_tv_into?.setOnTouchListener(mTouchListener)
        tag_tv_student?.setOnTouchListener(mTouchListener)
        tag_tv_worker?.setOnTouchListener(mTouchListener)
        mTagData = ArrayList()
        // 0..6 is inclusive, so the five labels are added seven times: 35 entries.
        for (i in 0..6){
            mTagData.add("小学生")
            mTagData.add("小说爱好者")
            mTagData.add("美图")
            mTagData.add("日韩电视剧")
            mTagData.add("苹果粉")
        }
        tag_fl_view?.addDataList(mTagData)
        tag_fl_view?.setTagListener(object : FlowLayoutAlign.OnTagChangeListener{
            // The enter button stays enabled only while at least one tag is selected.
            override fun update(tags: MutableList<String>) {
                tag_tv_into?.isEnabled = tags.size > 0
            }
        })
    }

    private val mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            when(v?.id){
                R.id.tag_tv_student ->{
                    // This is a toggle. Tapping student while the type is "0" clears it to "".
                    // From "1" or "", the tap sets "0", and setUserType then deselects the worker
                    // button.
                    mUserType = if("0" == mUserType) "" else "0"
                    setUserType()
                }
                R.id.tag_tv_worker ->{
                    mUserType = if("1" == mUserType) "" else "1"
                    setUserType()
                }
                R.id.tag_tv_into ->{
                    // setUserType has already copied mUserType into the account, so this repeats
                    // that write whenever an identity is selected.
                    if (tag_tv_student.isSelected || tag_tv_worker.isSelected) {
                        mAccountInfo?.userType = mUserType
                    }
                    val selectTags = tag_fl_view.selectTag // 标签
                    selectTags.size
                    userUpdate()
                }
            }
        }
    }

    /**
     * Any value other than "0" or "1", including null or "", deselects both buttons. Every choice
     * also hides the identity panel.
     */
    fun setUserType() {
        when(mUserType){
            "0" ->{
                tag_tv_student?.isSelected = true
                tag_tv_worker?.isSelected = false
            }
            "1" ->{
                tag_tv_student?.isSelected = false
                tag_tv_worker?.isSelected = true
            }
            else ->{
                tag_tv_student?.isSelected = false
                tag_tv_worker?.isSelected = false
            }
        }
        mAccountInfo?.userType = mUserType
        tag_ll_identity?.visibility = View.GONE
    }

    /**
     * Back closes the screen only while the identity panel is showing. Otherwise it brings the
     * panel back instead of leaving.
     */
    override fun onBackPressed() {
        if (tag_ll_identity?.visibility == View.VISIBLE){
            finish()
        } else {
            tag_ll_identity?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.right_tv ->{
                // The first press hides the panel and clears only the button highlights, so
                // mUserType keeps its last value. A press with the panel hidden submits.
                if (tag_ll_identity?.visibility == View.VISIBLE) {
                    tag_ll_identity?.visibility = View.GONE
                    tag_tv_student?.isSelected = false
                    tag_tv_worker?.isSelected = false
                } else {
                    userUpdate()
                }
            }
        }
    }

    /**
     * Null account fields are passed to putParams unchanged. The presenter's response is handled
     * in bind under "user_update".
     */
    fun userUpdate(){
        val params = HttpParamsBuilder()
                .putParams("nickname", mAccountInfo?.nickname)
                .putParams("gender", mAccountInfo?.gender)
                .putParams("avatar", mAccountInfo?.avatar)
                .putParams("user_type", mAccountInfo?.userType)
                .build()
        (mPresenter as LoginPresenter).userUpdate(params)
    }

    /**
     * Assigned in initViews, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTagData: MutableList<String>
}
