/*
 * While isCanPass is true, which is the default, this React root view declines touches in
 * onTouchEvent and leaves them to its parent; otherwise ReactRootView handles them.
 */
package com.lorvelix.bigbang.third.rn

import android.content.Context
import android.view.MotionEvent

import com.facebook.react.ReactRootView

class MyReactView : ReactRootView {

    constructor(context: Context): super(context) {

    }

    var isCanPass: Boolean = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if(isCanPass) {
            return false
        }
        return super.onTouchEvent(ev)
    }

}
