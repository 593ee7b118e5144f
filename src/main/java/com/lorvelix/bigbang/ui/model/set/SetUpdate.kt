/*
 * Declares no fields and only marks the type as an IBaseModel.
 */
package com.lorvelix.bigbang.ui.model.set

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class SetUpdate: IBaseModel {
}
