package com.fendebex.puzzle

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.puzzle.base.BaseActivity
import com.fendebex.puzzle.base.HookView
import com.fendebex.puzzle.sudoku.DialogColor
import com.fendebex.puzzle.utils.setFullScreen

/**
 * The game list: a tap opens the game's entry screen.
 */
class MainActivity : BaseActivity() {

    private val games = Game.values()

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val name: TextView = view.findViewById(R.id.name)
        val desc: TextView = view.findViewById(R.id.desc)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.theme).setOnClickListener { DialogColor(this).show() }

        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_game, parent, false)
            ).apply {
                itemView.setOnClickListener {
                    val game = games[bindingAdapterPosition]
                    startActivity(Intent(this@MainActivity, game.entry).putExtra(Constant.GAME, game.game))
                }
                HookView.setListener(itemView)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val game = games[position]
                holder.icon.setImageResource(game.icon)
                holder.name.setText(game.name)
                holder.desc.setText(game.desc)
            }

            override fun getItemCount() = games.size
        }
    }
}
