/*
 * Gives the base entry screen 35 levels, with the unlock count read from the stored level. Picking
 * a level starts the game with that position as the "level" extra. An ad unlock records the
 * position, which never lowers the stored level.
 */
package com.fendebex.puzzle.hdos

import android.content.Intent
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.base.BaseEntryActivity

class HdosEntryActivity : BaseEntryActivity() {
    private val hdos by lazy { (application as MyApplication).hdos }
    override fun unlockCount(): Int {
        return hdos.getLevel()
    }

    override fun startIntent(pos: Int) {
        startActivity(Intent(this, HdosGameActivity::class.java).also {
            it.putExtra("level", pos)
        })
    }

    override fun unlockByAd(pos: Int) {
        hdos.setLevel(pos)
    }

    override fun adUnitId(): String {
        return "ca-app-pub-0000000000000000/0000000000"
    }

    override fun totalCount(): Int {
        return 35
    }
}
