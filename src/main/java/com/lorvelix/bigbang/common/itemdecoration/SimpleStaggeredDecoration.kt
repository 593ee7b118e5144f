package com.lorvelix.bigbang.common.itemdecoration

/**
 * The works wall of a group space.
 */
class SimpleStaggeredDecoration : SpaceItemDecoration(4f, 4f)
