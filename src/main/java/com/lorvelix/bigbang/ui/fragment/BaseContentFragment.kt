/*
 * Provides a tab-plus-pager screen: subclasses supply titles, page views, icons and click actions,
 * and this class wires them into a ViewPager bound to a SlidingTabLayout once the layout is
 * inflated. Pages are created on demand through a provider that forwards to getPagerView. Each tab
 * selection is stored in NavigationUtils and passed to every registered ITabSelect. The message
 * badge methods forward to the tab layout.
 */
package com.lorvelix.bigbang.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.fragment.BaseFragment
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.push.navigation.NavigationUtils
import com.lorvelix.bigbang.ui.adapter.ContentPageAdapter
import com.lorvelix.bigbang.ui.listener.IMsgIndicator
import com.lorvelix.bigbang.ui.listener.IPagerViewProvider
import com.lorvelix.bigbang.ui.listener.ITabSelect
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.lorvelix.flycotablayout.listener.OnTabSelectListener

import java.util.HashMap

abstract class BaseContentFragment: BaseFragment(), IMsgIndicator, OnTabSelectListener {

    protected lateinit var mAdapter: ContentPageAdapter
    // index and listener
    protected var listeners: HashMap<Int, ITabSelect> = hashMapOf()

    /**
     * -1 means no pending page; setCurTab stores a position here when it runs before the pager
     * exists, and initViews applies it once the views are ready.
     */
    var mDefaultPage = -1

    override fun getLayoutResId() = R.layout.layout_fragment_content

    override fun bind(Tag: String, data: IBaseModel, listData: List<*>) {

    }

    /**
     * No presenter is used, and bind above ignores the data it receives.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>>? = null

    override fun onInflated(contentView: View, savedInstanceState: Bundle?) {
        initViews()
    }

    private fun initViews() {
        // mPageViewProvider is a property initializer, so it is already set by the time onInflated
        // calls this after construction.
        mAdapter = ContentPageAdapter(getPagerTitles(), mPageViewProvider)
        requireView().findViewById<ViewPager>(R.id.vp_content).adapter = mAdapter
        // Binding the tab layout to the pager keeps tab selection and page swipes in step.
        requireView().findViewById<SlidingTabLayout>(R.id.tl_top).setViewPager(requireView().findViewById<ViewPager>(R.id.vp_content))
        // With a limit of 3, up to three pages on each side of the current one stay alive, so
        // switching among a few tabs does not rebuild their views.
        requireView().findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = getPageLimit()

        // setting image resource of left
        setImageAction(requireView().findViewById<ImageView>(R.id.iv_left), getLeftIconResId(), getLeftAction())
        setImageAction(requireView().findViewById<ImageView>(R.id.iv_right), getRightIconResId(), getRightAction())

        requireView().findViewById<SlidingTabLayout>(R.id.tl_top).setOnTabSelectListener(this)
        if (mDefaultPage != -1) {
            requireView().findViewById<ViewPager>(R.id.vp_content)?.currentItem = mDefaultPage
        }
    }

    fun setCurTab(position: Int) {

        if (view?.findViewById<ViewPager>(R.id.vp_content) == null) {
            mDefaultPage = position
        }
        // Recorded as a string in NavigationUtils whether or not the pager exists yet.
        NavigationUtils.mDefaultPage = position.toString()
        view?.findViewById<ViewPager>(R.id.vp_content)?.setCurrentItem(position)
    }

    /**
     * Override for subclass
     */
    override fun onTabSelect(position: Int) {
        NavigationUtils.mDefaultPage = position.toString()

        // Every listener is told whether its own index is the chosen one; selecting 1 with
        // listeners at 0 and 1 sends false to 0 and true to 1.
        listeners.forEach { (index, listener) ->
            listener.onTabSelect(index == position)
        }
    }

    override fun onTabReselect(position: Int) { }

    private fun setImageAction(imageView: ImageView, resId: Int, action: View.OnTouchListener) {
        // A resource id of 0 or below hides the icon and attaches no touch action.
        if (resId <= 0) {
            imageView.visibility = View.GONE
            return
        }
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(resId)
        imageView.setOnTouchListener(action)
        return
    }

    protected abstract fun getLeftIconResId(): Int

    // get custom left action
    protected abstract fun onLeftAction(v: View?)

    private fun getLeftAction(): View.OnTouchListener {
        // Taps arrive through OnClickEffectTouchListener.onTouchClick and are forwarded to the
        // subclass's onLeftAction.
        return object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
                onLeftAction(v)
            }
        }
    }

    protected abstract fun getRightIconResId(): Int

    // get custom right action
    protected abstract fun onRightAction(v: View?)

    private fun getRightAction(): View.OnTouchListener {
        return object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
                onRightAction(v)
            }
        }
    }

    fun getPageLimit() = MAX_VIEW_COUNT
    protected abstract fun getPagerTitles(): Array<String>
    protected abstract fun getPagerView(position: Int): View

    /**
     * Lets ContentPageAdapter request pages by position without knowing the concrete subclass.
     */
    private val mPageViewProvider = object : IPagerViewProvider {
        override fun getView(position: Int): View? = getPagerView(position)
    }

    companion object {
        const val MAX_VIEW_COUNT = 3
    }

    override fun showMsgDot(position: Int) {
        // requireView throws when the fragment has no view, so badge calls must come after
        // inflation and before the view is destroyed.
        requireView().findViewById<SlidingTabLayout>(R.id.tl_top).showDot(position)
    }

    override fun showMsgNum(position: Int, num: Int) {
        requireView().findViewById<SlidingTabLayout>(R.id.tl_top).showMsg(position, num)
    }

    override fun setMsgMargin(position: Int, leftPadding: Float, bottomPadding: Float) {
        requireView().findViewById<SlidingTabLayout>(R.id.tl_top).setMsgMargin(position, leftPadding, bottomPadding)
    }
}
