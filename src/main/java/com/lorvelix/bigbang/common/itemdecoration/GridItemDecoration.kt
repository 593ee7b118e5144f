package com.lorvelix.bigbang.common.itemdecoration

/**
 * Image grids: space dp between the cells of spanCount columns, none at the edges.
 */
class GridItemDecoration(space: Float, spanCount: Int) : SpaceItemDecoration(0f, space, spanCount)
