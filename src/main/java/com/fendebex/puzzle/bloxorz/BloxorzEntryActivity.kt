/*
 * Connects the shared level-selection screen to Bloxorz. Saved progress sets the unlock count, and
 * a chosen position opens the game with that position as its level extra.
 */
package com.fendebex.puzzle.bloxorz

import android.content.Intent
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.base.BaseEntryActivity

class BloxorzEntryActivity : BaseEntryActivity() {
    private val bloxorz: Bloxorz by lazy { (application as MyApplication).bloxorz }

    override fun unlockCount(): Int {
        return bloxorz.level
    }

    override fun startIntent(pos: Int) {
        startActivity(
            Intent(this, BloxorzGameActivity::class.java).apply {
                putExtra("level", pos)
            }
        )
    }

    override fun unlockByAd(pos: Int) {
        // The level setter keeps the higher value, so this never locks levels again.
        bloxorz.level = pos
    }

    override fun adUnitId(): String {
        return "ca-app-pub-0000000000000000/0000000000"
    }

    override fun totalCount(): Int {
        return 33
    }
}
