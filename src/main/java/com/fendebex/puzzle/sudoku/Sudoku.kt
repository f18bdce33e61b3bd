/*
 * Tracks game progress for five difficulty levels. At construction it loads every saved board from
 * SudokuDBDao, works out how far each level is unlocked, adds blank BoardBean entries up to that
 * point, and loads hint HTML into a map shared by all instances. success and unlock move the
 * unlocked index forward, but only unlock writes to the database. getStatistic summarises a level
 * from boardMap, and getMoreCnt turns the board count into a growing, capped step value.
 */
package com.fendebex.puzzle.sudoku

import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.R
import com.fendebex.puzzle.db.SudokuDBDao
import diuf.sudoku.tools.HtmlLoader
import kotlin.math.max
import kotlin.math.min

class Sudoku(val context: MyApplication) {

    companion object {
        /**
         * Each constructed Sudoku fills this map, so getHintHtml returns null until one instance
         * exists.
         */
        private val hintHtml: HashMap<String, String> = HashMap()

        @JvmStatic
        fun getHintHtml(name: String): String? = hintHtml[name]
    }

    private val boardMap: MutableMap<Int, MutableMap<Int, BoardBean>> = HashMap()
    val cntMap: MutableMap<Int, Int> = hashMapOf(0 to 0, 1 to 0, 2 to 0, 3 to 0, 4 to 0)
    private val sudokuDBDao = SudokuDBDao(context)
    internal var dataChanged = -1    // 表示哪一个等级的数据发生了变化

    init {
        for (i in 0 until 5)
            boardMap[i] = HashMap()

        for (b in sudokuDBDao.queryData()) {
            val level1 = b.level1
            val level2 = b.level2
            boardMap[level1]!![level2] = b
            // A passed board unlocks the next one: saved rows 0 and 1 both passed give 2, while an
            // unpassed row 1 gives 1.
            cntMap[level1] = max(cntMap[level1]!!, if (b.passed == 1) level2 + 1 else level2)
        }

        for (level1 in 0 until 5) {
            // The range is inclusive, so every level holds at least index 0 even with an empty
            // database.
            for (level2 in 0..cntMap[level1]!!) {
                if (boardMap[level1]!![level2] == null) { // 填补游戏对象
                    boardMap[level1]!![level2] = BoardBean(level1, level2)
                }
            }
        }

        hintHtml.putAll(initHints())
    }

    // 返回的数据，只包含unlock的部分
    fun getDataMap(level1: Int) = boardMap[level1]!!
    fun getData(level1: Int, level2: Int) = boardMap[level1]!![level2]!!
    fun getStatistic(): Map<Int, StatisticBean> {
        return mapOf(
            0 to getStatistic(0),
            1 to getStatistic(1),
            2 to getStatistic(2),
            3 to getStatistic(3),
            4 to getStatistic(4),
        )
    }
    /**
     * unlock counts every entry, but the time and error figures use passed boards only, and errCnt
     * counts boards that had errors rather than the errors themselves.
     */
    private fun getStatistic(level: Int): StatisticBean {
        val data = getDataMap(level)
        val unlock = data.size
        var passed = 0
        var timeSum = 0
        var timeMin = Int.MAX_VALUE
        var errCnt = 0
        var errSum = 0
        for (b in data.values) {
            if (b.passed == 1) {
                passed++
                timeSum += b.timeSec2
                timeMin = min(timeMin, b.timeSec2)
                if (b.errorCnt2 > 0) {
                    errCnt++
                    errSum += b.errorCnt2
                }
            }
        }

        // With nothing passed, timeMin would still be Int.MAX_VALUE, so 0 is returned instead.
        return StatisticBean(unlock, passed, timeSum, if (passed > 0) timeMin else 0, errCnt, errSum)
    }


    fun getMoreCnt(level: Int, moreCnt: Int): Int {

        if (moreCnt == -1) {
            return moreCnt
        }
        if (moreCnt == 180) {
            return -1
        }

        // The board count is rounded up to the next multiple of 50 and every result is capped at
        // 180; with 60 boards, successive calls give 0 → 100 → 150 → 180 → -1, while with 3 boards
        // the value stops at 150.
        return min(if (moreCnt == 0)
            (boardMap[level]!!.size+50) / 50 * 50
        else
            min(moreCnt + 50, (boardMap[level]!!.size+50) / 50 * 50 + 100), 180)
    }

    fun success(level1: Int, level2: Int) {
        // This only raises the count and saves nothing; dataChanged records which level changed.
        cntMap[level1] = max(cntMap[level1]!!, level2 + 1)
        val unlocked = cntMap[level1]!!
        if (boardMap[level1]!![unlocked] == null)
            boardMap[level1]!![unlocked] = BoardBean(level1, unlocked)
        this.dataChanged = level1
    }

    fun unlock(level1: Int, level2: Int) {
        // This sets the count directly, so it can lower it, and it replaces any existing board
        // with a fresh one before saving.
        cntMap[level1] = level2
        boardMap[level1]!![level2] = BoardBean(level1, level2)
        sudokuDBDao.insertOrUpdate(boardMap[level1]!![level2]!!)
    }

    fun levelDesc(level: Int): String {
        // Any level outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return context.resources.getString(intArrayOf(
            R.string.level_easy,
            R.string.level_medium,
            R.string.level_hard,
            R.string.level_expert,
            R.string.level_17clue,
        )[level])
    }

    fun getDao(): SudokuDBDao {
        return sudokuDBDao
    }


    private fun initHints(): Map<String, String> {
        return try {
            val map: MutableMap<String, String> = LinkedHashMap()
            val assets = context.assets
            // Files are keyed by bare file name, so for a zh language the same names in hints-zh
            // replace these entries.
            for (name: String in assets.list("hints/")!!) {
                val html = assets.open("hints/$name").bufferedReader().use { it.readText() }
                map[name] = HtmlLoader.formatColors(html)
            }

            if (!context.language.endsWith("zh"))
                return map

            for (name: String in assets.list("hints-zh/")!!) {
                val html = assets.open("hints-zh/$name").bufferedReader().use { it.readText() }
                map[name] = HtmlLoader.formatColors(html)
            }

            map
        } catch (ex: Throwable) {
            emptyMap()
        }
    }
}
