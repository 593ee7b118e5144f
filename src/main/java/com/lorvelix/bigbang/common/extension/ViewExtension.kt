/*
 * Click handlers and a two-state switch for Views. isChecked and isClose store a Boolean under
 * tag_switch_ischecked and swap the background. setOnCheckedChangeListener reads that tag on each
 * touch click to toggle the switch.
 */
package com.lorvelix.bigbang.common.extension

import android.view.View
import android.widget.TextView
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener

fun View.setOnClick(okCallBack: () -> Unit) {
    setOnTouchListener(object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            okCallBack()
        }
    })
}

fun View.isChecked() {
    this.setTag(com.lorvelix.bigbang.R.id.tag_switch_ischecked, true)
    this.setBackgroundResource(com.lorvelix.bigbang.R.mipmap.bg_switch_open)
}
fun View.isClose() {
    this.setTag(com.lorvelix.bigbang.R.id.tag_switch_ischecked, false)
    this.setBackgroundResource(com.lorvelix.bigbang.R.mipmap.bg_switch_close)
}

fun TextView.setOnCheckedChangeListener(okCallBack: (checked: Boolean) -> Unit) {
    setOnTouchListener(object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            if (view == null) return
            // A Boolean tag is flipped before the callback gets the new value. A tag of any other
            // type makes the click do nothing.
            view.getTag(com.lorvelix.bigbang.R.id.tag_switch_ischecked)?.let {
                if (it is Boolean) {
                    if (it) {
                        view.isClose()
                    } else {
                        view.isChecked()
                    }
                    okCallBack(!it)
                }
                return
            }
            // An untagged view counts as off: the callback gets true first, and then the view is
            // checked.
            okCallBack(true)
            view.isChecked()
        }
    })
}
