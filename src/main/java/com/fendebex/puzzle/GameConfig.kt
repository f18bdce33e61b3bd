package com.fendebex.puzzle

import android.content.Context
import android.content.SharedPreferences

import com.fendebex.puzzle.base.BaseActivity
import com.fendebex.puzzle.jni.BackendName

import kotlin.math.max
import kotlin.math.min

open class GameConfig(val game: String, val name: Int, val icon: Int, val desc: Int, val entry: Class<out BaseActivity>) {

    /**
     * Lazy, so building a config never touches MyApplication.context. It is read on first
     * preference access.
     */
    private val context: Context by lazy { MyApplication.context }
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(Constant.PREFERENCE, Context.MODE_PRIVATE)
    }

    var stage: Array<String> = arrayOf()
    var disableBtn: Array<Int> = arrayOf()
    /**
     * Reads stage when called, so a stage assigned after construction is used. An index outside
     * stage throws.
     */
    var gameIdBySeed: (Int, Int) -> String = { seed, stageIndex -> stage[stageIndex] + "#" + seed }
    var maxLevel: Int = 100
    var adReward: String = "ca-app-pub-0000000000000000/0000000000"
    var backendName: BackendName? = null
    var customConfig: CustomConfig? = null

    /**
     * Key example: game "HRD", stage index 2 -> "HRD-l0:2". Returns 0 when nothing is stored.
     */
    fun getLevel(stageIndex: Int): Int = preferences.getInt(game + "-l0:" + stageIndex, 0)

    fun setLevel(stageIndex: Int, level: Int) {
        // The stored value only rises and is capped at maxLevel: stored 5 with level 3 keeps 5, and
        // level 150 stores 100.
        preferences.edit().putInt(game + "-l0:" + stageIndex, min(maxLevel, max(level, getLevel(stageIndex)))).apply()
    }
}
