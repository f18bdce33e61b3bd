/*
 * Runs a single puzzle level screen: it loads a shared layout, places the subclass's game view
 * between two guide views, and starts the engine at the level index taken from the intent.
 * Restart, next, pause, help, success and fail all go through dialogs made by one local factory.
 * Those dialogs, the tips button and the callbacks given to ad.loadRewardedAd all share level,
 * autoRunning and adReady. setAutoRunning keeps the tips button and its counter in step with that
 * state. The engine and config are lazy, so they are first built inside onCreate, when addGameView
 * reads config.viewResId.
 */
package com.fendebex.puzzle.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.fendebex.puzzle.R
import com.fendebex.puzzle.ad.Ad
import com.fendebex.puzzle.utils.Media
import com.fendebex.puzzle.utils.getColorFromAttr
import com.fendebex.puzzle.utils.setFullScreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.min

abstract class BaseGameActivity<T> : BaseActivity() {

    protected abstract fun gameEngine(): GameEngine<T>
    /**
     * Each lazy value is created on first access, which happens during onCreate, so gameEngine()
     * and configGame() are called after the subclass is constructed.
     */
    private val ad: Ad by lazy { Ad(this) }
    val engine by lazy { gameEngine() }
    private val config by lazy { configGame() }
    abstract fun configGame(): Config

    /**
     * Zero-based level index; the screen shows level + 1, so index 0 appears as level 1.
     */
    private var level = 0
    /**
     * True while a tips-triggered engine.auto run is marked active; when config.autoStop is false,
     * it also blocks restart and repeated tips.
     */
    private var autoRunning = false
    /**
     * Holds the last ready flag reported by the first callback given to ad.loadRewardedAd.
     */
    private var adReady = false

    abstract fun incLevel(level: Int)
    open fun title(level: Int): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setFullScreen()
        setContentView(R.layout.base_activity_game)
        addGameView()

        // Falls back to 0 when the intent has no "level" extra.
        level = intent.getIntExtra("level", 0)
        val levelTextView = findViewById<TextView>(R.id.level)
        levelTextView.text = resources.getString(R.string.level0, level + 1);

        engine.start(level)

        fun createDialog(layoutId: Int) = object : BaseDialog(this@BaseGameActivity, layoutId) {
            override fun restart() {
                // Restart does nothing while an auto run is marked active and cannot be stopped.
                if (autoRunning && !config.autoStop) return
                dismiss()
                setAutoRunning(false)
                engine.start(level)
                initTipsWithAd()
            }

            override fun next() {
                dismiss()
                setAutoRunning(false)
                // Clamps to the last index: with levelCnt 5 and level 4, next stays on 4 and
                // replays that level.
                level = min(level + 1, config.levelCnt - 1)
                levelTextView.text = resources.getString(R.string.level0, level + 1)

                val titleView = this@BaseGameActivity.findViewById<TextView>(R.id.title)
                titleView.text = title(level)
                engine.start(level)
                initTipsWithAd()
            }

            override fun introText() = resources.getString(config.introResId)
        }

        val pauseDialog = createDialog(R.layout.common_dialog_pause).apply {
            // The dismiss listener runs on every dismissal, including those made by restart and
            // next, not only a plain close.
            setOnDismissListener { config.pauseDismiss?.invoke() }
        }
        val successDialog = createDialog(R.layout.common_dialog_success)
        val failDialog = createDialog(R.layout.common_dialog_fail)
        val helpDialog = createDialog(R.layout.common_dialog_help)

        // Hides each disabled button; disabling tips also hides its counter, so the two stay
        // consistent.
        config.disabledBtn.forEach { id ->
            findViewById<View>(id)?.visibility = View.GONE
            if (id == R.id.tips) findViewById<View>(R.id.tipsCnt)?.visibility = View.GONE
        }

        val titleView = findViewById<TextView>(R.id.title)
        titleView.text = title(level)

        // Set UI button listeners
        findViewById<View>(R.id.back)?.setOnClickListener { finish() }

        findViewById<View>(R.id.pause)?.setOnClickListener {
            pauseDialog.show()
            config.pause?.invoke()
        }

        findViewById<View>(R.id.help)?.setOnClickListener {
            helpDialog.show()
        }

        // Load ads and initialize Tips button
        ad.loadBannerAd()
        initTipsWithAd()

        // Handle game logic events
        engine.game.onFail {
            failDialog.show()
            Media.play(R.raw.over_fail)
        }

        engine.game.onSuccess {
            setAutoRunning(false)
            // Passes the index of the next level, so finishing level 0 calls incLevel(1).
            incLevel(level + 1)
            successDialog.show()
            Media.play(R.raw.over_success)
        }
    }

    /**
     * Sets the flag, the tips activated state and the counter's color and text together; calling
     * it with the current value only refreshes the label, which the ad-ready callbacks rely on.
     */
    private fun setAutoRunning(cur: Boolean) {
        autoRunning = cur
        findViewById<View>(R.id.tips).isActivated = cur

        val color =
            if (cur) ContextCompat.getColor(this, R.color.colorF3)
            else getColorFromAttr(R.attr.colorH2)

        val tipsCnt = findViewById<TextView>(R.id.tipsCnt)
        if (tipsCnt != null) {
            tipsCnt.setTextColor(color)
            tipsCnt.text =
                if (config.adCnt() <= 0 && adReady) tipsCnt.resources.getText(R.string.ad) // 显示游戏提示剩余次数
                else config.adCnt().toString()
        }
    }

    private fun addGameView() {
        val layout = findViewById<ConstraintLayout>(R.id.main_layout)
        // Inflated without a parent, so its constraints come only from the ConstraintSet below.
        val view: View = layoutInflater.inflate(config.viewResId, null)
        // ensure that the view can be found by it's id
        if (view.id == View.NO_ID) view.id = View.generateViewId()
        // add the view into the layout
        layout.addView(view)

        ConstraintSet().apply {
            clone(layout)
            // Drops any constraints cloned for this id before new ones are set.
            clear(view.id)
            constrainWidth(view.id, ConstraintSet.MATCH_CONSTRAINT)
            constrainHeight(view.id, ConstraintSet.MATCH_CONSTRAINT)
            // The view stretches between the bottom of line1 and the top of line2, with a 10-pixel
            // margin at each end.
            connect(view.id, ConstraintSet.TOP, R.id.line1, ConstraintSet.BOTTOM, 10)
            connect(view.id, ConstraintSet.BOTTOM, R.id.line2, ConstraintSet.TOP, 10)
            connect(view.id, ConstraintSet.START, R.id.main_layout, ConstraintSet.START)
            connect(view.id, ConstraintSet.END, R.id.main_layout, ConstraintSet.END)
            applyTo(layout)
        }
    }

    private fun initTipsWithAd() {
        // Returns early so hidden tips views are never touched and no ad is loaded for them.
        if (config.disabledBtn.contains(R.id.tips)) return

        val tipsCnt = findViewById<TextView>(R.id.tipsCnt)
        tipsCnt.text = if (config.adCnt() <= 0 && adReady) tipsCnt.resources.getText(R.string.ad) // 显示游戏提示剩余次数
        else config.adCnt().toString()
        // An ad is loaded only when the hint count is exactly zero.
        if (config.adCnt() == 0) {// 加载提示广告
            ad.loadRewardedAd(config.adUnitId, { ready ->
                adReady = ready
                setAutoRunning(autoRunning)
            }, {
                // This second callback runs doTips if one is set; otherwise it toggles auto mode
                // and calls engine.auto 500 ms later.
                if (config.doTips != null) config.doTips?.invoke()
                else {
                    if (autoRunning && !config.autoStop) return@loadRewardedAd
                    setAutoRunning(!autoRunning)
                    lifecycleScope.launch {
                        delay(500)
                        engine.auto(true, level)
                    }.invokeOnCompletion { }
                }
            })
        }

        // 游戏提示功能
        findViewById<View>(R.id.tips).setOnClickListener {
            // A click during an auto run either does nothing (autoStop false) or calls engine.auto
            // and then flips the flag.
            if (autoRunning) {
                if (!config.autoStop) return@setOnClickListener
                lifecycleScope.launch {
                    engine.auto(true, level)
                    setAutoRunning(!autoRunning)
                }.invokeOnCompletion { }
                return@setOnClickListener
            }

            // A hint is spent here: with a count of 1, the hint runs, desAdCnt brings the count to
            // 0, the counter shows "0" and an ad is loaded.
            if (config.adCnt() > 0) {
                if (config.doTips != null) config.doTips?.invoke()
                else {
                    setAutoRunning(true)
                    lifecycleScope.launch { engine.auto(true, level) }
                }
                config.desAdCnt()
                val adCnt = config.adCnt()
                if (adCnt == 0) {// 加载提示广告
                    findViewById<TextView>(R.id.tipsCnt).text = "0"
                    ad.loadRewardedAd(config.adUnitId, { ready ->
                        adReady = ready
                        setAutoRunning(autoRunning)
                    }, {
                        if (config.doTips != null) config.doTips?.invoke()
                        else {
                            if (autoRunning && !config.autoStop) return@loadRewardedAd
                            setAutoRunning(!autoRunning)
                            lifecycleScope.launch {
                                delay(500)
                                engine.auto(true, level)
                            }.invokeOnCompletion { }
                        }
                    })
                    return@setOnClickListener
                }
                findViewById<TextView>(R.id.tipsCnt).text = adCnt.toString()
            } else if (adReady) {
                ad.showRewardedAd { }
            } else {
                Toast.makeText(this, R.string.adReady, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Per-game settings: viewResId is the game layout and levelCnt is the number of levels. The
     * hint count is read and lowered through lambdas, so the subclass decides where it is stored.
     * The setting button is disabled by default.
     */
    data class Config(
        val viewResId: Int,
        val levelCnt: Int
) {
        /** 屏蔽按钮开关 **/
        var disabledBtn: MutableList<Int> = mutableListOf(R.id.setting)
        /** 游戏剩余的提示次数 **/
        var adCnt = { 0 }
        /** 提示次数自减 **/
        var desAdCnt = { }
        /** 提示功能使用的激励广告 unitId **/
        var adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        /** 点击提示后执行游戏提示函数体 null 会去执行相应处理方案 **/
        var doTips: (() -> Unit)? = null
        /** 帮助窗口的游戏规则文本 **/
        var introResId: Int = 0
        /** 暂停回调 **/
        var pause: (() -> Unit)? = null
        /** 放弃暂停后回调 **/
        var pauseDismiss: (() -> Unit)? = null
        /** 自动演示时能否再次点击提示将其停止 **/
        var autoStop = true
    }

}
