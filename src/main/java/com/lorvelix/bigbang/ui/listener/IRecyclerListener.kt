/*
 * Refresh and load-more callbacks whose default bodies do nothing, so overriding either is
 * optional.
 */
package com.lorvelix.bigbang.ui.listener

interface IRecyclerListener {

    fun refreshDataBack() = Unit


    fun moreDataBack() = Unit

}
