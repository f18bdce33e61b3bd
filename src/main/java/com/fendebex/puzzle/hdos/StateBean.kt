package com.fendebex.puzzle.hdos

/**
 * Equality and hashCode compare board rows by array reference, not content.
 */
data class StateBean(
    /**
     * # 0可用，-1部分规则不允许，1标识大橙子，2标识关云长，3标识张飞，4标识赵云，5标识马超，6 标识黄忠，7标识小兵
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
