/*
 * Paints a Bean's tile map from a tile sheet and changes that map when a code arrives. start
 * slides the map up over 11 frames. changeMap shows the affected cells as 8 for one redraw, then
 * writes their new values.
 */
package com.fendebex.puzzle.bloxorz

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.lifecycle.lifecycleScope
import com.fendebex.puzzle.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GridLayer(context: Context, view: GameView, val bean: Bean) : AbstractLayer(context, view) {

    private val activity by lazy { context as BloxorzGameActivity }
    private val img = BitmapFactory.decodeResource(context.resources, R.drawable.blox_d, null)

    private fun paintMap(canvas: Canvas, y: Int) {
        // Columns run from last to first and rows ascending; the map value times 30 selects the
        // 30x20 source tile.
        for (j in bean.col - 1 downTo 0) {
            for (i in 0 until bean.row) {
                val sx = bean.map[i][j] * 30
                val sy = 0
                val w = 30
                val h = 20
                val dir = 0
                val x = bean.posX(i, j)
                val destY = bean.posY(i, j) + y
                CanvasUtils.drawRegion(canvas, img, sx, sy, w, h, dir, x, destY)
            }
        }
    }

    fun start(end: () -> Unit) {
        doDraw(11, { canvas, i ->
            paintMap(canvas, 200 - i * 20)
        }, end)
    }

    fun changeMap(code: Int) {
        //获取s类型地图
        val mapList = (0 until bean.mapSNum)
            .filter { bean.mapS[it][0] == code - 10 }
            .map {
                // Converts a signed byte back to 0..255, so -56 becomes 200; with a col of 14 that
                // is row 14, column 4.
                val n = if (bean.mapS[it][1] < 0) bean.mapS[it][1] + 256 else bean.mapS[it][1]
                val y = n / bean.col
                val x = n % bean.col
                val mapValue = bean.map[y][x]
                val bridge = bean.mapS[it][2]
                //使用8作为消失的标识
                bean.map[y][x] = 8
                Triple(mapValue, n, bridge)
            }

        activity.lifecycleScope.launch {
                //先显示替换为8后的
                view.invalidate()
                delay(50)
        }.invokeOnCompletion {
                // Runs once the coroutine ends, even if it was cancelled. An original 0 becomes 4
                // unless bridge is 2, an original 4 becomes 0 unless bridge is 1, and any other
                // value is restored.
                mapList.forEach {
                    val y = it.second / bean.col
                    val x = it.second % bean.col
                    bean.map[y][x] = it.first
                    if (it.first == 0.toByte() && it.third != 2) {
                        bean.map[y][x] = 4
                    } else if (it.first == 4.toByte() && it.third != 1) {
                        bean.map[y][x] = 0
                    }
                }

                //第27关特殊处理
                if (bean.level + 1 == 27 && code == 87 && bean.curState == 1) {
                    bean.map[9][9] = 0
                }

                //再显示替换为正确的
                view.invalidate()
        }
    }
}
