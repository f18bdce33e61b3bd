package com.fendebex.puzzle

import com.fendebex.puzzle.jni.BackendName
import com.fendebex.puzzle.jni.JniEntryActivity

/**
 * A game played by the native puzzles library, opened through JniEntryActivity.
 * maxRC and minRC bound the rows and columns of a custom game.
 */
class JniGameConfig(game: String, name: Int, icon: Int, desc: Int, backendName: BackendName) :
    GameConfig(game, name, icon, desc, JniEntryActivity::class.java) {
    var maxRC = 10
    var minRC = 2

    init {
        this.backendName = backendName
    }
}
