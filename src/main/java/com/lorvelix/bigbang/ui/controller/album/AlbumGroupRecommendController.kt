/*
 * Shows a card of recommended albums in a two-column grid and animates its dismissal into a box
 * view. setViews builds the adapter over an initially empty list and may request recommendations
 * through the presenter. bind then fills the adapter and reveals the card when a non-empty
 * "recommend_list" result arrives. Tapping an item opens its detail screen. Closing runs hideAnim,
 * which curves and shrinks the container toward mBoxView, bounces the box, and then notifies
 * IRecommendCloseListener.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.extension.setOnClick
import com.lorvelix.bigbang.common.itemdecoration.GroupRecommendItemDecoration
import com.lorvelix.bigbang.ui.activity.whiteboard.AlbumDetailActivity
import com.lorvelix.bigbang.ui.activity.whiteboard.AlbumMineActivity
import com.lorvelix.bigbang.ui.adapter.AlbumListAdapter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.AlbumInfoModel
import com.lorvelix.bigbang.ui.presenter.AlbumPresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil

import org.jetbrains.anko.startActivity

/**
 * 相册推荐
 */
class AlbumGroupRecommendController(var mViewGroup: ViewGroup, var mBoxView: View, val closeListener: IRecommendCloseListener?) : BaseViewController(mViewGroup), ItemClickViewListener {

    /**
     * Created in setViews over mData, which starts as an empty list, and refilled by bind.
     */
    private var mAdapter: AlbumListAdapter? = null
    private var mData: MutableList<AlbumInfoModel>? = ArrayList()

    private var mRecommendPresenter: AlbumPresenter? = null

    private var mStartX = 0f
    private var mStartY = 0f
    /**
     * Default end point; hideAnim overwrites all four start and end values from view positions
     * before animating.
     */
    private var mEndX = 200f
    private var mEndY = 50f

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_group_album_recommend
    }

    /**
     * Creates the AlbumPresenter on the first call, casting context to Activity, and returns the
     * same instance afterwards.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if (mRecommendPresenter == null) {
            mRecommendPresenter = AlbumPresenter(context as Activity)
        }
        return mRecommendPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun bind(from: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        super.bind(from, data, listData)
        // Only results tagged recommend_list are handled. A null or empty list leaves the card's
        // visibility and the adapter unchanged.
        if (from == "recommend_list") {
            listData?.apply {
                if (listData.size > 0) {
                    rv.findViewById<CardView>(R.id.group_recommend_album)?.visibility = View.VISIBLE
                    mAdapter?.refreshData(listData as MutableList<AlbumInfoModel>)
                }
            }
        }
    }

    override fun setViews() {
        with(rv) {
            val albums = mData ?: return
            mAdapter = AlbumListAdapter(albums, this@AlbumGroupRecommendController, "album_recommend_list")
            RecyclerViewUtil.initGrid(context, rv.findViewById(R.id.group_recycler_album), mAdapter!!, 2)
            //设置间隔
            rv.findViewById<RecyclerView>(R.id.group_recycler_album)?.addItemDecoration(GroupRecommendItemDecoration())

            // Because of the safe call, the request is sent only if getControPresenter has already
            // created the presenter. bind handles the result.
            mRecommendPresenter?.getRecommendAlbumList()
            rv.findViewById<ImageView>(R.id.group_tv_close_recommend)?.setOnClick {
                hideAnim()
            }
            rv.findViewById<LinearLayout>(R.id.group_ll_all_album)?.setOnClick {
                context?.startActivity<AlbumMineActivity>()
            }
        }
    }

    override fun onItemClick(position: Int) {
        super.onItemClick(position)
    }

    /**
     * data must be an AlbumInfoModel for the cast to succeed. The detail screen gets type "2", the
     * album name and the model itself.
     */
    override fun onItemClick(position: Int, data: Any?) {
        super.onItemClick(position, data)
        data?.let {
            //解析其中数据
            val albumInfoModel = data as AlbumInfoModel
            context?.startActivity<AlbumDetailActivity>("type" to "2", "album_type" to albumInfoModel.name, "mData" to data)
        }
    }


    override fun onItemClick(position: Int, data: Any?, view: View?) {
        super.onItemClick(position, data, view)
    }

    override fun onItemLongClick(position: Int, data: Any?, view: View?) {
        super.onItemLongClick(position, data, view)
    }

    /**
     * Moves the container from its own screen centre to the centre of mBoxView along a curve while
     * shrinking it, then bounces the box.
     */
    fun hideAnim() {
        with(rv) {
            //动画起始点
            val locations = IntArray(2)
            mViewGroup.getLocationOnScreen(locations)
            mStartX = locations[0] + mViewGroup.width / 2.0f
            mStartY = locations[1] + mViewGroup.height / 2.0f
            //获取箱子的中心位置
            val locations1 = IntArray(2)
            mBoxView.getLocationOnScreen(locations1)
            mEndX = locations1[0] + mBoxView.width / 2.0f
            mEndY = locations1[1] + mBoxView.height / 2.0f
            val start = PointF(mStartX, mStartY)
            val end = PointF(mEndX, mEndY)
            //中心点的X，低于终点的Y
            val control = PointF(mStartX, mEndY - 200)

            //创建动画  设置位置、缩放度动画
            val valueAlpha = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.0f)
            // Together with valueAlpha, this scales the container on both axes from full size to
            // zero.
            val valueScale = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.0f)
            val animator = ObjectAnimator.ofPropertyValuesHolder(mViewGroup, valueAlpha, valueScale)

            val valueAnim = ValueAnimator.ofObject(PointFTypeEvaluator(control), start, end)
            // Curve points become translation offsets from the start centre: zero at fraction 0,
            // and at fraction 1 the container's centre sits on the box's centre.
            valueAnim.addUpdateListener { animation ->
                //获取当前点坐标
                val point = animation?.animatedValue as PointF
                mViewGroup?.translationX = point.x - mStartX
                mViewGroup?.translationY = point.y - mStartY
            }
            // Bounce keyframes: grow to 1.3, dip to 0.8, overshoot to 1.1, settle at 1.0.
            val boxScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.3f, 0.8f, 1.1f, 1.0f)
            val boxScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.3f, 0.8f, 1.1f, 1.0f)
            val animator1 = ObjectAnimator.ofPropertyValuesHolder(mBoxView, boxScaleX, boxScaleY).setDuration(300)

            val animatorSet = AnimatorSet()
            // The set's duration is applied to every child, so animator1 also runs for 500 ms
            // instead of its own 300.
            animatorSet.duration = 500
            // Shrink and curve run together; the box bounce starts only after they finish.
            animatorSet.play(animator).with(valueAnim).before(animator1)
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    closeListener?.onRecommendClosed()
                }

                // Cancelling also reports the card as closed, so the listener is told whichever
                // way the animation stops.
                override fun onAnimationCancel(animation: Animator?) {
                    closeListener?.onRecommendClosed()
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            animatorSet.start()
        }

    }

    inner class PointFTypeEvaluator(var control: PointF) : TypeEvaluator<PointF> {
        override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
            return getBezierPoint(fraction, startValue, endValue, control)
        }

        /**
         * Quadratic Bezier. At t = 0.5 the weights are 0.25 start, 0.5 control and 0.25 end, so
         * the path bends toward the control point, which hideAnim sets at the start X and 200 px
         * above the end Y.
         */
        private fun getBezierPoint(t: Float, start: PointF, end: PointF, controlPoint: PointF): PointF {
            val point = PointF()
            val cT: Float = 1 - t
            //二阶贝塞尔的样式由这里决定
            point.x = cT * cT * start.x + 2 * t * cT * controlPoint.x + t * t * end.x
            point.y = cT * cT * start.y + 2 * t * cT * controlPoint.y + t * t * end.y
            return point
        }
    }

    /**
     * Called when the close animation ends or is cancelled.
     */
    interface IRecommendCloseListener {
        fun onRecommendClosed()
    }
}
