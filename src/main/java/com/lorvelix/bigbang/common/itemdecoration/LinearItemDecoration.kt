package com.lorvelix.bigbang.common.itemdecoration

/**
 * Plain lists: edge dp before the first and after the last item, space dp between items.
 */
class LinearItemDecoration(edge: Int, space: Int) : SpaceItemDecoration(edge.toFloat(), space.toFloat())
