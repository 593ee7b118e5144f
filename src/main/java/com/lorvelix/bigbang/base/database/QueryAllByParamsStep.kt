/*
 * Only aliases: each name is the same class as its target, so values pass between the two names
 * freely and no new type or behaviour exists.
 */
package com.lorvelix.bigbang.base.database

/**
 * The steps of the async query by params go by these names in QueryAllByParamsRunnable and its
 * consumer / map function: the runnable is the step that holds helper and callBack, the map
 * function copies the loaded results, the predicate lets only loaded results through.
 */
typealias QueryAllByParamsStep = QueryAllByParamsRunnable

typealias QueryAllByParamsMapper = QueryAllByParamsMapFunction

typealias QueryAllByParamsFilter = QueryAllByParamsPredicate
