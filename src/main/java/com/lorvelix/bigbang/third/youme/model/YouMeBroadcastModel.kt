package com.lorvelix.bigbang.third.youme.model

/**
 * A voice engine broadcast as posted under "you_me_broadcast": its type, channel, two parameters
 * and content.
 */
class YouMeBroadcastModel(var broadcastType: Int,
                          var channelID: String?,
                          var param1: String?,
                          var param2: String?,
                          var content: String?)
