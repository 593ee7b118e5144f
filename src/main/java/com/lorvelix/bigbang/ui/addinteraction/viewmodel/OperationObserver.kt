/*
 * Turns each SendMediaResult pushed by LiveData into a RecyclerView adapter notification or a
 * fragment action. Every onChanged call first reads the first and last visible rows of the
 * adapter's menu list, so that list must use a LinearLayoutManager or the cast throws. The
 * fragment may be null, a CreateImageFragment or an ImageBoardFragment, and many branches act only
 * for one of the last two. Save and LIMIT go to static helpers on CreateImageFragmentViewModel,
 * and a null or unmatched result falls into the empty else.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvelix.bigbang.ui.adapter.createimage.DragTouchAdapter
import com.lorvelix.bigbang.ui.addinteraction.ImageBoardFragment
import com.lorvelix.bigbang.ui.fragment.CreateImageFragment

class OperationObserver(private val dragTouchAdapter: DragTouchAdapter, val fragment: Fragment?) : Observer<SendMediaResult> {

    override fun onChanged(t: SendMediaResult?) {
        // Both visible positions are read before the when so the insert and change branches can
        // compare against them; LinearLayoutManager reports -1 for both when no row is shown.
        val layoutManager = dragTouchAdapter.mMenuRecyclerView.layoutManager
        val lastPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        val findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        when (t) {
            is Save -> {
                CreateImageFragmentViewModel.saveByMsg(fragment?.context, t.browseInfo)
            }
            is LIMIT -> {
                CreateImageFragmentViewModel.showLimitDailog(fragment?.context)
            }
            is NotifyItemInserted -> {
                // An exception from the notify call is swallowed, so the board fragment below
                // still refreshes.
                try {
                    if (t.position <= lastPosition || t.position >= findFirstVisibleItemPosition) {
                        dragTouchAdapter.notifyItemInserted(t.position)
                    }
                }catch (e:Exception){

                }

                if (fragment is ImageBoardFragment) {
                    fragment.setViewByListSize()
                }
            }
            is NotifyItemRangeInserted -> {
                // When more items arrive than the visible span holds and they start above the
                // first visible row, the whole inserted range is still notified. Example: first 3,
                // last 7, 10 items from 1 notifies 10 items from 1.
                if (t.countItem >(lastPosition - findFirstVisibleItemPosition) &&  t.positionStart < findFirstVisibleItemPosition) {
                    dragTouchAdapter.notifyItemRangeInserted(t.positionStart, t.countItem)
                } else {
                    dragTouchAdapter.notifyItemRangeInserted(t.positionStart, t.countItem)
                }
                if (fragment is ImageBoardFragment) {
                    fragment.setViewByListSize()
                }
                if (fragment is CreateImageFragment) {
                    fragment.setViewByListSize()
                }

            }
            is NotifyItemChanged -> {
                try {
                    if (t.position <= lastPosition || t.position >= findFirstVisibleItemPosition) {
                        dragTouchAdapter.notifyItemChanged(t.position)
                    }
                }catch (e:Exception){

                }
            }
            is NotifyItemRangeChanged -> {
                // RecyclerViewAnimator posts this after a remove animation, covering rows from the
                // removed one to the list end.
                dragTouchAdapter.notifyItemRangeChanged(t.position,t.countItem)
            }
            is NotifyDataSetChanged -> {
                try {
                    dragTouchAdapter.notifyDataSetChanged()
                }catch (e:Exception){

                }

            }
            is NotifyItemMoved -> {
                dragTouchAdapter.notifyItemMoved(t.fromPosition,t.toPosition)

            }

            is NotifyItemRemoved -> {
                // After notifying the adapter, the board fragment stores the removed position;
                // only when its list is then empty does it refresh and call submit(true).
                dragTouchAdapter.notifyItemRemoved(t.position)
                if (fragment != null && fragment is ImageBoardFragment) {
                    fragment.mCurDelPosition = t.position
                    if (fragment.mDataList.size == 0) {
                        fragment.setViewByListSize()
                        fragment.submit(true)
                    }

                }

                if (fragment is CreateImageFragment) {
                    fragment.setViewByListSize()
                }

            }

            is AlbumInfo -> {
                // Both branches need t.data non-null; the board branch also needs album_info,
                // while photo_list may be null in either.
                if (fragment is CreateImageFragment) {
                    fragment.setName(t.data!!.album_info?.name)
                    fragment.setInteractPhotoList(t.data?.album_detail?.detail?.photo_list)
                } else if (fragment is ImageBoardFragment) {
                    fragment.interactPhotoList = t.data?.album_detail?.detail?.photo_list
                    fragment.tv_title_sub.text = t.data!!.album_info!!.name
                    fragment.tv_title_sub.visibility = View.VISIBLE
                    fragment.setViewByListSize()
                    fragment.submit(false)
                }
            }
            is AddInteraction -> {
                // CreateImageFragment stores the position, then posts a CreateImageOperation with
                // code 1 for it, which needs operation to be non-null; ImageBoardFragment opens
                // its own bottom sheet instead.
                if (fragment is CreateImageFragment) {
                    fragment.setCurPsition(t.position)
                    fragment.createImageViewModel.operation!!.postValue(CreateImageOperation(fragment.getCurPsition(), 1))
                } else if (fragment is ImageBoardFragment) {
                    fragment.curPsition = t.position
                    fragment.showAddInteractBottomSheetDialog()
                }
            }
            is EditInteraction -> {
                // isCreate stays true for ImageBoardFragment or any other fragment and turns false
                // only for CreateImageFragment.
                var isCreate = true
                if (fragment is CreateImageFragment) {
                    fragment.setCurPsition(t.position)
                    isCreate = false
                } else if (fragment is ImageBoardFragment) {
                    fragment.curPsition = t.position
                }
                // Needs dragBean, fragment and its fragmentManager all non-null, or this throws.
                CreateImageFragmentViewModel.showAddInteractionBottomSheetFragment(isCreate, t.dragBean!!, fragment!!.fragmentManager!!)
            }
            else -> {}
        }

    }
}
