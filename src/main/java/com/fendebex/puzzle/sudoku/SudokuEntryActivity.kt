/*
 * Shows sudoku levels as five swipeable category pages, each a four-column grid of level cells
 * whose colour, solve time and lock icon follow the progress kept in the application's shared
 * sudoku object. Level1Adapter builds one page per category and gives it a Level2Adapter. Tapping
 * an unlocked cell opens SudokuGameActivity, and the first locked cell can be unlocked through a
 * rewarded ad once one is ready. The rewarded-ad callback stores that readiness in adReady and
 * redraws the affected cell on each bound page. onResume rebinds the page named by
 * sudoku.dataChanged and then clears it to -1, and scrolling a grid to its end asks the sudoku
 * object for more levels.
 */
package com.fendebex.puzzle.sudoku

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.R
import com.fendebex.puzzle.ad.Ad
import com.fendebex.puzzle.base.BaseActivity
import com.fendebex.puzzle.base.HookView
import com.fendebex.puzzle.utils.getColorFromAttr
import com.fendebex.puzzle.utils.setFullScreen

class SudokuEntryActivity : BaseActivity() {
    
    /**
     * Set only by the rewarded-ad callback; read when binding and clicking the first locked cell,
     * so that cell is clickable and shows the ad lock icon only while this is true.
     */
    private var adReady: Boolean = false
    
    internal val sudoku by lazy {
        (application as MyApplication).sudoku
    }
    
    /**
     * Indexed by onBindViewHolder: 0 for cells that have saved data, 1 for the first locked cell
     * and 2 for every later locked cell, so the order here must stay as it is.
     */
    private val colorState by lazy {
        arrayOf(
            getColorFromAttr(R.attr.colorH2),
            getColorFromAttr(R.attr.colorT1),
            ContextCompat.getColor(this, R.color.colorF2),
        ).map{ ColorStateList.valueOf(it) }
    }
    
    /**
     * Created on first use, which is in onCreate; creating it also starts loading the banner.
     */
    private val ad by lazy { 
        Ad(this).apply {
            loadBannerAd()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        setContentView(R.layout.base_activity_entry2)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = Level1Adapter()
        // Tab titles come from sudoku.levelDesc by page index; attach links the tabs to the pager
        // pages.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = sudoku.levelDesc(position)
        }.attach()
        
        ad.loadRewardedAd("ca-app-pub-0000000000000000/0000000000") {
            // viewPager[0] is the pager's first child view, cast to RecyclerView so handleAdLock
            // can look up the page holders by adapter position.
            handleAdLock(it, viewPager[0] as RecyclerView)
        }

        val setting = findViewById<View>(R.id.setting)
        // The setting view may be missing from the layout, so the click listener is only set when
        // it is found.
        if (setting != null) {
            setting.setOnClickListener {
                startActivity(Intent(this, SudokuSettingActivity::class.java))
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        // dataChanged holds the index of a category page to refresh, or -1 for none; notifying
        // that page rebinds it, which builds a new Level2Adapter with fresh data, and the reset
        // stops a later resume from rebinding it again.
        if (sudoku.dataChanged >= 0) {
            val viewPager = findViewById<ViewPager2>(R.id.viewPager)
            viewPager.adapter!!.notifyItemChanged(sudoku.dataChanged)
            sudoku.dataChanged = -1
        }
    }
    
    /**
     * Loops over the five pages that Level1Adapter reports; a page without a bound holder is
     * skipped, and it picks up adReady when onBindViewHolder runs for it later.
     */
    private fun handleAdLock(adLock: Boolean, recycler: RecyclerView) {
        adReady = adLock
        for (i in 0 until 5) {
            val item = recycler.findViewHolderForAdapterPosition(i)
            item?.apply {
                item as Level1Adapter.ViewHolder
                // refresh the first locked level of this category
                val position = sudoku.cntMap[i]!! + 1
                val level2 = item.recyclerView.adapter as Level2Adapter
                // For example, with a cntMap value of 3, cell 4 is rebound so its clickability and
                // lock icon match the new adReady.
                level2.notifyItemChanged(position)
            }
        }
    }
    
    /**
     * Shows the lock only on the cell right after the last unlocked one: with i = 3, only position
     * 4 gets it, and all other cells, including later locked ones, hide it.
     */
    private fun setLock(lock: View, position: Int, i: Int, ready: Boolean) {
        if (position == i + 1) {
            lock.setBackgroundResource(
                if (ready) R.drawable.ic_lock_ad else R.drawable.ic_lock2)
            lock.visibility = View.VISIBLE
        } else {
            lock.visibility = View.GONE
        }
    }
    
    /**
     *  Decoration for the second level RecyclerView of RecyclerView
     */
    private class AverageGridItemDecoration : RecyclerView.ItemDecoration() {
        
        /**
         * Spreads fixed-width cells so the first and last columns touch the padded edges. a is the
         * step between cell starts and b is the width of one span slot, so a cell in column x
         * moves from x*b to x*a. With w = 400, itemW = 80 and span 4, a = 80/3 + 80 ≈ 106.7 and b
         * = 100, so column 2 gets a left offset of 13.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val layoutManager = parent.layoutManager
            if (layoutManager !is GridLayoutManager) {
                return
            }
            val span = layoutManager.spanCount
            val w = parent.measuredWidth - parent.paddingStart - parent.paddingEnd
            val itemW = view.resources.getDimension(R.dimen.item_level)
            val a = (w - itemW * span) / (span - 1) + itemW
            val b = w / span
            // A single column has no gaps to spread, so its left offset stays as the superclass
            // set it.
            if (span == 1) {
                return
            }
            val x = layoutManager.spanSizeLookup.getSpanIndex(parent.getChildAdapterPosition(view), span)
            outRect.left = (a * x - b * x).toInt()
            // Each row is pushed down by ten of the one_dp dimension.
            outRect.top = view.resources.getDimension(R.dimen.one_dp).toInt() * 10
        }
    }
    
    /**
     *  Pages of the level1 categories;
     *          the RecyclerView of each page uses a Level2Adapter for its levels
     */
    inner class Level1Adapter : RecyclerView.Adapter<Level1Adapter.ViewHolder>() {
        
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)!!
        }
        
        /**
         * Each page holder gets its grid, decoration and scroll listener once. The listener reads
         * holder.layoutPosition when it fires, because the same holder can be rebound to a
         * different category.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sudoku_item_level1, parent, false)
            val holder = ViewHolder(view)
            holder.recyclerView.layoutManager = GridLayoutManager(parent.context, 4)
            holder.recyclerView.addItemDecoration(AverageGridItemDecoration())
            holder.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val manager = recyclerView.layoutManager as GridLayoutManager
                        // load more levels once the end of the list is reached
                        if (manager.findLastVisibleItemPosition() == manager.itemCount - 1) {
                            val pos = holder.layoutPosition
                            // With the cell count as input, -1 shows the finished tip. A different
                            // count grows the grid to that size, and an unchanged count shows the
                            // unlock tip.
                            val moreCnt = sudoku.getMoreCnt(pos, manager.itemCount)
                            if (moreCnt == -1) {
                                parent.showToast(R.string.finTip)
                            } else if (moreCnt != manager.itemCount) {
                                val level2 = recyclerView.adapter as Level2Adapter
                                level2.cnt = moreCnt
                                recyclerView.adapter!!.notifyDataSetChanged()
                            } else {
                                parent.showToast(R.string.unlockTip)
                            }
                        }
                    }
                }
            })
            return holder
        }
    
        /**
         * Uses the page's context, so the toast can be shown from inside the listener.
         */
        internal fun ViewGroup.showToast(resId: Int) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
        }
        
        /**
         * Each bind replaces the inner adapter with a new one holding the category's saved boards
         * and its starting count from getMoreCnt(position, 0), then scrolls to the last unlocked
         * level.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.recyclerView.adapter = Level2Adapter( 
                position,
                sudoku.getDataMap(position),
                sudoku.getMoreCnt(position, 0)
            )
            holder.recyclerView.scrollToPosition(sudoku.cntMap[position]!!)
        }
        
        /**
         * Fixed at five categories, the same count that handleAdLock loops over.
         */
        override fun getItemCount() = 5
    }
    
    /**
     *  Levels of one level1 category
     */   
    inner class Level2Adapter(
        internal val level1: Int, 
        private val map: Map<Int, BoardBean>, 
        internal var cnt:Int
    ) : RecyclerView.Adapter<Level2Adapter.ViewHolder>() {
        
        /**
         * The item layout must contain all three views, or the non-null assertions throw.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val level = view.findViewById<TextView>(R.id.sudoku_level)!!
            val time = view.findViewById<TextView>(R.id.sudoku_level_time)!!
            val lock = view.findViewById<View>(R.id.sudoku_lock)!!
        }
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sudoku_item_level2, parent, false)
            val holder = ViewHolder(view)
            // The position is read at click time. Cells up to the last unlocked index open the
            // game with the category and the zero-based level. The next cell, while an ad is
            // ready, shows a rewarded ad that unlocks it and rebinds it on reward, and any other
            // cell does nothing.
            holder.itemView.setOnClickListener {
                val position = holder.bindingAdapterPosition
                val i = sudoku.cntMap[level1]!!
                
                if (position <= i) {
                    val intent = Intent(parent.context, SudokuGameActivity::class.java).apply {
                        putExtra("level1", level1) 
                        putExtra("level", position)
                    }
                    startActivity(intent)
                } else if (position == i + 1) {
                    if (adReady) {
                        ad.showRewardedAd {
                            sudoku.unlock(level1, position)
                            notifyItemChanged(position)
                        }
                    }
                }
            }
            HookView.setListener(holder.itemView)
            return holder
        }
        
        /**
         * With a cntMap value of 3 and no saved board from position 4 onward, cell 4 gets colour 1
         * and is clickable only when adReady, while cell 6 gets colour 2 and is never clickable.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.level.text = (position + 1).toString()
            val bean = map[position]
            val i = sudoku.cntMap[level1]!!
            if (bean == null) {
                if (position == i + 1) {
                    holder.itemView.backgroundTintList = colorState[1]
                    holder.level.setTextColor(colorState[1])
                    holder.itemView.isClickable = adReady
                } else {
                    holder.itemView.backgroundTintList = colorState[2]
                    holder.level.setTextColor(colorState[2])
                    holder.itemView.isClickable = false
                }
                holder.time.visibility = View.GONE
            } else {
                // A passed board shows its time as minutes and seconds, so timeSec2 = 125 is shown
                // as 02:05.
                if (bean.passed == 1) {
                    holder.itemView.backgroundTintList = colorState[0]
                    holder.level.setTextColor(colorState[0])
                    holder.itemView.isClickable = true
                    val time = bean.timeSec2
                    holder.time.text = "%02d:%02d".format(time / 60, time % 60)
                    holder.time.visibility = View.VISIBLE
                } else if (bean.passed == 0) {
                    holder.itemView.backgroundTintList = colorState[0]
                    holder.level.setTextColor(colorState[0])
                    holder.itemView.isClickable = true
                    holder.time.visibility = View.GONE
                }
            }
            // The lock is set after the colours on every bind, so recycled cells also drop a lock
            // they showed before.
            setLock(holder.lock, position, i, adReady)
        }
        
        /**
         * cnt starts from getMoreCnt and is raised by the scroll listener when more levels are
         * returned.
         */
        override fun getItemCount() = cnt
    }
}
