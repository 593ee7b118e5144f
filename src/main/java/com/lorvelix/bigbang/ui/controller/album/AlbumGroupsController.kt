/*
 * Shows an album type's group summary: counts and a title from an AlbumTitleTypeModel, a strip of
 * at most ten group avatars, and a room row that slides in once groups arrive. setData must run
 * first. It fills the texts, builds the slide animation and the adapter, then asks
 * GroupListPresenter for the groups of the model's type_id. The presenter's answer comes back
 * through bind under the key "group_list", which refills the shared lists that the adapter and the
 * dialog read. The close icon posts "event_album_home_sort" with false, and AlbumHomeController
 * answers that by hiding its title container.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.view.MyGridView
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.addinteraction.adapter.CommonAdapter
import com.lorvelix.bigbang.ui.addinteraction.adapter.ViewHolder
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.dialog.GroupListDialog
import com.lorvelix.bigbang.ui.listener.IAnimatorListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.presenter.GroupListPresenter
import com.lorvelix.bigbang.ui.ugc.publish.setOnClick
import com.lorvelix.bigbang.ui.view.LiveView
import com.lorvelix.utils.SystemTool
import com.growingio.android.sdk.autoburry.VdsAgent

class AlbumGroupsController(activity: FragmentActivity, viewGroup: ViewGroup):BaseViewController(viewGroup) {
    var activity:FragmentActivity
    /**
     * Model passed in by setData; it is kept so that the dialog opened from the room row receives
     * it as well.
     */
    private var mHotModel:AlbumTitleTypeModel?=null
    /**
     * Full group list from the last "group_list" bind; it is handed whole to GroupListDialog.
     */
    var mGroupInfoModels:MutableList<GroupInfoModel> = mutableListOf()
    /**
     * Holds at most ten groups. The adapter keeps this exact list instance, so the list is only
     * cleared and refilled, never reassigned.
     */
    var mGroupInfoModelsHead:MutableList<GroupInfoModel> = mutableListOf()
    var mCommonAdapter: CommonAdapter<GroupInfoModel>?=null
    /**
     * Slide-in for the room row. initAnim builds it inside setData, and bind starts it only when
     * groups exist.
     */
    private var mShowAnim: ObjectAnimator?=null
    private var mPresenter:GroupListPresenter?=null
    init {
        this.activity = activity
    }

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_view_album_groups
    }

    /**
     * Creates the GroupListPresenter on the first call and returns the same instance on later
     * calls.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if(mPresenter==null)
            mPresenter = GroupListPresenter(activity)
        return mPresenter as IPresenter<IBaseView<IBaseModel>>
    }
    override fun setViews() {

    }
    fun setData(hotTypeModel: AlbumTitleTypeModel?) {
        this.mHotModel = hotTypeModel
        // Without a context no views can be reached, so the model is stored but nothing is built
        // or requested.
        if(getContext()==null) {
            return
        }
        var rv= getRv()

        // Built before the list request so that mShowAnim already exists when bind runs.
        initAnim()
        rv.findViewById<ImageView>(R.id.iv_close)?.let {
            it.setOnClick {
                EventDispatcher.getInstance().postEvent("event_album_home_sort",false)
            }
        }

        rv.findViewById<TextView>(R.id.tv_count_album)?.setText(mHotModel?.item_count)
        rv.findViewById<TextView>(R.id.tv_group_info)?.setText(rv.context?.resources?.getString(R.string.album_group_is_doing,mHotModel?.name))
        // Shows the model's group_num at first; bind overwrites it with the real list size when
        // groups arrive.
        rv.findViewById<TextView>(R.id.tv_count_room)?.setText(mHotModel?.let { it.group_num.toString() })
        //滚动提示
        rv.findViewById<ImageView>(R.id.ic_go)?.setAnimation(shakeAnimation(2f))


        // Starts a fresh full list. The adapter is unaffected because it reads
        // mGroupInfoModelsHead.
        mGroupInfoModels = ArrayList()
        mCommonAdapter = object :CommonAdapter<GroupInfoModel>(rv.context,mGroupInfoModelsHead,R.layout.item_group_head_ic){
            override fun convert(helper: ViewHolder, item: GroupInfoModel, position: Int) {
                helper.setImageByUrl(R.id.iv_group_head,item.avatar)
            }
        }
        rv.findViewById<MyGridView>(R.id.gv)?.setAdapter(mCommonAdapter)
        // Disabled so the avatar grid does not react to input itself.
        rv.findViewById<MyGridView>(R.id.gv)?.setEnabled(false)


        if(mPresenter==null) {
            getControPresenter()
        }
        // A null type_id is passed on unchanged; the result arrives later through bind.
        mPresenter?.getAlbumGroupList(mHotModel?.type_id)

    }

    override fun bind(key: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when(key) {
            "group_list" ->{
                // A null list leaves the previous groups and views as they were.
                if(listData==null) return
                mGroupInfoModels!!.clear()
                mGroupInfoModels!!.addAll(listData as MutableList<GroupInfoModel>)
                mGroupInfoModelsHead.clear()
                // Caps the avatar strip at ten. With 7 groups all 7 show. With 25 groups the first
                // 10 show, while the count and the dialog use all 25.
                if(mGroupInfoModels.size<11) {
                    mGroupInfoModelsHead.addAll(mGroupInfoModels)
                } else {
                    mGroupInfoModelsHead.addAll(mGroupInfoModels.subList(0,10))
                }
                mCommonAdapter?.notifyDataSetChanged()
                // With groups, the row slides in, its count becomes the actual list size, and a
                // tap opens the dialog over the full list. With none, the row is hidden.
                if(mGroupInfoModels.size>0) {
                    mShowAnim?.start()
                    rv.findViewById<TextView>(R.id.tv_count_room)?.setText(mGroupInfoModels.size.toString())
                    rv.findViewById<RelativeLayout>(R.id.rl_room)?.setOnClick {
                        GroupListDialog(activity,mHotModel,mGroupInfoModels).show()
                    }
                } else {
                    rv.findViewById<RelativeLayout>(R.id.rl_room)?.let {
                        it.visibility = View.GONE
                        VdsAgent.onSetViewVisibility(it, View.GONE)
                    }
                }
            }
        }
    }

    fun initAnim() {
        // Slides the room row from one screen width to the right into place in 150 ms. The row
        // becomes visible when the slide starts, and the live view begins its own animation only
        // after the slide ends.
        mShowAnim = ObjectAnimator.ofFloat(getRv().findViewById<RelativeLayout>(R.id.rl_room),View.TRANSLATION_X, SystemTool.getScreenWidth().toFloat(),0f).setDuration(150).apply {
            addListener(object :IAnimatorListener() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    getRv().findViewById<RelativeLayout>(R.id.rl_room)?.let {
                        it.visibility = View.VISIBLE
                        VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                    }
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    getRv().findViewById<LiveView>(R.id.live_view)?.initBoard()
                    getRv().findViewById<LiveView>(R.id.live_view)?.startAnim()
                }
            })
        }
    }
    /**
     * The CycleInterpolator swings the offset between -10 and +10 pixels, counts times per 1500 ms
     * run. With 2f the view shakes back and forth twice per run and repeats forever.
     */
    public fun shakeAnimation(counts:Float): Animation {
        val translateAnimation = TranslateAnimation(0f, 10f, 0f, 0f)
        translateAnimation.setInterpolator(CycleInterpolator(counts))
        translateAnimation.setDuration(1500)
        translateAnimation.setRepeatCount(Animation.INFINITE)
        return translateAnimation
    }
}
