/*
 * Keeps weak references to BaseActivity instances in a process-wide stack, so finishAll can close
 * those still alive without the stack holding them in memory.
 */
package com.lorvelix.bigbang.base

import android.app.Activity
import com.lorvelix.bigbang.base.activity.BaseActivity
import java.lang.ref.WeakReference
import java.util.Stack

class SimpleActivityManager {

    companion object {

        private val mActivityStack = Stack<WeakReference<Activity>>()

        fun addToStack(activity: BaseActivity) {
            mActivityStack.push(WeakReference(activity as Activity))
        }

        fun finishAll() {
            // Entries are removed only here; activities already collected give null and are
            // skipped.
            while (!mActivityStack.empty()) {
                val pop = mActivityStack.pop()
                pop?.get()?.finish()
            }
        }
    }
}
