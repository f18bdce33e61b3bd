package com.fendebex.puzzle.jni

/**
 * The native puzzle backends. The ordinal is handed to the native library, so keep the order.
 */
enum class BackendName {
    FLIP, FIFTEEN, SIXTEEN, PATTERN
}
