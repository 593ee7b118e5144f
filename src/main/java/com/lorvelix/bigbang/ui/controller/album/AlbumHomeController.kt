/*
 * Hosts the album home tab: a sort list shown the first time the tab becomes visible, and a title
 * container that slides up over it for a chosen album type and slides away again. Both directions
 * come from the "event_album_home_sort" event observed in setViews. A Boolean payload hides the
 * container, and an AlbumTitleTypeModel shows it with a new AlbumHomeHotController. initAnim runs
 * before the observer is registered, so the animators exist when events arrive.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IAnimatorListener
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.presenter.AlbumPresenter
import com.lorvelix.utils.SystemTool
import com.growingio.android.sdk.autoburry.VdsAgent

class AlbumHomeController(activity: FragmentActivity):BaseTabViewController(activity),IRecyclerListener,ItemClickViewListener {

    var activity:FragmentActivity
    var mAlbumPresenter:AlbumPresenter?=null
    var mHideAnimator: ObjectAnimator? = null
    var mShowAnimator: ObjectAnimator? = null
    /**
     * Created once, the first time the tab is visible while isExpire() is true, then reused.
     */
    var mHomeSortController: AlbumHotSortController? = null
    /**
     * Replaced each time an AlbumTitleTypeModel event arrives.
     */
    var mHomeHotController: AlbumHomeHotController? = null

    init {
        this.activity = activity
    }

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_home_hot
    }

    /**
     * Creates one AlbumPresenter on the first call and returns it on later calls.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if(mAlbumPresenter==null)
            mAlbumPresenter = AlbumPresenter(activity)
        return mAlbumPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun setViews() {
        initAnim()
        // The observer is tied to the activity's lifecycle. Any Boolean value, true or false,
        // hides the container, such as the false sent by the close icon in AlbumGroupsController.
        EventDispatcher.getInstance().observer("event_album_home_sort",activity as LifecycleOwner,object :EventDispatcher.ObserverListener{
            override fun callback(event: String?, obj: Any?) {
                var rv = getRv()
                when(obj) {
                    is Boolean -> {
                        mHideAnimator?.start()
                    }
                    is AlbumTitleTypeModel -> {
                        mShowAnimator?.start()
                        // Clears the container before the controller for the newly chosen model is
                        // built.
                        rv.findViewById<FrameLayout>(R.id.hot_title_container)!!.removeAllViews()
                        mHomeHotController = AlbumHomeHotController(activity,rv.findViewById<FrameLayout>(R.id.hot_title_container)!!,obj as AlbumTitleTypeModel)
                    }
                }
            }
        })
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        // Setup runs only when the tab is shown and isExpire() is true. The null check limits it
        // to the first such time, so later visits do not add a second sort view.
        if(isVisibleToUser&&isExpire()) {
            var rv = getRv()
            if(mHomeSortController==null) {
                mHomeSortController = AlbumHotSortController(activity,"home_hot_list")
                rv.findViewById<FrameLayout>(R.id.hot_sort_container)?.addView(mHomeSortController!!.getRv())
                // Registered with the activity lifecycle so it receives lifecycle callbacks, then
                // asked to load its sort list.
                activity.lifecycle.addObserver(mHomeSortController!!)
                mHomeSortController?.getSortList()
            }


        }
    }
    private fun initAnim() {
        // Show: moves the container from one screen height below into place in 200 ms, making it
        // visible as the motion starts.
        mShowAnimator = ObjectAnimator.ofFloat(getRv().findViewById<FrameLayout>(R.id.hot_title_container),
                View.TRANSLATION_Y, SystemTool.getScreenHeight().toFloat(),0f)
                .setDuration(200).apply {
            addListener(object :IAnimatorListener() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    val layout = getRv().findViewById<FrameLayout>(R.id.hot_title_container)!!
                    layout.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(layout, View.VISIBLE)
                }
            })
        }
        // Hide: the reverse move. The container's views are removed and the container set to GONE
        // only after the move ends, so the content stays visible while it slides out.
        mHideAnimator = ObjectAnimator.ofFloat(getRv().findViewById<FrameLayout>(R.id.hot_title_container),
                View.TRANSLATION_Y,0f,SystemTool.getScreenHeight().toFloat())
                .setDuration(200).apply {
            addListener(object :IAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    getRv().findViewById<FrameLayout>(R.id.hot_title_container)!!.removeAllViews()
                    val layout = getRv().findViewById<FrameLayout>(R.id.hot_title_container)!!
                    layout.visibility = View.GONE
                    VdsAgent.onSetViewVisibility(layout, View.GONE)
                }

            })
        }
    }

}
