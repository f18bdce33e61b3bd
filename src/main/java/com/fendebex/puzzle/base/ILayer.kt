/*
 * A drawable layer that takes game state and paints it onto a Canvas.
 */
package com.fendebex.puzzle.base

import android.graphics.Canvas

interface ILayer<T> {
    fun onState(state: T)
    fun render(canvas: Canvas)
    fun addAnimationFinishListener(){}
}
