/*
 * No-op IStateListener, so subclasses override only the state callbacks they need.
 */
package com.solroro.com.exo.listener

import com.solroro.com.exo.IStateListener

open class SimpleStateListener: IStateListener {
    override fun onStart() {  }

    override fun onPause() {  }

    override fun onBuffering() {  }

    override fun onEnd() {  }

    override fun onIdle() { }
}
