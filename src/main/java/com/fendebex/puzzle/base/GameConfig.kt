/*
 * Holds per-game UI settings: the layout resource, hidden button ids, ad unit, level count, and
 * callbacks for ad counts, tips and pause events.
 */
package com.fendebex.puzzle.base

import com.fendebex.puzzle.R

data class GameConfig(val viewResId: Int) {

    //不显示的按钮
    var disabledBtn = mutableListOf(R.id.setting)

    var adCnt = {
        0
    }

    var desAdCnt = {
    }

    var doTips: (() -> Unit)? = null

    var pause: (() -> Unit)? = null

    var pauseDismiss: (() -> Unit)? = null

    //adUnitId
    var adUnitId = "ca-app-pub-0000000000000000/0000000000"

    //是否自动停止游戏
    var autoStop = true

    //自定义关卡数
    var levelCnt = 0

    var introResId = 0
}
