package com.lorvelix.bigbang.common.itemdecoration

/**
 * The hot album grids: edge and space in dp.
 */
class AlbumHotItemDecoration(edge: Int, space: Int) : SpaceItemDecoration(edge.toFloat(), space.toFloat())
