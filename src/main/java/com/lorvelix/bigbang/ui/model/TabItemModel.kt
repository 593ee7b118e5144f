package com.lorvelix.bigbang.ui.model

import com.lorvelix.flycotablayout.listener.CustomTabEntity

/**
 * One tab of the main screen's bottom bar: its title and the icons shown when selected and not.
 */
class TabItemModel(val title: String, val selectedIcon: Int, val unSelectedIcon: Int) : CustomTabEntity
