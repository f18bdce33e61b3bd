package com.fendebex.puzzle

/**
 * Custom config building the game params from row and col.
 * This implementation only supports row and col config.
 *
 */
class RowColConfig(private val minRC: Int = 2, private val maxRC: Int = 10) : CustomConfig {

    /**
     * Hides the type spinner and its title, since params ignores type.
     */
    override fun invisible(): List<Int> {
        return listOf(R.id.typeSpinner, R.id.typeTitle)
    }

    override fun params(input: Map<Int, String>): String {
        val row: Int? = input[R.id.rowEditor]?.toIntOrNull()
        val col: Int? = input[R.id.colEditor]?.toIntOrNull()
        // For example "5" and "6" -> "5x6". Text that is not a number, or a value outside
        // minRC..maxRC, returns an "Error:" message.
        return if (row == null || col == null) {
            "Error: row, col is invalid"
        } else if (row in minRC..maxRC && col in minRC..maxRC) {
            "${row}x${col}"
        } else {
            "Error: row, col must between $minRC and $maxRC"
        }
    }
}
