/*
 * Records a failed send: the target id, the error code and the error message.
 */
package com.lorvelix.bigbang.im.model.body

class SendFailedModel(var mToId: String?,
                      var mFailedCode: Int?,
                      var mFailedMessage: String?)
