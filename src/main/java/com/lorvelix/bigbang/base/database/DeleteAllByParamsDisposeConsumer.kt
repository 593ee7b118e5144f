/*
 * Receives the Boolean emitted by a delete pipeline and discards it, including null.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Consumer

object DeleteAllByParamsDisposeConsumer : Consumer<Boolean>{

    override fun accept(t: Boolean?) {

    }

}
