/*
 * Holds one level's parsed grid, switch entries and position, and maps grid cells to screen
 * coordinates with a skewed projection centred by fixed offsets.
 */
package com.fendebex.puzzle.bloxorz

data class Bean(val level: Int) {
    var r: Int = 0
    var c: Int = 0

    var mapSNum: Int = 0
    var row: Int = 0
    var col: Int = 0

    var map: Array<ByteArray> = emptyArray()
    var mapS: Array<IntArray> = emptyArray()

    /**
     * These are computed on the first posX or posY call, so row and col must be set before then.
     */
    private val shiftX by lazy { 200 - (col * 22 + row * 7) / 2 }
    private val shiftY by lazy { 85 - (row * 11 - col * 4) / 2 }

    var curState: Int = 3

    fun posX(row: Int, col: Int): Int = col * 22 + row * 7 + shiftX
    fun posY(row: Int, col: Int): Int = row * 11 - col * 4 + shiftY

    fun print() {
        println("---begin print map ($row x $col)---")
        repeat(row) { r ->
            print("r=$r: ")
            repeat(col) { c ->
                print("${map[r][c]} ")
            }
            println()
        }
        println("----end print map ($row x $col)----")
    }
}
