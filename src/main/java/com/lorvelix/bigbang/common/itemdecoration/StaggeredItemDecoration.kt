package com.lorvelix.bigbang.common.itemdecoration

/**
 * The two-column post feeds.
 */
class StaggeredItemDecoration : SpaceItemDecoration(8f, 8f)
