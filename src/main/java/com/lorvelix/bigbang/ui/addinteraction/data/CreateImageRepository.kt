/*
 * Declares an empty repository class with no members or behavior.
 */
package com.lorvelix.bigbang.ui.addinteraction.data

class CreateImageRepository {
}
