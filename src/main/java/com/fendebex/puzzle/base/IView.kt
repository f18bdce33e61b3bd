/*
 * State receiver for GameEngine; both hooks do nothing by default.
 */
package com.fendebex.puzzle.base

interface IView<T> {
    fun onState(state: T) {}
    fun addAnimationFinishListener(action: () -> Unit) {}
}
