/*
 * Describes a custom game form: params turns field text keyed by view id into a game string, and
 * the other members default to nothing.
 */
package com.fendebex.puzzle

interface CustomConfig {

    fun invisible(): List<Int> = emptyList()
    fun params(input: Map<Int, String>): String
    fun byId(resId: Int): Any? = null
    fun bySpinnerId(resId: Int): List<String>? = null
}
