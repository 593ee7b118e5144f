package com.lorvelix.bigbang

import com.lorvelix.base.BaseApplication

/**
 * The app's Application, named in the manifest.
 */
class BigBangApplication : BaseApplication()
