package com.fendebex.puzzle.base

import kotlinx.coroutines.delay

/**
 * Drives an IGame and pushes each non-null state first to the IView, then to one optional
 * listener; auto replays the game's scripted solution.
 */
open class GameEngine<T>(val game: IGame<T>, private val view: IView<T>) {

    private var action: ((T) -> Unit)? = null

    fun onStateUpdate(action: (T) -> Unit) {
        this.action = action
    }

    fun dispatch(event: Any) {
        game.dispatch(event)?.let {
            view.onState(it)
            action?.invoke(it)
        }
    }

    fun start(level: Int = 0) {
        game.start(level)?.let {
            view.onState(it)
            action?.invoke(it)
        }
    }

    open suspend fun auto(restart: Boolean = true, level: Int = 0, initDelay: Long = 500) {
        if (restart) {
            start(level)
        }
        delay(initDelay)
        // Each pair is (event, wait ms): [(a,100),(b,200)] dispatches a, waits 100 ms, then
        // dispatches b and waits 200 ms.
        game.solution().forEach {
            dispatch(it.first)
            delay(it.second)
        }
    }
}
