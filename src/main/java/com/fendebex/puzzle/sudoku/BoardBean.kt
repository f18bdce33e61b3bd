/*
 * Holds the progress of one board, keyed by two level numbers. It tracks the current attempt's
 * time and error counts, the best time, the errors of the last success, a pass flag, a saved state
 * and an ad counter. incTime and incError grow the current attempt. success moves those values
 * into the "2" fields and clears the attempt. toExtra and fromExtra round-trip the five counters,
 * but not state or passed, as a JSON object.
 */
package com.fendebex.puzzle.sudoku

import com.google.gson.Gson

data class BoardBean(val level1: Int, val level2: Int) {
    @JvmField
    var state: ByteArray? = null
    @JvmField
    var passed = 0
    var timeSec = 0
    var timeSec2 = 0
    var errorCnt = 0
    var errorCnt2 = 0
    private val defaultAdCnt = 2
    private val KEY_TIME_SEC = "timeSec"
    private val KEY_TIME_SEC2 = "timeSec2"
    private val KEY_ERROR_CNT = "errorCnt"
    private val KEY_ERROR_CNT2 = "errorCnt2"
    private val KEY_AD_CNT = "adCnt"
    var adCnt = defaultAdCnt

    fun restart() {
        errorCnt = 0
        timeSec = 0
        state = null
    }

    fun incError() {
        errorCnt += 1
    }

    fun incTime() {
        timeSec += 1
    }

    fun success() {
        passed = 1
        // Keeps the smaller of the current and best times, with a stored 0 meaning no best yet:
        // best 0 and time 95 gives 95, then a later time of 80 against 95 gives 80.
        timeSec2 = if (timeSec2 > 0) timeSec.coerceAtMost(timeSec2) else timeSec
        errorCnt2 = errorCnt
        timeSec = 0
        errorCnt = 0
        state = null
    }

    fun fromExtra(str: String) {
        runCatching {
            // This return leaves fromExtra at once, so an empty string changes no field.
            if (str.isEmpty()) return
            @Suppress("UNCHECKED_CAST")
            val map = Gson().fromJson(str, Map::class.java) as Map<String, Any?>
            timeSec = (map[KEY_TIME_SEC] as Double?)?.toInt() ?: 0
            timeSec2 = (map[KEY_TIME_SEC2] as Double?)?.toInt() ?: 0
            errorCnt = (map[KEY_ERROR_CNT] as Double?)?.toInt() ?: 0
            errorCnt2 = (map[KEY_ERROR_CNT2] as Double?)?.toInt() ?: 0
            // A missing key falls back to 0, or to defaultAdCnt for adCnt; a parse or cast failure
            // is rethrown by getOrThrow.
            adCnt = (map[KEY_AD_CNT] as Double?)?.toInt() ?: defaultAdCnt
        }.getOrThrow()
    }

    fun toExtra(): String {
        val map: MutableMap<String, Int> = mutableMapOf(
            KEY_TIME_SEC to timeSec,
            KEY_TIME_SEC2 to timeSec2,
            KEY_ERROR_CNT to errorCnt,
            KEY_ERROR_CNT2 to errorCnt2,
            KEY_AD_CNT to adCnt
        )
        return Gson().toJson(map)
    }

    override fun toString(): String {
        return "$level1-$level2:pass($passed), time($timeSec, $timeSec2), error($errorCnt, $errorCnt2)"
    }
}
