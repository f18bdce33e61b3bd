/*
 * Reads the screen's pixel width and height from the application context's display metrics on
 * first access, then keeps them.
 */
package com.fendebex.puzzle.utils

import com.fendebex.puzzle.MyApplication

class Display {
    companion object {
        val width: Int by lazy {
            MyApplication.context.resources.displayMetrics.widthPixels
        }
        val height: Int by lazy{
            MyApplication.context.resources.displayMetrics.heightPixels
        }
    }
}
