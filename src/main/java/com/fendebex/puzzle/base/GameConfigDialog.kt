/*
 * Full-screen dialog that builds a game's launch parameters from its custom config. onCreate hides
 * the fields the config lists, fills the type spinner and wires up confirm. On confirm, the
 * visible inputs are collected by view id and turned into a params string. That string is either
 * shown as an error toast or passed on to JniGameActivity.
 */
package com.fendebex.puzzle.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import com.fendebex.puzzle.Game
import com.fendebex.puzzle.R
import com.fendebex.puzzle.jni.JniGameActivity
import com.fendebex.puzzle.utils.setFullScreen

class GameConfigDialog(val gameName: String, val mContext: Context) : Dialog(mContext) {

    /**
     * Resolved on first use in onCreate; valueOf throws NullPointerException if gameName
     * matches no Game entry.
     */
    private val game by lazy {
        Game.valueOf(gameName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        setContentView(R.layout.dialog_game_config) //设置dialog内容的布局文件
        // The window is stretched over the whole screen with a transparent background, so the 0.5
        // dim covers everything behind the dialog.
        if (window != null) {
            window!!.setDimAmount(0.5f) //设置背景的透明度为0.5
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        //根据id绑定关闭按钮点击事件，点击之后结束dialog
        val close: View? = findViewById(R.id.close)
        if (close != null) {
            close.setOnClickListener { dismiss() }
        }
        // Throws if the game has no custom config, so the dialog cannot be built for such a game.
        val customConfig = game.customConfig!!
        customConfig.invisible().forEach {
            findViewById<View>(it).visibility = View.GONE
        }

        visibleView<Spinner>(R.id.typeSpinner)?.apply {
            // When the spinner is visible, the config must supply a non-null item list for its id.
            val types = customConfig.bySpinnerId(R.id.typeSpinner)!!
            val adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, types)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            setAdapter(adapter)
        }

        //提交按钮点击事件
        findViewById<View>(R.id.confirm).setOnClickListener {
            // Keys are view ids, and hidden fields are left out entirely, so params sees only the
            // inputs the config kept visible, e.g. rows and cols but no type.
            val map = mutableMapOf<Int, String>()
            visibleView<EditText>(R.id.rowEditor)?.let { map[R.id.rowEditor] = it.text.toString() }
            visibleView<EditText>(R.id.colEditor)?.let { map[R.id.colEditor] = it.text.toString() }
            visibleView<Spinner>(R.id.typeSpinner)?.let { map[R.id.typeSpinner] = it.selectedItem.toString() }
            val params = customConfig.params(map)
            // A result prefixed with "Error" counts as a validation message; it is toasted and the
            // dialog stays open for correction.
            if (params.startsWith("Error")) {
                Toast.makeText(mContext, params, Toast.LENGTH_SHORT).show()
            } else {
                // On success the dialog closes and the game screen starts with the params string
                // and the game's identifier as extras.
                dismiss()
                val intent = Intent(mContext, JniGameActivity::class.java)
                intent.putExtra("params", params)
                intent.putExtra("game", game.game)
                mContext.startActivity(intent)
            }
        }
    }

    private fun <T : View> visibleView(id: Int): T? {
        val view = findViewById<View>(id)
        // Returns null for a missing or hidden view; the cast is unchecked, so the caller's T must
        // match the view's real class.
        return if (view != null && view.visibility == View.VISIBLE) view as T else null
    }
}
