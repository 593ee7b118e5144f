/*
 * Slide-in-right item animator that reports animation ends back to CreateImageFragmentViewModel.
 * When an add finishes with one add animation tracked, it sets animatorEnd to 1 after 200 ms if
 * the view model's list is non-empty. When a remove finishes with one remove animation tracked, it
 * posts a range-change for the rows after it.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.log.CommonLogger
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator

class RecyclerViewAnimator(val rv:RecyclerView,val createImageFragmentViewModel: CreateImageFragmentViewModel?,accelerateDecelerateInterpolator:DecelerateInterpolator,interpolator:Interpolator) : SlideInRightAnimator(interpolator) {
   override fun onAddFinished(item: RecyclerView.ViewHolder?) {
       super.onAddFinished(item)
       if (addAnimations.size ==1 && item !=null){
           val adapterPosition = item?.adapterPosition
           CommonLogger.d("item?.adapterPosition"+item?.adapterPosition)

           rv.postDelayed(Runnable {
              if (createImageFragmentViewModel?.mDataList!=null && createImageFragmentViewModel?.mDataList!!.size > 0) {
                  createImageFragmentViewModel?.animatorEnd?.value = 1
              }
           }, 200)

       }
    }
    override fun onRemoveFinished(item: RecyclerView.ViewHolder?) {
        super.onRemoveFinished(item)
        if (removeAnimations.size ==1){
            val item1 = item?.itemView?.findViewById<TextView>(R.id.tv_position)
            val position = item1?.text?.toString()?.toInt()
            val dataList = createImageFragmentViewModel?.mDataList
           // The row's tv_position text must parse as an integer. Example: text 3 and 5 items
           // gives 5-3>-1, so NotifyItemRangeChanged(2, 3) covers rows 2 to 4.
           if (position != null && dataList != null && dataList.size-position >-1){
               createImageFragmentViewModel?.operation?.value = NotifyItemRangeChanged(position-1,createImageFragmentViewModel?.mDataList!!.size - position+1)
           }
        }

    }
}
