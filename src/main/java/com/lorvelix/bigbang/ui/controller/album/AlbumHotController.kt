/*
 * Builds a tabbed album view from a horizontal title strip and a ViewPager whose pages are
 * AlbumListController lists, one page per title. Titles arrive through the "event_album_title"
 * event: the first delivery fills mHotTitle with an "all" entry plus one entry per model, and
 * initTitle then wires the strip and a pager adapter sized to that list. Tapping a title moves the
 * pager, and each page change moves the strip's selection and tells every page created so far
 * whether it is now the selected one. Page 0 is built in setViews, before any titles exist, and
 * cached for reuse.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.itemdecoration.GroupHotItemDecoration
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.adapter.GroupHotAdapter
import com.lorvelix.bigbang.ui.adapter.ViewPagerAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.IPagerViewProvider
import com.lorvelix.bigbang.ui.listener.ITabSelect
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.model.HotTagModel
import com.lorvelix.bigbang.utils.RecyclerViewUtil

@Deprecated("old")
class AlbumHotController(
    var activity: FragmentActivity,
    viewGroup: ViewGroup,
    var hotTypeModel: AlbumTitleTypeModel?,
    var dialogType: String? = ""
) : BaseViewController(viewGroup), ItemClickViewListener {

    override fun onCreateLayoutId(): Int {
        return R.layout.layout_view_album_hot
    }


    var mAllTypeView: View? = null

    var mListAdapter: ViewPagerAdapter? = null

    var mTitleAdapter: GroupHotAdapter? = null

    /**
     * Maps a page position to the controller built for it; only pages already built are notified,
     * and building a position again replaces its entry.
     */
    var mListeners = HashMap<Int, ITabSelect>();

    override fun setViews() {


        EventDispatcher.getInstance().observer(
            "event_album_title", activity,
            object : EventDispatcher.ObserverListener {
                override fun callback(event: String?, obj: Any?) {
                    if (obj is MutableList<*>) {
                        val list = obj as MutableList<AlbumTitleTypeModel>
                        // Only the first delivery is used. Even an empty list adds the "all"
                        // entry, so any later event is ignored and the strip stays hidden.
                        if (mHotTitle.size == 0) {
                            mHotTitle.add(
                                HotTagModel(
                                    activity.getString(R.string.txt_all),
                                    "all"
                                )
                            )
                            // The strip has one more entry than the list: three models give four
                            // titles and four pages, with the "all" entry at position 0.
                            list.forEach {
                                mHotTitle.add(
                                    HotTagModel(
                                        it.name,
                                        "item",
                                        it.type_id
                                    )
                                )
                            }
                            initTitle()

                            // The strip is shown only when there is at least one title besides
                            // "all".
                            if (list.size > 0) {
                                rv.findViewById<RecyclerView>(R.id.album_hot_title)?.visibility =
                                    View.VISIBLE
                            } else {
                                rv.findViewById<RecyclerView>(R.id.album_hot_title)?.visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            })

        // mAllTypeView is still null here, so this builds the page 0 list; caching it lets the
        // pager's request for position 0 reuse it instead of creating a second list.
        mAllTypeView = getPagerView(0)
        // Marks page 0 as selected, since it is the only registered page at this point.
        updateTab(0)


    }

    var mHotTitle = mutableListOf<HotTagModel>()


    fun initTitle() {
        with(rv) {
            mTitleAdapter = GroupHotAdapter(mHotTitle, this@AlbumHotController)
            mTitleAdapter?.let {
                RecyclerViewUtil.initHorizontal(
                    context, findViewById<RecyclerView>(R.id.album_hot_title),
                    it
                );
            }
            findViewById<RecyclerView>(R.id.album_hot_title)
                ?.addItemDecoration(GroupHotItemDecoration())


            // The page count is fixed from mHotTitle.size when the adapter is built, which is why
            // initTitle runs only after the list is filled.
            mListAdapter = ViewPagerAdapter(
                mHotTitle.size,
                mPageViewProvider
            )
            findViewById<ViewPager>(R.id.album_hot_vp)?.adapter = mListAdapter
            findViewById<ViewPager>(R.id.album_hot_vp)?.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Tab state and strip highlight both follow the pager, so swipes and strip taps
                // end up in the same state.
                override fun onPageSelected(position: Int) {
                    updateTab(position)
                    mTitleAdapter?.changeSelect(position)
                }

            })
        }
    }


    private val mPageViewProvider: IPagerViewProvider = object : IPagerViewProvider {
        override fun getView(position: Int): View? {
            return getPagerView(position)

        }
    }

    /**
     * For position 0, returns the cached view once one exists. Otherwise it builds a new list for
     * hotTypeModel's type_id, filtered by the title's id, or by "" for position 0. It then
     * registers the list as an activity lifecycle observer and as the tab listener for that
     * position.
     */
    fun getPagerView(position: Int): View? {

        val controller: BaseTabViewController?

        if (position == 0) {
            mAllTypeView?.let {
                return mAllTypeView
            }

            controller = AlbumListController(
                activity, hotTypeModel?.type_id, "", dialogType
            )
        } else {
            controller = AlbumListController(
                activity,
                hotTypeModel?.type_id,
                mHotTitle[position].id,
                dialogType
            )
        }

        activity.lifecycle.addObserver(controller);
        mListeners[position] = controller

        return controller.rv;
    }


    override fun onItemClick(position: Int) {
        super.onItemClick(position)
        // Setting currentItem makes the pager fire onPageSelected when the page actually changes,
        // and that callback updates tab state and the strip.
        rv.findViewById<ViewPager>(R.id.album_hot_vp).currentItem = position
    }

    fun updateTab(position: Int) {
        for (entry in mListeners) {
            // Exactly the listener whose key equals position gets true; all others get false.
            entry.value.onTabSelect(entry.key == position)
        }
    }

}
