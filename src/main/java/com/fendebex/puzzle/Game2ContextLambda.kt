package com.fendebex.puzzle

import android.content.Context

/**
 * Context is accessed from here.
 *
 */
internal object Game2ContextLambda: () -> Context {
    /**
     * Reads MyApplication.context on every call, not once.
     */
    override fun invoke(): Context {
        return MyApplication.context
    }
}
