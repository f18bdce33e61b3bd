/*
 * Holds one success and one fail callback; registering again replaces the earlier one, and firing
 * before any registration does nothing.
 */
package com.fendebex.puzzle.base

/**
 *description: The abstract game
 *
 */
abstract class AbstractGame<T> : IGame<T> {
    private var sucAction: (() -> Unit)? = null
    private var failAction: (() -> Unit)? = null

    override fun onSuccess(suc: () -> Unit) {
        this.sucAction = suc
    }

    override fun onFail(fail: () -> Unit) {
        this.failAction = fail
    }

    override fun fireFail() {
        this.failAction?.invoke()
    }

    override fun fireSuccess() {
        this.sucAction?.invoke()
    }

    /**
     * The base ignores every event; subclasses that react to events override this.
     */
    override fun dispatch(event: Any): T? {
        return null
    }
}
