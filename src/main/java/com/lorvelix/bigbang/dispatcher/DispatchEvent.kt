/*
 * Pairs a nullable, reassignable event name with an untyped, nullable payload.
 */
package com.lorvelix.bigbang.dispatcher

class DispatchEvent(var event: String?, var eventObject: Any?)
