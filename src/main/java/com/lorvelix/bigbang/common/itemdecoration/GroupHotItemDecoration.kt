package com.lorvelix.bigbang.common.itemdecoration

/**
 * The horizontal strip of hot titles.
 */
class GroupHotItemDecoration : SpaceItemDecoration(12f, 8f)
