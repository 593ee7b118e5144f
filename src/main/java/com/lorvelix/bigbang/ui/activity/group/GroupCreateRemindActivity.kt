/*
 * Shows a tip screen before group creation. Four TextViews each show a string whose first
 * character is replaced by a blue indicator image. A create button sets the IM room handler's mode
 * to 0 and opens GroupCoverActivity. It passes the "groupInfo" extra on as "group", then finishes
 * this screen with rightExit. The presenter is created lazily and reused. performCreateGroup
 * forwards the name, type, avatar and locale extras to it.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.extension.rightExit
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.LocaleInfoModel
import com.lorvelix.bigbang.ui.presenter.GroupCreateRemindPresenter

import org.jetbrains.anko.startActivity

class GroupCreateRemindActivity : BaseTitleActivity() {
    private var mRemindPresenter: GroupCreateRemindPresenter?=null

    /**
     * Returning false turns off the base class's default title.
     */
    override fun useDefaultTitle(): Boolean {
        return false
    }
    /**
     * Created once and reused on later calls. The cast to the generic presenter type is unchecked.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if(null==mRemindPresenter){
            mRemindPresenter= GroupCreateRemindPresenter(this)
        }
        return  mRemindPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun bind(action: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }

    /**
     * Returns mRootContainer, which comes from the base activity.
     */
    override fun getView(): View {
        return mRootContainer
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_tip_create_group
    }

    /**
     * All four sections use the same indicator drawable. Only the string resource changes.
     */
    override fun initViews() {
        findViewById<TextView>(R.id.tv_tips_section_one).run{
            val tip=resources.getString(R.string.tip_create_group_section_one)
            setContent(this,R.mipmap.ic_indicator_blue,tip)
        }
        findViewById<TextView>(R.id.tv_tips_section_two).run{
            val tip=resources.getString(R.string.tip_create_group_section_two)
            setContent(this,R.mipmap.ic_indicator_blue,tip)
        }
        findViewById<TextView>(R.id.tv_tips_section_three).run{
            val tip=resources.getString(R.string.tip_create_group_section_three)
            setContent(this,R.mipmap.ic_indicator_blue,tip)
        }
        findViewById<TextView>(R.id.tv_tips_section_four).run{
            val tip=resources.getString(R.string.tip_create_group_section_four)
            setContent(this,R.mipmap.ic_indicator_blue,tip)
        }
        findViewById<TextView>(R.id.tv_create_group).run {
            setOnTouchListener(mTouchListener)
        }
    }

    /**
     * The ImageSpan covers index 0 to 1, so the first character of content is drawn as the image.
     * content must have at least one character, or setSpan throws.
     */
    private fun setContent(contentView:TextView , indicatorResId:Int, content:String){
        val sc=SpannableStringBuilder(content)
        sc.setSpan(ImageSpan(this,indicatorResId,ImageSpan.ALIGN_BASELINE), 0 , 1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentView.text=sc
    }

    /**
     * One shared listener checks the view id, so only tv_create_group triggers an action.
     */
    private val mTouchListener= object : OnClickEffectTouchListener(){
        override fun onTouchClick(v: View?) {
            when(v?.id){
                R.id.tv_create_group->{
                    goToRoom()
                }

            }
        }

    }

    /**
     * The mode is set before the next activity starts. The screen then finishes and applies the
     * rightExit transition.
     */
    private fun goToRoom(){
        SimpleIMManager.getInst().roomHandler.setMode(0)
        startActivity<GroupCoverActivity>("group" to  intent.getStringExtra("groupInfo"))
        finish()
        rightExit()
    }

    /**
     * group_type defaults to 1 when missing. Nothing happens if the presenter was never created.
     */
    private fun performCreateGroup(){
        mRemindPresenter?.createGroup(intent.getStringExtra("name"), intent.getIntExtra("group_type", 1), intent.getStringExtra("avatar"),
                intent.getParcelableExtra<LocaleInfoModel>("group_locale"))
    }
}
