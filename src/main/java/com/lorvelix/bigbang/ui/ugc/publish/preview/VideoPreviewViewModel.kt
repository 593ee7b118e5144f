/*
 * Holds no state, and VideoPreviewFragment obtains it scoped to itself.
 */
package com.lorvelix.bigbang.ui.ugc.publish.preview

import androidx.lifecycle.ViewModel

class VideoPreviewViewModel : ViewModel()
