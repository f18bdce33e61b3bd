package com.fendebex.puzzle

/**
 * Custom config building the game params from row and col.
 * This implementation only supports row and col config.
 *
 */
class Game2RowColConfig: CustomConfig {

    /**
     * Hides the type spinner and its title, since params ignores type.
     */
    override fun invisible(): List<Int> {
        return listOf(R.id.typeSpinner, R.id.typeTitle)
    }

    override fun params(input: Map<Int, String>): String {
        val row: Int? = input[R.id.rowEditor]?.toIntOrNull()
        val col: Int? = input[R.id.colEditor]?.toIntOrNull()
        // For example "5" and "6" -> "5x6". Text that is not a number, or a value outside 2..10,
        // returns an "Error:" message.
        return if (row == null || col == null) {
            "Error: row, col is invalid"
        } else if (row in 2..10 && col in 2..10) {
            "${row}x${col}"
        } else {
            "Error: row, col must between 2 and 10"
        }
    }
}
