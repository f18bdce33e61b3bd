/*
 * Level-selection screen for one Game, chosen by the "game" intent extra. The base class's
 * callbacks are all answered from that Game: its stage titles, its level count, its unlocked level
 * per stage and its reward ad unit. Picking a level starts JniGameActivity with the level, the
 * stage index and the game name. An ad unlock saves the picked level as that stage's unlocked
 * level.
 */
package com.fendebex.puzzle.jni

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.fendebex.puzzle.Game
import com.fendebex.puzzle.R
import com.fendebex.puzzle.base.BaseEntryActivity
import com.fendebex.puzzle.base.GameConfigDialog

class JniEntryActivity : BaseEntryActivity() {
    /**
     * Resolved on first use; it throws if the "game" extra is missing or names no Game constant,
     * because of !! and valueOf.
     */
    private val game by lazy {
        Game.valueOf(intent.getStringExtra("game")!!)
    }
    override fun descForLevel2(): Array<String> {
        return game.stage
    }

    override fun totalCount2(stageIndex: Int): Int {
        return game.maxLevel
    }

    override fun unlockCount2(stageIndex: Int): Int {
        return game.getLevel(stageIndex)
    }

    private val dialog by lazy { GameConfigDialog(game.game, this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.setting)?.setOnClickListener {
            dialog.show()
        }
    }

    override fun adUnitId(): String {
        return game.adReward
    }

    override fun startIntent2(pos: Int, stageIndex: Int) {
        val intent = Intent(this, JniGameActivity::class.java)
        intent.putExtra("level", pos)
        intent.putExtra("l0",stageIndex)
        intent.putExtra("game", game.game)
        startActivity(intent)
    }

    override fun unlockByAd2(pos: Int, stageIndex: Int) {
        game.setLevel(stageIndex, pos)
    }
}
