/*
 * Holds one puzzle state: a mutable board grid, element positions, the movable side's scale values
 * and remaining moves.
 */
package com.fendebex.puzzle.hdos

data class StateBean(
    /**
     * # -1为空，0到4标识五种颜色
     */
    val board: MutableList<IntArray>,
    /**
     * 所有元素位置信息
     */
    val list: MutableList<Triple<Int, Int, Int>>,
    /**
     * 那一边可移动
     */
    var scaleR: Int,
    var scaleC: Int,
    /**
     * * 移动后情况，0不可移动，>0剩余步数
     */
    var moveLeft: Int,
)
