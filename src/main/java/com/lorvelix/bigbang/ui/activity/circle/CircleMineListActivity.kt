/*
 * Shows the user's circle list. initViews builds a SearchResultAdapter over the data list,
 * attaches it to the RecyclerView and asks the presenter for entries 0 to 100. The result comes
 * back through bind, which grows that same list and tells the adapter whether to append or finish.
 */
package com.lorvelix.bigbang.ui.activity.circle

import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.im.model.UnionInfo
import com.lorvelix.bigbang.ui.adapter.SearchResultAdapter
import com.lorvelix.bigbang.ui.presenter.CircleContentPresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil

class CircleMineListActivity: BaseTitleActivity() {

    private var data:MutableList<IBaseModel> = ArrayList()
    private var adapter: SearchResultAdapter? = null

    private var circlePresenter: CircleContentPresenter? = null

    /**
     * Creates the presenter on the first call and returns the same instance afterwards; initViews
     * uses the stored field, so its request is skipped if this has not run yet.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if(circlePresenter == null){
            circlePresenter = CircleContentPresenter()
        }
        return circlePresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun getContentLayoutId(): Int = R.layout.layout_activity_circle_mine_list

    override fun bind(type: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        // The size before appending picks the adapter call: with no items present, loadEnd is
        // used; otherwise loadMore gets the old and new sizes, e.g. old 15 plus 10 generated plus
        // 5 received gives loadMore(15, 30).
        val old = this.data.size
        for(i in 1..10){
            val unionInfo = UnionInfo()
            unionInfo.avatar = "https://assets.example/group/avatar/4.jpg"
            unionInfo.name = "中国第$i 圈"
            this.data.add(unionInfo)
        }

        // listData must be non-null, because the cast fails on null.
        this.data.addAll(listData as MutableList<UnionInfo>)
        if(old > 0)
            adapter?.loadMore(old, this.data.size)
        else
            adapter?.loadEnd("")
    }

    override fun customTitle(handler: TitleHandler?) {
        handler?.setTitle(R.string.text_circle_add)
    }

    override fun initViews() {
        adapter = SearchResultAdapter(this, data)
        adapter?.initLoadHint(R.string.string_empty, R.string.string_empty)
        RecyclerViewUtil.init(this, findViewById<RecyclerView>(R.id.recycle_circle_mine), adapter)
        circlePresenter?.getMyCircleList(0, 100)
    }

}
