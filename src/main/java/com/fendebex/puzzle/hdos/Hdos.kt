/*
 * Stores the highest unlocked level in a private preferences file named "hdos".
 */
package com.fendebex.puzzle.hdos

import android.content.Context
import android.content.SharedPreferences
import com.fendebex.puzzle.MyApplication
import kotlin.math.max
import kotlin.math.min

class Hdos {

    private val context by lazy { MyApplication.context }
    private val preferences by lazy { context.getSharedPreferences("hdos", Context.MODE_PRIVATE) }

    fun getLevel(): Int = preferences.getInt("level", 0)

    fun setLevel(value: Int) {
        // The stored level only rises and is capped at 34. If 5 is stored, setLevel(3) keeps 5 and
        // setLevel(40) stores 34.
        preferences.edit().putInt("level", min(34, max(value, getLevel()))).apply()
    }
}
