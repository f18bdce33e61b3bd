package com.fendebex.puzzle

import android.content.Context

/**
 * Context is accessed from here.
 *
 */
internal object AppContextProvider: () -> Context {
    /**
     * Reads MyApplication.context on every call, not once.
     */
    override fun invoke(): Context {
        return MyApplication.context
    }
}
