/*
 * Runs the puzzle in a WebView that loads a bundled HTML page, passing the level in the query
 * string. The page reports a win through the "myObj" JavaScript bridge, which fires the game's
 * success on the UI thread. Auto play becomes the "auto" event, which the view turns into a call
 * to the page's autoPlay script. Progress is stored through the shared Hrd object, and titles are
 * looked up by level index.
 */
package com.fendebex.puzzle.hrd

import android.graphics.Color
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.R
import com.fendebex.puzzle.base.AbstractGame
import com.fendebex.puzzle.base.BaseGameActivity
import com.fendebex.puzzle.base.GameEngine
import com.fendebex.puzzle.base.IGame
import com.fendebex.puzzle.base.IView

class HrdGameActivity : BaseGameActivity<String>() {
    private val hrd by lazy { (application as MyApplication).hrd }
    private val gameView by lazy {
        findViewById<WebView>(R.id.gameView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = gameView.settings

        //打开JavaScript
        settings.javaScriptEnabled = true

        //使用自适应屏幕
        settings.useWideViewPort = true

        settings.loadWithOverviewMode = true

        // Returning true consumes long presses, so the WebView's default long-press behaviour,
        // such as text selection, never starts.
        gameView.setOnLongClickListener { true }
        // With a WebViewClient set, page loads stay inside this WebView instead of going to an
        // external browser.
        gameView.webViewClient = WebViewClient()
        gameView.webChromeClient = WebChromeClient()
        gameView.addJavascriptInterface(object {
            @JavascriptInterface
            fun success() {
                // Bridge methods are called on a WebView background thread, so the game callback
                // is posted to the UI thread.
                runOnUiThread {
                    engine.game.fireSuccess()
                }
            }
        }, "myObj")
        // These lines make the WebView see-through, so the activity layout shows behind the page.
        gameView.setBackgroundColor(Color.TRANSPARENT)
        gameView.background.alpha = 0
    }

    override fun incLevel(level: Int) {
        hrd.level = level
    }

    override fun gameEngine(): GameEngine<String> {
        return HrdGameEngine(
            object : AbstractGame<String>() {
                override fun start(level: Int): String? {
                    // The page builds the board itself, so no initial state is returned to the
                    // engine.
                    gameView.loadUrl("file:///android_asset/hrd/hrd2.html?level=$level")
                    return null
                }

                // Events are passed through unchanged; a non-String event throws
                // ClassCastException.
                override fun dispatch(event: Any): String = event as String
            },
            object : IView<String> {
                override fun onState(state: String) {
                    // Only the "auto" state is acted on. Any other string is ignored.
                    if ("auto" == state) {
                        gameView.evaluateJavascript("javascript:Page.autoPlay()") { }
                    }
                }
            }
        )
    }

    private val titles: Array<String> by lazy {
        arrayOf(
            "横刀立马",
            "指挥若定",
            "将拥曹营",
            "齐头并进",
            "兵分三路",
            "雨声淅沥",
            "左右布兵",
            "桃花园中",
            "一路进军",
            "一路顺风",
            "围而不歼",
            "捷足先登",
            "插翅难飞",
            "守口如瓶",
            "守口如瓶",
            "双将挡路",
            "横马当关",
            "层层设防",
            "层层设防",
            "兵挡将阻",
            "堵塞要道",
            "瓮中之鳖",
            "层峦叠嶂",
            "水泄不通",
            "四路进兵",
            "入地无门",
            "勇闯五关",
            "四面楚歌",
            "前呼后拥",
            "兵临曹营",
            "五将逼宫",
            "前挡后阻",
            "近在咫尺",
            "走投无路",
            "小燕出巢",
            "比翼横空",
            "夹道藏兵",
            "屯兵东路",
            "四将连关",
            "峰回路转"
        )
    }

    /**
     * There are 40 titles for levels 0 to 39, matching the 39 cap in Hrd. A level outside that
     * range throws.
     */
    override fun title(level: Int): String = titles[level]
    override fun configGame(): Config {
        // The 40 passed here is the level count, the same as the entry screen's total.
        return Config(R.layout.hrd_game_view, 40).apply {
            introResId = R.string.hrd_intro
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
        }
    }

    class HrdGameEngine<T>(game: IGame<T>, view: IView<T>) : GameEngine<T>(game, view) {
        // Auto play is handled by the page script
        override suspend fun auto(restart: Boolean, level: Int, initDelay: Long) {
            // The restart, level and initDelay arguments are unused; only the "auto" event is
            // dispatched.
            dispatch("auto")
        }
    }
}
