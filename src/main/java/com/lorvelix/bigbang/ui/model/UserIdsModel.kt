/*
 * Holds a list of id strings that must be assigned before reading.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class UserIdsModel : IBaseModel {
      lateinit var list: List<String>
}
