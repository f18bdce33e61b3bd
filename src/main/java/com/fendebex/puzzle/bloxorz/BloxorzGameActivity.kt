/*
 * Hosts the block-rolling puzzle screen on the shared game activity base. Button clicks go
 * straight to GameView, and the engine built in doGetGameEngine only forwards level starts to that
 * same view, so game state lives in GameView rather than in the String-typed engine. configGame
 * supplies the layout, help text and the disabled tips button.
 */
package com.fendebex.puzzle.bloxorz

import android.os.Bundle
import android.view.View
import com.fendebex.puzzle.R
import com.fendebex.puzzle.base.AbstractGame
import com.fendebex.puzzle.base.BaseGameActivity
import com.fendebex.puzzle.base.GameEngine
import com.fendebex.puzzle.base.IGame
import com.fendebex.puzzle.base.IView

class BloxorzGameActivity : BaseGameActivity<String>() {
    override fun incLevel(level: Int) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Directions: 0 = up, 1 = right, 2 = down, 3 = left
        findViewById<View>(R.id.btnUp).setOnClickListener { mGameView.turn(0) }
        findViewById<View>(R.id.btnRight).setOnClickListener { mGameView.turn(1) }
        findViewById<View>(R.id.btnDown).setOnClickListener { mGameView.turn(2) }
        findViewById<View>(R.id.btnLeft).setOnClickListener { mGameView.turn(3) }
        findViewById<View>(R.id.btnChange).setOnClickListener { mGameView.gameChange() }
    }

    override fun gameEngine(): GameEngine<String> {
        return doGetGameEngine()
    }

    private fun doGetGameEngine(): GameEngine<String> {
        // Starting a level only tells GameView to load it and hands the engine no String state
        // back.
        val game: IGame<String> = object : AbstractGame<String>() {
            override fun start(level: Int): String? {
                mGameView.start(level)
                return null
            }
        }
        // Overrides nothing, so every IView member keeps its interface default.
        val iView: IView<String> = object : IView<String> {
        }
        return GameEngine(game, iView)
    }

    /**
     * Looked up once on first use and then cached, so it must not be read before the layout
     * holding gameView is set.
     */
    private val mGameView by lazy {
        findViewById<GameView>(R.id.gameView)
    }

    override fun configGame(): Config {
        val config = Config(
            R.layout.bloxorz_game_view,
            33)
        config.introResId = R.string.bloxorzHelp
        config.disabledBtn.add(R.id.tips)
        config.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        return config
    }
}
