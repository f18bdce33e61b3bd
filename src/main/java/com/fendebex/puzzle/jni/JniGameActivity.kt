/*
 * Runs one native puzzle. It builds a GameEngine from a game ID, which comes either from the level
 * and stage seed or verbatim from a custom "params" extra, and it takes the engine's callbacks for
 * timer requests, status text and completion. A main-looper handler drives a 20 ms timer loop
 * while the engine asks for it, and it shows the success dialog 800 ms after completion. The
 * dialogs either restart the current engine or advance the level and build a new engine. The tips
 * button spends a rewarded ad to ask the engine to solve the puzzle.
 */
package com.fendebex.puzzle.jni

import android.app.Activity
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.fendebex.puzzle.Game
import com.fendebex.puzzle.R
import com.fendebex.puzzle.ad.Ad
import com.fendebex.puzzle.base.BaseActivity
import com.fendebex.puzzle.base.BaseDialog
import com.fendebex.puzzle.utils.setFullScreen
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class JniGameActivity : BaseActivity(), GameEngine.ActivityCallbacks {
    private enum class MsgType {
        TIMER, COMPLETED
    }

    // Holds the activity weakly so pending messages don't leak it
    private class PuzzlesHandler(outer: JniGameActivity) : Handler(Looper.getMainLooper()) {
        val ref = WeakReference(outer)
        override fun handleMessage(msg: Message) {
            val jniGameActivity = ref.get()
            if (jniGameActivity != null) jniGameActivity.handleMessage(msg)
        }
    }

    private fun handleMessage(msg: Message) {
        // msg.what is read as a MsgType ordinal, matching the ordinals posted by requestTimer and
        // completed. A TIMER message re-posts itself only while gameWantsTimer is set, so turning
        // the timer off ends the chain.
        when (MsgType.values()[msg.what]) {
            MsgType.TIMER -> {
                gameEngine.timerTick()
                if (gameWantsTimer) handler.sendMessageDelayed(
                    handler.obtainMessage(MsgType.TIMER.ordinal),
                    20
                )
            }
            MsgType.COMPLETED -> {
                sucDialog.show()
            }
        }
    }

    companion object {
        // Native puzzle backends
        init {
            // Runs when the class is initialized, so the native library is loaded before any
            // engine is built.
            System.loadLibrary("puzzles")
        }
    }

    private val game by lazy {
        Game.valueOf(intent.getStringExtra("game")!!)
    }
    private val ad by lazy { Ad(this) }
    val handler: Handler = PuzzlesHandler(this)
    /**
     * Replaced on every startNewGame. It is first set in onCreate, before the dialogs or the tips
     * listener can reach it.
     */
    lateinit var gameEngine: GameEngine
    private val statusView by lazy {
        findViewById<TextView>(R.id.status)
    }
    private lateinit var gameView: GameView
    private var gameWantsTimer = false
    /**
     * When non-null, the game is a custom one: the ID is used verbatim and no level progress is
     * saved.
     */
    private val params by lazy {
        intent.getStringExtra("params")
    }
    private var stageIndex = 0
    var level = 0
    /**
     * Set by the rewarded-ad load callback; the tips counter shows "AD" when it is true and "0"
     * otherwise.
     */
    private var adReady: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        setContentView(R.layout.jni_game_view)
        for (id in game.disableBtn) {
            findViewById<View>(id).visibility = View.GONE
        }
        level = intent.getIntExtra("level", 0)
        stageIndex = intent.getIntExtra("l0",0)
        gameView = findViewById(R.id.gameView)
        // Order matters here: gameView must be found before startNewGame passes it to the engine,
        // and initDialog sets sucDialog before a COMPLETED message can show it.
        startNewGame()
        initDialog(this)
        initTipsAndAd()
    }

    private fun initTipsAndAd() {
        ad.loadBannerAd()
        // The tips feature is skipped when the game has no reward unit or hides its tips button,
        // but the banner still loads.
        if (game.adReward.isBlank() || game.disableBtn.contains(R.id.tips)) {
            return
        }
        findViewById<TextView>(R.id.tipsCnt).text = if (adReady) "AD" else "0"
        ad.loadRewardedAd(
            adUnitId = game.adReward,
            {
                adReady = it
                findViewById<TextView>(R.id.tipsCnt).text = if (adReady) "AD" else "0"
            }
        )
        findViewById<View>(R.id.tips)?.setOnClickListener {
            if (adReady) {
                ad.showRewardedAd {
                    gameEngine.solveEvent()
                }
            } else Toast.makeText(this@JniGameActivity, R.string.adReady, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Also called by next() after level++, so a fresh engine replaces the old one, and the view
     * gets its colours and current size again.
     */
    internal fun startNewGame() {
        val gameId = calGameIdBySeed()
        gameEngine = GameEngineImpl.fromGameID(
            gameId, game.backendName, this, gameView
        )
        gameView.refreshColours(game.backendName, gameEngine.colours)
        gameViewResized()
    }

    /**
     * For example, level 2 with no params shows the level0 string formatted with 3 and seeds the
     * ID with gameIdBySeed(2, stageIndex).
     */
    private fun calGameIdBySeed(): String {
        val gameId: String
        if (params == null) {
            findViewById<TextView>(R.id.level).text = resources.getString(R.string.level0, level + 1)
            findViewById<TextView>(R.id.title).text = game.stage[stageIndex]
            gameId = game.gameIdBySeed(level, stageIndex)
        } else {
            findViewById<TextView>(R.id.level).text = resources.getString(game.name)
            findViewById<TextView>(R.id.title).text = resources.getString(R.string.custom)
            gameId = params!!
        }
        return gameId
    }

    override fun allowFlash(): Boolean {
        return true
    }

    override fun changedState(canUndo: Boolean, canRedo: Boolean) {
    }

    override fun inertiaFollow(isSolved: Boolean) {
    }

    override fun completed() {
        // Saves level + 1 as the stage's unlocked count; for example, finishing level index 4
        // stores 5. Custom games save nothing.
        handler.sendMessageDelayed(handler.obtainMessage(MsgType.COMPLETED.ordinal), 800)
        if (params == null) game.setLevel(stageIndex, level + 1)
    }

    override fun purgingStates() {
    }

    override fun requestTimer(on: Boolean) {
        // A second "on" request while the timer is already running is ignored, so only one TIMER
        // chain is ever pending.
        if (gameWantsTimer && on) return
        gameWantsTimer = on
        if (on) handler.sendMessageDelayed(handler.obtainMessage(MsgType.TIMER.ordinal), 20)
        else handler.removeMessages(MsgType.TIMER.ordinal)
    }

    override fun setStatus(status: String?) {
        statusView.text = status
        // For FLIP, a status starting with "Auto-solved." also counts as completion and goes
        // through completed().
        if (status != null && status.startsWith("Auto-solved.") && game.backendName == BackendName.FLIP) completed()
    }

    fun suggestDensity(w: Int, h: Int) = gameEngine.suggestDensity(w, h)

    /**
     * Screen coordinates are rounded to the nearest pixel before they reach the engine.
     */
    fun sendKey(p: PointF, k: Int) = sendKey(p.x.roundToInt(), p.y.roundToInt(), k)

    fun sendKey(x: Int, y: Int, k: Int) = sendKey(x, y, k, false)

    fun sendKey(x: Int, y: Int, k: Int, isRepeat: Boolean) = gameEngine.keyEvent(x, y, k)

    fun gameViewResized() = gameEngine.resizeEvent(gameView.wDip, gameView.hDip)

    private fun initDialog(activity: Activity) {
        // Builds each dialog from one anonymous BaseDialog, so pause, success and help share the
        // same restart, next and intro behaviour and differ only in layout.
        val createDialog = fun(layoutId: Int) = object : BaseDialog(activity,layoutId){
            override fun restart() {
                this.dismiss()
                gameEngine.restartEvent()
            }

            override fun next() {
                // Advancing does not save progress; only completed() stores the unlocked level.
                level++
                startNewGame()
                this.dismiss()
            }

            override fun introText(): String {
                return activity.resources.getString(game.desc)
            }
        }
        val pauseDialog = createDialog(R.layout.common_dialog_pause)
        sucDialog = createDialog(R.layout.common_dialog_success)
        val helpDialog = createDialog(R.layout.common_dialog_help)
        activity.findViewById<View>(R.id.back)?.setOnClickListener {
            activity.finish()
        }
        activity.findViewById<View>(R.id.pause)?.setOnClickListener {
            pauseDialog.show()
        }
        activity.findViewById<View>(R.id.help)?.setOnClickListener {
            helpDialog.show()
        }
    }

    private lateinit var sucDialog: BaseDialog

}
