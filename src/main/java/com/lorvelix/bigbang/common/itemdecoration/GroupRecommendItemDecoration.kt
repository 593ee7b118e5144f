package com.lorvelix.bigbang.common.itemdecoration

/**
 * The recommended albums grid of a group.
 */
class GroupRecommendItemDecoration : SpaceItemDecoration(12f, 10f)
