/*
 * Runs one sudoku game screen. The engine's start calls initNew, which loads the saved BoardBean
 * for level1 and level2, rebuilds the Board, and sets up the timer, number pad and labels. Taps
 * reach fillAns, doEraser and posChanged, and each change to the board re-checks used numbers and
 * success. Most methods use board, boardBean, numManager and timerManager with !!, so they rely on
 * initNew having run. Progress is saved by marshalling the board into boardBean and writing it
 * through the DAO.
 */
package com.fendebex.puzzle.sudoku

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.R
import com.fendebex.puzzle.base.AbstractGame
import com.fendebex.puzzle.base.BaseGameActivity
import com.fendebex.puzzle.base.GameEngine
import com.fendebex.puzzle.base.IView
import com.fendebex.puzzle.utils.Media
import com.fendebex.puzzle.utils.ParcelableUtil

class SudokuGameActivity : BaseGameActivity<String>() {
    private var level1: Int = 0
    private var level2: Int = 0

    /**
     * Shared game data held by the application, fetched on first use.
     */
    private val sudoku: Sudoku by lazy {
        (application as MyApplication).sudoku
    }
    private val gridView: GridView by lazy { findViewById(R.id.gridView) }
    var board: Board? = null
        private set
    private var boardBean: BoardBean? = null
    private var numManager: NumManager? = null
    protected var timerManager: TimerManager? = null
    /**
     * Built on the first doTips, when the layout is already placed, so location[1] is the
     * on-screen y of the difficulty label. Dismissing the dialog is what applies the hint, through
     * tipsDismiss.
     */
    private val tipDialog: DialogTip by lazy {
        val diff = findViewById<View>(R.id.sudoku_diff)
        val location = IntArray(2)
        diff.getLocationOnScreen(location)
        val dialog = DialogTip(this, location[1])
        dialog.setOnDismissListener { tipsDismiss() }
        dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        level1 = intent.getIntExtra("level1", 0)
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.setting)?.setOnClickListener {
            val intent = Intent(
                this@SudokuGameActivity,
                SudokuSettingActivity::class.java
            )
            startActivity(intent)
        }
    }

    private fun initNew(level: Int): String? {
        level2 = level
        boardBean?.restart()
        // Three or more errors is the same limit at which fillAns fires a failure. Such a game
        // restarts with zero time and no saved state, so the board is rebuilt from level data.
        boardBean = sudoku.getData(level1, level2).also {
            if (it.errorCnt >= 3) {
                it.errorCnt = 0
                it.timeSec = 0
                it.state = null
            }
        }
        val state = boardBean!!.state
        // A null or empty state means a fresh puzzle. Otherwise the unmarshalled Board resumes the
        // saved progress.
        board = if (state == null || state.isEmpty()) {
            Board(DataUtil.readData(this, level1, level2))
        } else {
            ParcelableUtil.unmarshall(boardBean!!.state, Board.CREATOR)
        }
        // A board that is already solved starts its timer paused. The replaced timer stops.
        timerManager?.stop()
        // With pause true, TimerManager shows timeSec2 instead of timeSec and does not tick.
        timerManager = TimerManager(this, boardBean!!, board!!.success())
        gridView.invalidate()
        numManager = NumManager(this)
        numManager!!.highLightLast(false, 0)

        // 动态设置统计数字
        hideAllUsed()

        // 动态设置错误次数
        val errorTv = findViewById<TextView>(R.id.sudoku_error)
        // Shows errorCnt after the possible reset above.
        errorTv.text = resources.getString(R.string.error, boardBean!!.errorCnt)

        // 当前难度
        findViewById<TextView>(R.id.level).text =
            resources.getString(R.string.level0, level2 + 1)
        findViewById<TextView>(R.id.sudoku_diff).text = String.format(
            "%s(%s)",
            resources.getString(R.string.difficulty, board!!.difficulty()),
            sudoku.levelDesc(level1)
        )
        return null
    }

    ///////////////////////////////////////////////////////////////////////////
    // 操作处理
    ///////////////////////////////////////////////////////////////////////////

    private fun doTips() {
        // A null hint shows nothing. The hint is only displayed here, and it is applied to the
        // board when the dialog closes.
        val hint = board!!.solve()
        if (hint != null) {
            gridView.showHint(hint)
            tipDialog.show(hint.toHtml(board!!.grid))
        }
    }

    /** 提示框关闭  */
    private fun tipsDismiss() {
        // The hint is applied first, then used numbers and success are re-checked, because the
        // hint may complete the board.
        board!!.applyHint()
        gridView.dismissHint()
        hideAllUsed()
        checkSuccess()
    }

    /** 橡皮擦  */
    fun doEraser() {
        // The redraw and the sound happen only when doEraser reports a change.
        if (board!!.doEraser(gridView.selected)) {
            gridView.invalidate()
            Media.play(R.raw.eraserecall)
        }
    }

    /** 填数字或标注  */
    fun fillAns(num: Int, isNote: Boolean) {
        // 仅有选中状态才能处理
        if (gridView.selected < 0)
            return
        // 处理回调
        // 0: 错误
        // 1: 正确
        val result = board!!.fillAnsOrNote(gridView.selected, num, isNote)
        hideAllUsed()
        checkSuccess()
        gridView.invalidate()

        when (result) {
            1 -> Media.play(R.raw.num_right)
            0 -> {
                boardBean!!.incError()
                // On the third wrong fill the timer pauses and the failure fires. The next initNew
                // then resets this game.
                if (boardBean!!.errorCnt >= 3) {
                    // 游戏失败
                    timerManager!!.pause()
                    engine.game.fireFail()
                }
                val errorTv = findViewById<TextView>(R.id.sudoku_error)
                errorTv.text = resources.getString(R.string.error, boardBean!!.errorCnt)
                Media.play(R.raw.num_error)
            }
        }
    }

    // 选中位置改变
    fun posChanged(pos: Int) {
        // A locked 0 acts as the eraser and a positive locked number fills the tapped cell.
        // Otherwise only the cell's last number is highlighted, depending on the showLast setting.
        val lockedNum = numManager!!.lockedNum()
        when {
            lockedNum == 0 -> doEraser()
            lockedNum > 0 -> fillAns(lockedNum, numManager!!.isNote())
            else -> numManager!!.highLightLast(showLast(), board!!.lastNum(pos))
        }
    }

    private fun hideAllUsed() {
        numManager!!.hideAllUsed(hideUsed(), board!!.fillCnt)
    }

    private fun checkSuccess() {
        // Steps run in this order: stop the clock, mark the bean solved, save the finished board,
        // record the level as won, then notify the engine.
        if (!board!!.success()) return
        // 游戏胜利
        timerManager!!.pause()
        boardBean!!.success()
        boardBean!!.state = ParcelableUtil.marshall(board!!)
        sudoku.getDao().insertOrUpdate(boardBean)

        sudoku.success(level1, level2)

        engine.game.fireSuccess()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 设置项
    ///////////////////////////////////////////////////////////////////////////

    /** 自动检查填写的数字  */
    fun autoError(): Boolean {
        // Each setting is read fresh from preferences and defaults to true when it was never
        // stored.
        return getSharedPreferences("sudoku_settings", MODE_PRIVATE)
            .getBoolean("autoError", true)
    }

    /** 隐藏已经用完的数字  */
    private fun hideUsed(): Boolean {
        return getSharedPreferences("sudoku_settings", MODE_PRIVATE)
            .getBoolean("hideUsed", true)
    }

    private fun showLast(): Boolean {
        return getSharedPreferences("sudoku_settings", MODE_PRIVATE)
            .getBoolean("showLast", true)
    }

    /** 显示标注  */
    fun showNote(): Boolean {
        return getSharedPreferences("sudoku_settings", MODE_PRIVATE)
            .getBoolean("showNote", true)
    }

    fun showRegion(): Boolean {
        return getSharedPreferences("sudoku_settings", MODE_PRIVATE)
            .getBoolean("showRegion", true)
    }

    fun showSame(): Boolean {
        return getSharedPreferences("sudoku_settings", MODE_PRIVATE)
            .getBoolean("showSame", true)
    }

    ///////////////////////////////////////////////////////////////////////////
    // 常规处理
    ///////////////////////////////////////////////////////////////////////////

    override fun onResume() {
        super.onResume()
        // Passing success() keeps the clock of a solved board paused after a resume.
        timerManager!!.run(board!!.success())
        hideAllUsed()
    }

    override fun onPause() {
        super.onPause()
        timerManager!!.pause()
        // The saved state is what initNew unmarshalls to resume this board.
        boardBean!!.state = ParcelableUtil.marshall(board!!)
        sudoku.getDao().insertOrUpdate(boardBean!!)
    }

    override fun onDestroy() {
        // stop removes the self-reposting tick, which would otherwise keep running every second
        // after the screen is gone.
        timerManager?.stop()
        super.onDestroy()
    }

    override fun gameEngine(): GameEngine<String> {
        // dispatch casts each event to String, and start hands the level to initNew.
        return GameEngine(object : AbstractGame<String>() {
            override fun dispatch(event: Any): String? {
                return event as String
            }

            override fun start(level: Int): String? {
                return initNew(level)
            }
        }, object : IView<String> {})
    }

    override fun configGame(): Config {
        return Config(R.layout.sudoku_activity_board, 10000).apply {
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
            autoStop = false
            introResId = R.string.sudoku_intro
            disabledBtn.remove(R.id.setting)
            // The ad counter is kept on each board's bean. desAdCnt returns the count as it was
            // before the decrement.
            adCnt = { boardBean!!.adCnt }
            desAdCnt = { boardBean!!.adCnt-- }
            doTips = { this@SudokuGameActivity.doTips() }
            // The base pause overlay stops the clock, and closing it resumes counting.
            pause = { timerManager!!.pause() }
            pauseDismiss = { timerManager!!.run(false) }
        }
    }

    override fun incLevel(level: Int) {}
}
