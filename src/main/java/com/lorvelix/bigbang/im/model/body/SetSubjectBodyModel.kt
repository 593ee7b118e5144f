/*
 * Message body carrying a new subject text, which may be null.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

class SetSubjectBodyModel(var subject: String?) : IMBaseModel
