/*
 * Drives the number pad of SudokuGameActivity: nine digit buttons, an eraser, a lock toggle and a
 * note toggle. With lock off, a digit press calls fillAns with the current note flag, and the
 * eraser calls doEraser. With lock on, a press only selects lockNum (0 for the eraser) and updates
 * the masks; the activity reads the selection through lockedNum. The activity also pushes display
 * hints in through highLightLast and hideAllUsed.
 */
package com.fendebex.puzzle.sudoku

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fendebex.puzzle.R

class NumManager(val context: SudokuGameActivity) {
    private var note = false
    private val numViews: Array<NumSelectorView>
    private var lock = false
    private var lockNum = -1
    private val eraserView: View = context.findViewById(R.id.sudoku_eraser)
    private val eraserMask: View = eraserView.findViewById(R.id.mask0)
    private val eraserLock: View = eraserView.findViewById(R.id.lock0)

    private val lockView: View = context.findViewById(R.id.sudoku_lock)
    private val lockOnOff: TextView = lockView.findViewById(R.id.onOff2)
    private val noteView: View = context.findViewById(R.id.sudoku_note)
    private val noteOnOff: TextView = context.findViewById(R.id.onOff1)

    init {
        numViews = arrayOf(
            context.findViewById(R.id.sudoku_num1),
            context.findViewById(R.id.sudoku_num2),
            context.findViewById(R.id.sudoku_num3),
            context.findViewById(R.id.sudoku_num4),
            context.findViewById(R.id.sudoku_num5),
            context.findViewById(R.id.sudoku_num6),
            context.findViewById(R.id.sudoku_num7),
            context.findViewById(R.id.sudoku_num8),
            context.findViewById(R.id.sudoku_num9),
        )
        numViews.forEachIndexed { i, v -> v.setOnClickListener { numPressed(i + 1) } }
        // Setting each flag to true and then calling its toggle flips it to false, so lock and
        // note both start off with their views styled to match.
        lock = true
        lockPressed()
        note = true
        notePressed()

        lockView.setOnClickListener { lockPressed() }
        noteView.setOnClickListener { notePressed() }
        eraserView.setOnClickListener { numPressed(0) }
        eraserMask.visibility = View.INVISIBLE
        eraserLock.visibility = View.INVISIBLE
    }

    private fun lockPressed() {
        lock = !lock
        // Every lock toggle resets the selection to -1, so a fresh lock starts with no number
        // chosen.
        lockNum = -1
        numViews.forEach {
            it.setLocked(false)
            it.setLockMask(lock)
        }
        eraserLock.visibility = View.INVISIBLE
        eraserMask.visibility = if (lock) View.VISIBLE else View.INVISIBLE
        val onOff = if (lock) {
            R.color.colorGreen
        } else {
            R.color.colorNumS9
        }
        lockOnOff.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, onOff))
        lockOnOff.setText(if (lock) R.string.on else R.string.off)
    }

    private fun numPressed(pressed :Int) {
        // Pressing the number that is already locked does nothing; it does not unlock it.
        if (lock && lockNum == pressed) return
        if (lock) {
            lockNum = pressed
            var i = 1
            // Marks only the button whose digit equals lockNum; when the eraser (0) is chosen, no
            // digit is marked and the eraser's lock icon shows instead.
            while (i < 10) {
                numViews[i - 1].setLocked(i == lockNum)
                i++
            }
            eraserLock.visibility = if (lockNum == 0) View.VISIBLE else View.INVISIBLE
            eraserMask.visibility = if (lockNum == 0) View.INVISIBLE else View.VISIBLE
        }
        else {
            if (pressed > 0) context.fillAns(pressed, note)
            else if (pressed == 0) context.doEraser()
        }
    }

    private fun notePressed() {
        note = !note
        numViews.forEach { it.setNote(note) }
        val onOff = if (note) {
            R.color.colorGreen
        } else {
            R.color.colorNumS9
        }
        noteOnOff.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, onOff))
        noteOnOff.setText(if (note) R.string.on else R.string.off)
    }

    fun highLightLast(showLast: Boolean, last: Int) {
        numViews.forEachIndexed { index, v ->
            v.highLightLast(showLast && last == index + 1)
        }
    }

    fun hideAllUsed(hide: Boolean, fillCnt: IntArray) {
        numViews.forEachIndexed { index, v ->
            v.setHide(fillCnt[index + 1] == 9 && hide)
        }
    }

    fun lockedNum() : Int {
        return lockNum
    }

    fun isNote() : Boolean {
        return note
    }
}
