/*
 * Empty ViewModel that the preview fragment obtains; it holds no state.
 */
package com.lorvelix.bigbang.ui.ugc.publish.preview

import androidx.lifecycle.ViewModel

class ArticlePreviewViewModel : ViewModel()
