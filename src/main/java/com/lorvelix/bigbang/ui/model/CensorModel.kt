/*
 * A reply without the censor field leaves it at 0, which lets the text pass.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

/**
 * Reply of the censor check (api/censor/check): censor 1 means the text is refused, any other
 * value lets it pass.
 */
class CensorModel : IBaseModel {
    var censor: Int = 0
}
