/*
 * Contract for a hosted game: start, auto-play, config access and optional outcome callbacks.
 */
package com.fendebex.puzzle.base

interface IApp {
    suspend fun auto(restart: Boolean = true, level: Int = 0, initDelay: Long = 500L)
    fun start(level: Int = 0)
    fun gameConfig(): GameConfig
    fun onSuccess(suc: () -> Unit) {}
    fun onFail(fail: () -> Unit) {}
}
