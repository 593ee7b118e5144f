/*
 * Pairs an integer type code with a message id, without IMBaseModel.
 */
package com.lorvelix.bigbang.im.model.body

class HandleMessageModel(var type: Int, var message_id: String?)
