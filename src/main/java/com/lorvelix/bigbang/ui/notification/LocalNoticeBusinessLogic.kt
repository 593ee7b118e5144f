/*
 * Chooses the sub-tab a MessageFragment opens on. setCurTab records the tab. For the message tab,
 * when the switch comes from a push, or when newMsg is 0 and notices or new fans are pending, it
 * applies the choice to the existing fragment at once. If the fragment does not exist yet, it
 * stores a callback for the caller to run later. A replaced or cleared callback drops any earlier
 * one. A push always picks sub-tab 0.
 */
package com.lorvelix.bigbang.ui.notification

import android.util.SparseArray
import com.lorvelix.bigbang.base.fragment.BaseFragment
import com.lorvelix.bigbang.common.extension.isMessageFragment
import com.lorvelix.bigbang.ui.fragment.MessageFragment
import com.lorvelix.bigbang.ui.presenter.LocalNoticePresenter
import com.lorvelix.bigbang.ui.presenter.ProfilePresenter

class LocalNoticeBusinessLogic(){

    var mCurTab = -1
    var mNewFragmentCallBacl:(()->Unit)?=null
    var newMsg = 0

    public fun setCurTab(curTab:Int, mFragmentList:SparseArray<BaseFragment>?, isFromPush:Boolean = false ) {
         mCurTab = curTab
        if (mCurTab.isMessageFragment() && (isFromPush || isNoMsgButHasNoticeOrFan())) {
            val fragment = mFragmentList?.get(mCurTab)?.also { setDefaultPageByMsgNoticeFanCount(it,isFromPush) }
            // If the fragment does not exist yet, apply the default page once it is created
            mNewFragmentCallBacl = if (fragment==null) {{
                val target = mFragmentList?.get(mCurTab)
                setDefaultPageByMsgNoticeFanCount(target,isFromPush)
            }} else null
        }
    }

    private fun isNoMsgButHasNoticeOrFan(): Boolean {
        return newMsg == 0 && (LocalNoticePresenter.unReadCount > 0 || ProfilePresenter.hasNewFan())
    }

    private fun setDefaultPageByMsgNoticeFanCount(targetFragment: BaseFragment?, isFromPush:Boolean = false) {
        if (targetFragment is MessageFragment) {
            if(isFromPush){
                targetFragment.setCurTab(0)
            }else{
                // Unread notices take priority over new fans. With unReadCount 3 and a new fan,
                // sub-tab 1 is chosen. With neither pending, the tab is left unchanged.
                if (LocalNoticePresenter.unReadCount > 0) {
                    targetFragment.setCurTab(1)
                } else if (ProfilePresenter.hasNewFan()) {
                    targetFragment.setCurTab(2)
                }
            }
        }
    }

}
