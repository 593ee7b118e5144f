/*
 * An Android ViewModel subclass with no state or behavior of its own.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import androidx.lifecycle.ViewModel

class PublishArticleViewModel : ViewModel() {


}
