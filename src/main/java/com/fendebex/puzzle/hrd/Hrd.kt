/*
 * Keeps the highest unlocked level in a private preferences file named "hrd", opened lazily from
 * the application context.
 */
package com.fendebex.puzzle.hrd

import android.content.Context
import android.content.SharedPreferences
import com.fendebex.puzzle.MyApplication
import kotlin.math.max
import kotlin.math.min

class Hrd {
    private val context: Context by lazy { MyApplication.context }
    private val preferences: SharedPreferences by lazy { context.getSharedPreferences("hrd", Context.MODE_PRIVATE) }

    var level: Int
        get() = preferences.getInt("level", 0)
        set(value) {
            // The stored level can only rise and is capped at 39. With 5 stored, setting 3 keeps 5
            // and setting 50 stores 39.
            preferences.edit().putInt("level", min(39, max(value, level))).apply()
        }
}
