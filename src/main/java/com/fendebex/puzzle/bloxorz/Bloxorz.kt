/*
 * Loads level maps from a packed asset and keeps the highest unlocked level in shared preferences.
 * getNewBean finds one level's bytes by summing the sizes of the earlier levels. It then fills a
 * Bean's header, grid and switch table in that order.
 */
package com.fendebex.puzzle.bloxorz

import android.content.Context
import android.content.SharedPreferences
import com.fendebex.puzzle.MyApplication

class Bloxorz {
    private val context: Context by lazy { MyApplication.context }
    private val preferences: SharedPreferences by lazy { context.getSharedPreferences("bloxorz", Context.MODE_PRIVATE) }

    private val mapData by lazy { context.assets.open("bloxorz.out").use { it.readBytes() } }

    private val size = arrayOf(
        64, 106, 94, 130, 178, 154, 127, 139, 79, 162,
        130, 140, 144, 156, 190, 120, 172, 190, 172, 184,
        160, 162, 184, 134, 171, 142, 166, 166, 217, 175,
        229, 154, 229
    )

    var level: Int
        get() = preferences.getInt("level", 0)
        set(value) {
            // The stored level never goes down and is capped at 32; for example, with 5 stored,
            // setting 3 keeps 5.
            val n = level.coerceAtLeast(value).coerceAtMost(32)
            preferences.edit().putInt("level", n).apply()
        }

    fun getNewBean(level: Int, data: ByteArray = mapData): Bean {
        val bean = Bean(level)

        // Level 1 starts at byte 64, which is the size of level 0, and spans 106 bytes.
        val list = data
            .drop(size.take(level).sum())
            .take(size[level])

        var i = 0

        bean.col = list[i++].toInt()
        bean.row = list[i++].toInt()
        bean.r = list[i++].toInt()
        bean.c = list[i++].toInt()

        bean.map = Array(bean.row) { ByteArray(bean.col) }

        repeat(bean.row) { r ->
            repeat(bean.col) { c ->
                bean.map[r][c] = list[i++]
            }
        }

        // Remaining bytes: cell index (unsigned) followed by two values for switch cells
        val extra = size[level] - 4 - (bean.row * bean.col)
        if (extra > 0) {
            // Makes one three-value entry for every three leftover bytes.
            bean.mapS = Array(extra / 3) { IntArray(3) }
            while (i < size[level]) {
                // Converts signed bytes to 0..255; for example, -1 becomes 255.
                val v = list[i++].toInt().let {
                    if (it < 0) it + 256
                    else it
                }
                // The index v is row-major; for example, with 10 columns, v=23 is row 2, column 3.
                if (bean.map[v / bean.col][v % bean.col].let { it == 2.toByte() || it == 3.toByte() }) {
                    bean.mapS[bean.mapSNum][0] = v
                    bean.mapS[bean.mapSNum][1] = list[i++].toInt()
                    bean.mapS[bean.mapSNum][2] = list[i++].toInt()
                    bean.mapSNum++
                }
            }
        }
        return bean
    }
}
