/*
 * Game screen that maps the five buttons to string commands for the engine. It builds the engine
 * from Game and GameView and shows the moves left after each state update. The base class is given
 * the layout, level count and intro text through configGame. Level progress is saved through Hdos.
 */
package com.fendebex.puzzle.hdos

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fendebex.puzzle.R
import com.fendebex.puzzle.base.BaseGameActivity
import com.fendebex.puzzle.base.GameEngine

class HdosGameActivity : BaseGameActivity<StateBean>() {

    /**
     * This is a separate Hdos instance, but it reads the same "hdos" preferences, so progress
     * saved here appears on the entry screen.
     */
    private val hdos = Hdos()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<View>(R.id.btnUp).setOnClickListener { engine.dispatch("up") }
        findViewById<View>(R.id.btnRight).setOnClickListener { engine.dispatch("right") }
        findViewById<View>(R.id.btnDown).setOnClickListener { engine.dispatch("down") }
        findViewById<View>(R.id.btnLeft).setOnClickListener { engine.dispatch("left") }
        findViewById<View>(R.id.btnChange).setOnClickListener { engine.dispatch("ok") }
    }

    override fun incLevel(level: Int) {
        // Replaying an earlier level cannot lower saved progress, because setLevel keeps the
        // maximum.
        hdos.setLevel(level)
    }

    override fun gameEngine(): GameEngine<StateBean> {
        val game = Game()
        // findViewById only works once the layout from configGame has been set.
        val gameView = findViewById<GameView>(R.id.gameView)
        val gameEngine = GameEngine(game, gameView).apply {
            // Each time a board animation finishes, "ok1" is sent back into the engine.
            gameView.addAnimationFinishListener { dispatch("ok1") }
        }
        val textView = findViewById<TextView>(R.id.moveLeft)
        // Updates the counter text from moveLeft on every state update.
        gameEngine.onStateUpdate { textView.text = resources.getString(R.string.moveLeft, it.moveLeft) }
        return gameEngine
    }

    override fun configGame(): Config {
        return Config(R.layout.hdos_game_view, 35).also {
            it.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            it.autoStop = false
            it.introResId = R.string.hdos_intro
        }
    }
}
