/*
 * Builds the fixed list of game configurations once, indexes it by game key and serves lookups
 * from that index. Plain GameConfig entries open their own entry activity, while JniGameConfig
 * entries name a native backend and are filled in through apply with stage labels, disabled views
 * and a custom config. Lookup by an unknown key throws instead of returning null.
 */
package com.fendebex.puzzle

import com.fendebex.puzzle.bloxorz.BloxorzEntryActivity
import com.fendebex.puzzle.hdos.HdosEntryActivity
import com.fendebex.puzzle.hrd.HrdEntryActivity
import com.fendebex.puzzle.jni.BackendName
import com.fendebex.puzzle.sudoku.SudokuEntryActivity

/**
 * Registry of all games, looked up by their game key.
 */
class Game {

    companion object {
        private val list: List<GameConfig> = listOf(
            GameConfig("SUDOKU", R.string.sudoku, R.drawable.icon_sudoku, R.string.sudoku_intro,
                SudokuEntryActivity::class.java),
            JniGameConfig("FLIP", R.string.flip, R.drawable.icon_flip, R.string.flip_desc, BackendName.FLIP).apply {
                stage = arrayOf("3x3 Crosses", "4x4 Crosses", "5x5 Crosses", "3x3 Random", "4x4 Random", "5x5 Random")
                // The stage index picks one of six fixed ids in the same order as stage, for example
                // seed 7, stage 2 -> "5x5c#7". A stage index above 5 throws.
                gameIdBySeed = CrossRandomGameIdBySeed
                customConfig = CrossRandomConfig()
            },
            JniGameConfig("FIFTEEN", R.string.fifteen, R.drawable.icon_fifteen, R.string.fifteen_desc,
                BackendName.FIFTEEN).apply {
                stage = arrayOf("4x4", "5x5", "6x6")
                // The tips, tips count and setting view ids are listed for both FIFTEEN and
                // SIXTEEN.
                disableBtn = arrayOf(R.id.tips, R.id.tipsCnt, R.id.setting)
                customConfig = RowColConfig()
            },
            JniGameConfig("SIXTEEN", R.string.sixteen, R.drawable.icon_sixteen, R.string.sixteen_desc,
                BackendName.SIXTEEN).apply {
                stage = arrayOf("4x4", "5x5", "6x6")
                disableBtn = arrayOf(R.id.tips, R.id.tipsCnt, R.id.setting)
                customConfig = RowColConfig()
            },
            JniGameConfig("Nonograms", R.string.nonograms, R.drawable.icon_nonograms, R.string.nonograms_desc,
                BackendName.PATTERN).apply {
                stage = arrayOf("10x10", "15x15", "20x20")
                // maxRC and minRC must be set before customConfig, because RowColConfig reads them
                // once at construction and so gets the range 5..30 instead of its default 2..10.
                maxRC = 30
                minRC = 5
                customConfig = RowColConfig(minRC, maxRC)
            },
            GameConfig("BLOXORZ", R.string.bloxorz, R.drawable.icon_bloxorz, R.string.bloxorzHelp,
                BloxorzEntryActivity::class.java),
            GameConfig("HDOS", R.string.hdos, R.drawable.icon_hdos, R.string.hdos_intro,
                HdosEntryActivity::class.java),
            GameConfig("HRD", R.string.hrd, R.drawable.icon_hrd, R.string.hrd_intro,
                HrdEntryActivity::class.java),
        )

        /**
         * If two entries shared a game key, associateBy would keep only the later one.
         */
        private val map: Map<String, GameConfig> = list.associateBy { it.game }

        /**
         * Each call builds a new array, so callers cannot change the registry through it.
         */
        fun values(): Array<GameConfig> = list.toTypedArray()

        /**
         * A key missing from the map makes the !! throw a NullPointerException, for example
         * valueOf("flip") because keys are case sensitive.
         */
        fun valueOf(value: String): GameConfig = map[value]!!
    }
}
