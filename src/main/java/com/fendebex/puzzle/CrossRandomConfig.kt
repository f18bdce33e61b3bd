package com.fendebex.puzzle

/**
 * Custom config building the game params from row, col and type.
 * This implementation supports two types: Crosses and Random.
 *
 */
class CrossRandomConfig: CustomConfig {

    override fun bySpinnerId(resId: Int): List<String> = listOf("Crosses", "Random")

    /**
     * Builds "<row>x<col>" plus "c" for Crosses, otherwise "r". A non-numeric entry or a missing
     * key yields an error string.
     */
    override fun params(input: Map<Int, String>): String {
        val row: Int? = input[R.id.rowEditor]?.toIntOrNull()
        val col: Int? = input[R.id.colEditor]?.toIntOrNull()
        val type: String? = input[R.id.typeSpinner]
        // Row and col 2..10 inclusive. For example "10", "2", "Random" -> "10x2r", and row 11
        // gives the range error.
        return if (row == null || col == null || type == null) {
            "Error: row, col or type is invalid"
        } else if (row in 2..10 && col in 2..10) {
            "" + row + "x" + col + if (type == "Crosses") "c" else "r"
        } else {
            "Error: row, col must between 2 and 10"
        }
    }
}
