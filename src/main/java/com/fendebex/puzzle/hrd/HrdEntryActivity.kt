/*
 * Level-selection screen that reports the stored level as the unlock count and opens the game
 * activity with the chosen position as its "level" extra. Unlocking writes that position back
 * through Hrd.
 */
package com.fendebex.puzzle.hrd

import android.content.Intent
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.base.BaseEntryActivity

class HrdEntryActivity : BaseEntryActivity() {
    private val hrd: Hrd by lazy { (application as MyApplication).hrd }
    override fun unlockCount(): Int = hrd.level
    override fun startIntent(pos: Int) {
        startActivity(Intent(this, HrdGameActivity::class.java).apply {
            putExtra("level", pos)
        })
    }

    override fun unlockByAd(pos: Int) {
        // Because the setter is clamped, a position below the stored level leaves the stored level
        // unchanged.
        hrd.level = pos
    }

    override fun adUnitId(): String = "ca-app-pub-0000000000000000/0000000000"
    override fun totalCount(): Int = 40
}
