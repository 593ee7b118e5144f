package com.lorvelix.bigbang.common.itemdecoration

/**
 * The story grid of a profile; the full-row header gets no side space.
 */
class StoryItemDecoration : SpaceItemDecoration(0f, 2f)
