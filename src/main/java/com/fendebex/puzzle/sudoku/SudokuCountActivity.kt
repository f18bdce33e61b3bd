/*
 * Shows each difficulty level's statistics from Sudoku.getStatistic as five swipeable pages, one
 * tab per level. The statistics map is read once, lazily, on the first page bind, so progress made
 * while this screen stays open is not shown. Each page turns the raw counts into pass rates, a
 * best time and an average time.
 */
package com.fendebex.puzzle.sudoku

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.R
import com.fendebex.puzzle.base.BaseActivity
import com.fendebex.puzzle.utils.setFullScreen

class SudokuCountActivity : BaseActivity() {


    /**
     * This snapshot is keyed 0 to 4, which matches both the adapter positions and the tab titles.
     */
    private val data: Map<Int, StatisticBean> by lazy { (application as MyApplication).sudoku.getStatistic() }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sudoku_activity_count)
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }
        // The order follows the level keys, so a tab position indexes both this array and the
        // statistics map.
        val strArr = arrayOf(
            resources.getString(R.string.level_easy),
            resources.getString(R.string.level_medium),
            resources.getString(R.string.level_hard),
            resources.getString(R.string.level_expert),
            resources.getString(R.string.level_17clue),
        )

        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        val viewPager: ViewPager2 = findViewById(R.id.viewPager)

        viewPager.adapter = CountAdapter()
        // attach needs viewPager to have an adapter already, so it must follow that assignment.
        TabLayoutMediator(tabLayout, viewPager) { tab, position->
            tab.text = strArr[position]
        }.attach()
    }

    inner class CountAdapter: RecyclerView.Adapter<CountAdapter.ViewHolder>() {
        inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val unlock: TextView = view.findViewById(R.id.content1)
            val passed: TextView = view.findViewById(R.id.content2)
            val passRateBar: ProgressBar = view.findViewById(R.id.content3_1)
            val passRateText: TextView = view.findViewById(R.id.content3_2)
            val passRateNoErrorBar: ProgressBar = view.findViewById(R.id.content4_1)
            val passRateNoErrorText: TextView = view.findViewById(R.id.content4_2)
            val timeMin: TextView = view.findViewById(R.id.content5)
            val timeAvg: TextView = view.findViewById(R.id.content6)
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sudoku_item_count, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val b = data[position]!!
            holder.unlock.text = b.unlock.toString()
            holder.passed.text = b.passed.toString()


            // unlock is never zero because Sudoku always creates index 0 for every level; for
            // example, 3 passed of 4 unlocked shows 75.00% and a bar at 75.
            val passRate = b.passed.toFloat() * 100 / b.unlock.toFloat()
            holder.passRateBar.progress = passRate.toInt()
            holder.passRateText.text = String.format("%.2f%%", passRate)

            // errCnt counts passed boards that had errors, so this is the share of boards passed
            // without any error.
            val passRateNoError = (b.passed - b.errCnt).toFloat() * 100 / b.unlock.toFloat()
            holder.passRateNoErrorBar.progress = passRateNoError.toInt()
            holder.passRateNoErrorText.text = String.format("%.2f%%", passRateNoError)

            // Seconds are shown as m:ss, so 125 shows 2:05, and the value is 0:00 when nothing has
            // been passed.
            holder.timeMin.text = String.format("%d:%02d", b.timeMin / 60, b.timeMin % 60)

            // Integer division drops the leftover seconds, so 3 boards totalling 200 seconds show
            // 1:06.
            val timeAverage = if(b.passed == 0) 0 else b.timeSum / b.passed
            holder.timeAvg.text = String.format("%d:%02d", timeAverage / 60, timeAverage % 60)
        }

        override fun getItemCount(): Int {
            // The count is fixed to the five levels that getStatistic returns.
            return 5
        }
    }
}
