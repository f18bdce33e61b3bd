package com.fendebex.puzzle.hdos

import com.fendebex.puzzle.base.AbstractGame

/**
 * The HDOS rules: the cursor covers two side-by-side cells and "ok" swaps them for one move;
 * blocks fall, three or more of one colour in a row or column clear, then blocks fall again and
 * new matches clear in turn. An empty board wins; no moves left with blocks on it loses.
 */
class Game : AbstractGame<StateBean>() {

    private var level = 0

    /**
     * One state for the whole game, so a board animation still running after a restart draws the
     * new board.
     */
    private val state = StateBean(MutableList(ROW) { IntArray(COL) { -1 } }, mutableListOf(), 0, 0, 0)

    /** True from a swap until the board settles; other input waits meanwhile. */
    private var busy = false

    override fun start(level: Int): StateBean {
        this.level = level
        load(level).forEachIndexed { r, row -> row.copyInto(state.board[r]) }
        state.list.clear()
        state.scaleR = START_R
        state.scaleC = START_C
        state.moveLeft = swaps(level).size
        busy = false
        return state
    }

    override fun dispatch(event: Any): StateBean? {
        // "ok1" comes after every drawn state; it only works while the board is settling.
        if (event == "ok1") return settle()
        if (busy) return null
        return when (event) {
            "up" -> moveTo(state.scaleR - 1, state.scaleC)
            "down" -> moveTo(state.scaleR + 1, state.scaleC)
            "left" -> moveTo(state.scaleR, state.scaleC - 1)
            "right" -> moveTo(state.scaleR, state.scaleC + 1)
            "ok" -> swap()
            is Pair<*, *> -> moveTo(event.first as? Int ?: return null, event.second as? Int ?: return null)
            else -> null
        }
    }

    /**
     * The level's swaps as cursor moves from the start cell and "ok", each "ok" waiting out every
     * explosion it sets off.
     */
    override fun solution(): List<Pair<Any, Long>> {
        val board = load(level)
        var r = START_R
        var c = START_C
        val events = mutableListOf<Pair<Any, Long>>()
        for ((sr, sc) in swaps(level)) {
            while (r > sr) { events.add("up" to MOVE_DELAY); r-- }
            while (r < sr) { events.add("down" to MOVE_DELAY); r++ }
            while (c > sc) { events.add("left" to MOVE_DELAY); c-- }
            while (c < sc) { events.add("right" to MOVE_DELAY); c++ }
            board[r][c] = board[r][c + 1].also { board[r][c + 1] = board[r][c] }
            var clears = 0
            while (true) {
                val fell = fall(board)
                val cleared = clear(board)
                if (cleared.isNotEmpty()) clears++
                if (!fell && cleared.isEmpty()) break
            }
            events.add("ok" to OK_DELAY + clears * CLEAR_DELAY)
        }
        return events
    }

    /** Keeps the cursor's two cells inside the board; null when it does not move. */
    private fun moveTo(row: Int, col: Int): StateBean? {
        val r = row.coerceIn(0, ROW - 1)
        val c = col.coerceIn(0, COL - 2)
        if (r == state.scaleR && c == state.scaleC) return null
        state.scaleR = r
        state.scaleC = c
        return state
    }

    /** Swapping two equal (or two empty) cells changes nothing and costs no move. */
    private fun swap(): StateBean? {
        val row = state.board[state.scaleR]
        val c = state.scaleC
        if (state.moveLeft <= 0 || row[c] == row[c + 1]) return null
        row[c] = row[c + 1].also { row[c + 1] = row[c] }
        state.moveLeft--
        busy = true
        step()
        return state
    }

    /** One more fall and clear; once nothing changes, the end of the game is checked. */
    private fun settle(): StateBean? {
        if (!busy) return null
        if (step()) return state
        busy = false
        if (state.board.all { row -> row.all { it == -1 } }) fireSuccess()
        else if (state.moveLeft == 0) fireFail()
        return null
    }

    /** Blocks fall, then matches clear into the list for LayerBoard to animate. */
    private fun step(): Boolean {
        val fell = fall(state.board)
        val cleared = clear(state.board)
        state.list.clear()
        state.list.addAll(cleared)
        return fell || cleared.isNotEmpty()
    }

    companion object {
        private const val ROW = 7
        private const val COL = 6
        private const val START_R = 6
        private const val START_C = 2
        private const val MOVE_DELAY = 200L
        private const val OK_DELAY = 400L

        // The explosion animation takes 9 frames of 100 ms.
        private const val CLEAR_DELAY = 1100L

        /**
         * One level a line: the board's 7 rows from the top ('.' empty, '0'..'4' a colour), then
         * the solution's swaps as row and left column. The move count is the number of swaps.
         */
        private val LEVELS = arrayOf(
            "...... ...... ...... .....0 .....1 ....10 ....10 | 44",
            "...... ...... ..0... ..1... ..1... ..0... ..10.. | 51",
            "...... ...... ...... ...... ....10 ....01 ....01 | 44",
            "...... ...... ...... ....0. ....1. ....1. ...001 | 64",
            "...... ...... ...... ...... ...0.. .1.1.. .1.00. | 42 51",
            "...... ...... ...... ...... ...... .00.1. .01.1. | 50 53",
            "...... ...... ...... ...... 0..... 1.1... 0.01.. | 40 60",
            "...... ...... ...... .2.... .00... 011... 122... | 31 32",
            "...... ...... ...... .0.... .1.... 122... 2100.. | 50 50",
            "...... ...... ...... ....1. ...21. ...10. .0.022 | 53 52",
            ".1.... .2.... .2.... .0.... .2.... .0.... .110.. | 00 41",
            "...... ...... ...... ...1.. .0.0.. .1.1.. .2202. | 32 51 63",
            "...... ...... ...... ...... .001.. .021.. .122.. | 40 52 53",
            "...... ...... .1.... 12.... 02.... 00.... 12.1.. | 60 61 60",
            "...... ...... ...... ...0.. ..00.. 1.12.. 1.22.. | 50 53 53",
            "...... ...... ...... ...... ..2.1. ..2201 ..0010 | 41 54 54",
            "...... ...... ...... ...... ..20.. ..00.0 .21211 | 43 52 62",
            "...... ...... ...... .2.... .2.... 20.0.. 1011.. | 52 31 60",
            "...... ...... ...... 2..... 2.1... 1.2... 100.0. | 51 50 63",
            "...... ...... ...... ...... ...1.. .020.. 11022. | 52 53 54 62",
            "...... ...... ...... ....0. ....0. .1.22. .1.201 | 51 54 64 63",
            "...... ...... ...... ..2... ..2..1 0.1..2 0.01.2 | 32 44 50 54",
            "...... ...... ...... ...... ..20.. .1022. .1010. | 50 51 52 62",
            "...... ...... ...... ...1.. ..33.. .22321 .01001 | 53 61 61 54",
            "...... ...... ...... .....0 ..2.03 ..1233 ..1210 | 34 42 52 64",
            "...... ...... 0..... 2..... 2.10.. 0.13.. 2.331. | 52 51 50 62",
            "...... ...... ...2.. .1.2.. .3.3.. .1.20. 10023. | 31 42 53 63",
            "...... .1.... .3.... .3.... 21.3.. 10.0.. 22.0.. | 10 40 41 52 51",
            "...... ...... ...3.. ...0.. .130.. .231.2 .120.3 | 52 54 60 63 63",
            "...... ...... .....3 ....22 ....01 ..3021 ..1032 | 43 44 52 43 54",
            "...... ...... ...... ...... .3...1 .03321 .22010 | 60 53 52 61 64",
            "...... ...... .1.... .0.... .3.20. .2.300 131022 | 31 43 52 51 53",
            "...... ...... ...... ..2... ..03.2 .012.3 .02311 | 41 54 53 52 52",
            "...... ...... ...... ...... 2403.. 04123. 420131 | 40 41 50 61 61 64",
            "...... 1..... 1..... 4..... 3..0.. 3.200. 231244 | 52 60 60 61 60 62"
        )

        private fun load(level: Int): MutableList<IntArray> =
            LEVELS[level].substringBefore('|').trim().split(' ').map { row ->
                IntArray(COL) { if (row[it] == '.') -1 else row[it] - '0' }
            }.toMutableList()

        private fun swaps(level: Int): List<Pair<Int, Int>> =
            LEVELS[level].substringAfter('|').trim().split(' ').map { it[0] - '0' to it[1] - '0' }

        /** Lets every block drop onto the one below; true when any moved. */
        private fun fall(board: MutableList<IntArray>): Boolean {
            var fell = false
            for (c in 0 until COL) {
                var to = ROW - 1
                for (r in ROW - 1 downTo 0) {
                    if (board[r][c] == -1) continue
                    if (r != to) {
                        board[to][c] = board[r][c]
                        board[r][c] = -1
                        fell = true
                    }
                    to--
                }
            }
            return fell
        }

        /** Empties every run of three or more of one colour; gives (row, col, colour) of each. */
        private fun clear(board: MutableList<IntArray>): List<Triple<Int, Int, Int>> {
            val hit = mutableSetOf<Pair<Int, Int>>()
            for (r in 0 until ROW) for (c in 0 until COL) {
                val v = board[r][c]
                if (v == -1) continue
                if (c + 2 < COL && board[r][c + 1] == v && board[r][c + 2] == v) {
                    for (k in 0..2) hit.add(r to c + k)
                }
                if (r + 2 < ROW && board[r + 1][c] == v && board[r + 2][c] == v) {
                    for (k in 0..2) hit.add(r + k to c)
                }
            }
            return hit.map { (r, c) -> Triple(r, c, board[r][c]) }.also { list ->
                list.forEach { board[it.first][it.second] = -1 }
            }
        }
    }
}
