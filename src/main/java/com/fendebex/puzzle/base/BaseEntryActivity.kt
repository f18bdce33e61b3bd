/*
 * Shows a grid of levels that are either playable, unlockable by a rewarded ad, or locked. When
 * descForLevel2 is empty it shows one grid; otherwise it shows one grid per tab in a ViewPager2.
 * Subclasses supply counts, tab titles and what to do on a tap through the open hooks at the end.
 * When the rewarded ad finishes loading, adReady is stored and the ad-slot item is rebound so its
 * lock icon and clickability match. onResume rebinds everything so the counts are read again from
 * the hooks.
 */
package com.fendebex.puzzle.base

import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fendebex.puzzle.R
import com.fendebex.puzzle.ad.Ad
import com.fendebex.puzzle.utils.getColorFromAttr
import com.fendebex.puzzle.utils.setFullScreen

abstract class BaseEntryActivity : BaseActivity() {

    /**
     * Binds one group's levels. Positions up to unlockCount are open, and unlockCount + 1 is the
     * ad slot. For example, with a count of 3, positions 0–3 (shown as 1–4) are playable, position
     * 4 is the ad slot and 5 onward are locked.
     */
    inner class LevelAdapter(private val groupIndex: Int) :
        RecyclerView.Adapter<LevelAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val level: TextView = view.findViewById(R.id.level)
            val lock: View = view.findViewById(R.id.lock)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.base_item_level, parent, false)
            ).apply {
                itemView.setOnClickListener {
                    val pos = bindingAdapterPosition
                    // The count is read again at click time, so a tap uses the current count
                    // rather than the one from the last bind.
                    val unlockCount = unlockCount2(groupIndex)
                    if (pos <= unlockCount) {
                        startIntent2(pos, groupIndex)
                    } else if (pos == unlockCount + 1 && adReady) {
                        // The unlock happens only inside the callback passed to showRewardedAd,
                        // not on the tap itself.
                        ad.showRewardedAd{
                            // Unlock first, then rebind it and the level after it, now the one
                            // an ad unlocks, so both are drawn with the new count.
                            unlockByAd2(pos, groupIndex)
                            notifyItemRangeChanged(pos, 2)
                        }
                    }
                }
                HookView.setListener(itemView)
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Positions are zero-based, while the label shows them one-based.
            holder.level.text = (position + 1).toString()

            val unlockCount = unlockCount2(groupIndex)

            // The three branches together cover every position; the ad-slot case is checked first.
            when {
                position == unlockCount + 1 -> {
                    // colorState indices are 0 colorH2, 1 colorT1, 2 colorF2 and 3 colorH1.
                    holder.itemView.backgroundTintList = colorState[1]
                    holder.level.setTextColor(colorState[1])
                    // The ad slot accepts taps only once an ad has loaded, matching the adReady
                    // check in the click listener.
                    holder.itemView.isClickable = adReady
                }

                position <= unlockCount -> {
                    holder.itemView.backgroundTintList = colorState[3]
                    holder.level.setTextColor(colorState[0])
                    holder.itemView.isClickable = true
                }

                position > unlockCount + 1 -> {
                    holder.itemView.backgroundTintList = colorState[2]
                    holder.level.setTextColor(colorState[2])
                    holder.itemView.isClickable = false
                }
            }

            setLock(holder.lock, position, unlockCount, adReady)
        }

        override fun getItemCount(): Int {
            return totalCount2(groupIndex)
        }
    }

    /**
     * Adds one page per entry of descForLevel2, each page holding its own 4-column grid of levels
     * for that group.
     */
    inner class Level2Adapter : RecyclerView.Adapter<Level2Adapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.base_item_level2, parent, false)
            ).apply {
                recyclerView.layoutManager = GridLayoutManager(parent.context, 4)
                // The decoration is added once, when the holder is created; adding it in
                // onBindViewHolder would stack offsets on reused pages.
                recyclerView.addItemDecoration(AverageGridItemDecoration())
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A new LevelAdapter is created on each bind, and the page position serves as the
            // group index.
            holder.recyclerView.adapter = LevelAdapter(position)
            // Scrolls so the last unlocked level of this group is in view.
            holder.recyclerView.scrollToPosition(unlockCount2(position))
        }

        override fun getItemCount(): Int {
            return descForLevel2().size
        }
    }

    /**
     * Created on first access, which also starts the banner load.
     */
    private val ad by lazy {
        Ad(this).apply { loadBannerAd() }
    }

    /**
     * Stays false until the rewarded-ad load callback reports a result.
     */
    private var adReady = false

    /**
     * Lazy because the theme attributes must be resolved against the activity; this first happens
     * at the first bind.
     */
    private val colorState by lazy {
        arrayOf(
            getColorFromAttr(R.attr.colorH2),
            getColorFromAttr(R.attr.colorT1),
            ContextCompat.getColor(this, R.color.colorF2), getColorFromAttr(R.attr.colorH1)
        ).map { ColorStateList.valueOf(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        if (descForLevel2().isEmpty()) {
            initLevel()
        } else {
            initLevel2()
        }
    }

    private fun initLevel() {
        setContentView(R.layout.base_activity_entry)

        findViewById<View>(R.id.back)?.setOnClickListener {
            finish()
        }

        val rv = findViewById<RecyclerView>(R.id.list)
        rv.layoutManager = GridLayoutManager(this, 4)
        rv.adapter = LevelAdapter(0)
        rv.scrollToPosition(unlockCount())
        rv.addItemDecoration(AverageGridItemDecoration())

        // Once the load result arrives, only the ad-slot item changes, so only that item is
        // rebound.
        ad.loadRewardedAd(adUnitId()) {
            adReady = it
            rv.adapter!!.notifyItemChanged(unlockCount() + 1)
        }
    }

    private fun initLevel2() {
        setContentView(R.layout.base_activity_entry2)

        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = Level2Adapter()
        // Each tab's title is taken from descForLevel2 at the same index as its page.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = descForLevel2()[position]
        }.attach()

        ad.loadRewardedAd(adUnitId()) {
            adReady = it

            // Refresh the item after the last unlocked level on every page that is currently bound
            for (i in 0..descForLevel2().size) {
                // viewPager[0] is the ViewPager2's inner RecyclerView. Only pages that are
                // currently bound have a holder; other pages read adReady when they are bound
                // later.
                viewPager[0]
                    .let { it as RecyclerView }
                    .findViewHolderForAdapterPosition(i)
                    ?.let {
                        it as Level2Adapter.ViewHolder
                    }?.let {
                        it.recyclerView.adapter!!.notifyItemChanged(
                            unlockCount2(i) + 1
                        )
                    }
            }
        }
    }

    /**
     * Rebinds everything so unlock counts changed while the activity was paused are drawn again.
     */
    override fun onResume() {
        super.onResume()
        if (descForLevel2().isEmpty()) {
            findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
        } else {
            findViewById<ViewPager2>(R.id.viewPager)?.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Shows the lock only on the ad slot: the ad icon if an ad is ready, otherwise the plain lock.
     */
    private fun setLock(view: View, pos: Int, unlockCount: Int, adReady: Boolean) {
        if (pos == unlockCount + 1) {
            view.setBackgroundResource(if (adReady) R.drawable.ic_lock_ad else R.drawable.ic_lock2)
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    // Spreads fixed-width items evenly across the row
    private class AverageGridItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Shifts each fixed-width item within its span so the first column sits flush left, the
         * last sits flush right, and the gaps between them are equal. For example, with width
         * 1000, 4 spans and an item width of 200, each span is 250 and the gap is 200/3. The left
         * offsets for span indices 0–3 are then 0, 16, 33 and 50.
         */
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val lm = parent.layoutManager as? GridLayoutManager ?: return

            val spanCount = lm.spanCount
            val width = parent.measuredWidth - parent.paddingStart - parent.paddingEnd
            val itemWidth = view.resources.getDimension(R.dimen.item_level)
            val spanWidth = width / spanCount

            // With a single column there is nothing to spread, and dividing by spanCount − 1 would
            // divide by zero.
            if (spanCount == 1) {
                return
            }

            val pos = parent.getChildAdapterPosition(view)
            val spanIndex = lm.spanSizeLookup.getSpanIndex(pos, spanCount)

            outRect.left = (spanIndex * (itemWidth + (width - spanCount * itemWidth) /
                    (spanCount - 1)) - spanIndex * spanWidth).toInt()
            // The top margin is ten times the one_dp dimension.
            outRect.top = view.resources.getDimension(R.dimen.one_dp).toInt() * 10
        }
    }

    abstract fun adUnitId(): String

    open fun descForLevel2() = arrayOf<String>()
    open fun totalCount() = 0
    /**
     * Each …2 hook falls back to its single-group version and ignores the group, so single-grid
     * subclasses need override only the plain ones.
     */
    open fun totalCount2(group: Int = 0) = totalCount()
    open fun unlockCount() = 0
    open fun unlockCount2(group: Int = 0) = unlockCount()
    open fun startIntent(pos: Int) = Unit
    open fun startIntent2(pos: Int, group: Int = 0) = startIntent(pos)
    open fun unlockByAd(pos: Int) = Unit
    open fun unlockByAd2(pos: Int, group: Int = 0) = unlockByAd(pos)
}
