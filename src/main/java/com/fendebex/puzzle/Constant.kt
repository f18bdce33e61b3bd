/*
 * Holds shared keys; PREFERENCE names the preferences file where GameConfig stores levels.
 */
package com.fendebex.puzzle

class Constant {

    companion object {
        const val PREFERENCE = "record"
        const val GAME = "game"
    }
}
