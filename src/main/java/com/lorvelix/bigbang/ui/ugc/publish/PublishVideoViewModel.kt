/*
 * Empty ViewModel fetched by the video fragment; it holds no state.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import androidx.lifecycle.ViewModel

class PublishVideoViewModel : ViewModel()
