/*
 * Game logic contract: start and dispatch return a state or null, which GameEngine ignores.
 */
package com.fendebex.puzzle.base

interface IGame<T> {

    fun start(level: Int = 0): T?

    fun dispatch(event: Any): T?

    fun solution(): List<Pair<Any, Long>> {
        return emptyList()
    }

    fun fireSuccess(){}

    fun fireFail(){}

    fun onSuccess(suc: () -> Unit){}

    fun onFail(fail: () -> Unit){}
}
