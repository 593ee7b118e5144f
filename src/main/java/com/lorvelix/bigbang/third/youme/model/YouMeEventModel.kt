/*
 * Carries one event's type, error code, optional channel ID and untyped extra parameter together.
 */
package com.lorvelix.bigbang.third.youme.model

class YouMeEventModel(     //事件类型
                          var eventType: Int,      //事件码
                          var errorCode: Int,      //频道ID
                          var channelID: String?,      //附带参数
                          var eventParam: Any?)
