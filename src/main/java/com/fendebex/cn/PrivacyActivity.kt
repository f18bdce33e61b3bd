/*
 * Shows a privacy consent screen that, two seconds after opening, either forwards to the activity
 * class named by the toActivity extra or, until consent is stored, shows a full-width dialog.
 * Tapping the dialog's highlighted text swaps the dialog for an in-page WebView of the privacy
 * URL. The back view hides that page and shows the same dialog again. Agreeing stores false under
 * SP_IS_FIRST_ENTER_APP and forwards; cancelling stores true and closes the screen. Setup and
 * loading of the WebView live in its lazy initializer, so the page starts loading at the first
 * visibility change in onCreate.
 */
package com.fendebex.cn

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.common.setScreen

class PrivacyActivity : AppCompatActivity() {
    /**
     * Fully qualified class name for Class.forName when forwarding; onCreate throws if the extra
     * is missing.
     */
    private lateinit var toActivity: String
    /**
     * Holds only the consent flag; lazy so the lookup waits until first use, when the activity has
     * a context.
     */
    private val preferences by lazy { getSharedPreferences("privacy", Context.MODE_PRIVATE) }
    private val SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP"
    /**
     * Replaced in onCreate by the privacyUrl extra when present; it must be final before webView
     * is first read, because the page is loaded only once.
     */
    private var privacyUrl = "https://docs.example/sudoku/privacy"
    /**
     * Bound to the main looper so the delayed decision runs on the UI thread and can be removed in
     * onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 隐私协议界面
     */
    private val backView by lazy { findViewById<View>(R.id.back) }
    private val titleView by lazy { findViewById<View>(R.id.title) }
    /**
     * The first read finds the view, configures it and starts loading privacyUrl; later reads
     * return the same view without reloading. This needs setContentView to have run first.
     */
    private val webView by lazy {
        findViewById<WebView>(R.id.launch_WebView).also {
            val webSettings = it.settings
            webSettings.javaScriptEnabled = true
            webSettings.defaultTextEncodingName = "UTF-8"
            webSettings.useWideViewPort = true //将图片调整到适合webView的大小
            webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
            it.loadUrl(privacyUrl)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toActivity = intent.getStringExtra("toActivity")!!
        privacyUrl = intent.getStringExtra("privacyUrl") ?: privacyUrl

        setScreen()
        setContentView(R.layout.activity_privacy)
        // This first touch of webView starts the page loading while it stays hidden and the
        // decision waits.
        showPrivacyUrl(false)

        // The dialog, or the jump to the target activity, happens two seconds after start on the
        // main thread, unless the screen is gone by then.
        handler.postDelayed({
           showPrivacy()
        }, 2000)
    }

    override fun onDestroy() {
        // A null token removes every callback this handler still holds, so the pending showPrivacy
        // call cannot run after destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun showPrivacy() {
        // A missing key counts as a first visit; only the agree button stores false, so after
        // cancelling the dialog appears on the next start too.
        val isFirstEnter = preferences.getBoolean(SP_IS_FIRST_ENTER_APP, true)
        if (isFirstEnter) {
            val dialog = startDialog()

            findViewById<View>(R.id.game_advice).visibility = View.INVISIBLE
            // Back hides the page opened from the dialog's link and shows the same dialog again,
            // with its listeners still attached.
            findViewById<View>(R.id.back).setOnClickListener {
                showPrivacyUrl(false)
                dialog.show()
            }
        } else {
            val intent = Intent(this, Class.forName(toActivity))
            startActivity(intent)
            finish()
        }
    }

    private fun showPrivacyUrl(show: Boolean) {
        // Hidden uses INVISIBLE, not GONE, so the three views keep their layout space.
        val visible = when (show) { true -> View.VISIBLE else -> View.INVISIBLE }
        webView.visibility = visible
        backView.visibility = visible
        titleView.visibility = visible
    }

    private fun startDialog(): Dialog {
        val dialog = AlertDialog.Builder(this).create()
        // Shown before the window is changed, so the custom layout replaces the content the dialog
        // installs when it is first shown.
        dialog.show()
        // The back key and outside taps do not close it; only the two buttons or the link do.
        dialog.setCancelable(false)
        dialog.window?.also {
            it.setContentView(R.layout.dialog_privacy)
            //设置window背景，默认的背景会有Padding值，不能全屏。当然不一定要是透明，你可以设置其他背景，替换defaultBackground即可。
            it.setGravity(Gravity.CENTER)
            val defaultBackground = ColorDrawable(Color.TRANSPARENT)
            it.setBackgroundDrawable(defaultBackground)
            //一定要设置Background，如果不设置，window属性设置无效
            //获得window窗口的属性
            val lp = it.attributes
            //设置窗口宽度为充满全屏
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            //将设置好的属性set回去
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            lp.dimAmount = 0.5f  //设置黑暗度
            it.attributes = lp

            it.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                // Cancel writes true so the next start asks again, then closes this screen without
                // forwarding.
                preferences.edit().also { data ->
                    data.putBoolean(SP_IS_FIRST_ENTER_APP, true)
                    data.apply()
                }
                dialog.cancel()
                finish()
            }
            it.findViewById<View>(R.id.tv_agree).setOnClickListener {
                preferences.edit().also { data ->
                    data.putBoolean(SP_IS_FIRST_ENTER_APP, false)
                    data.apply()
                }
                dialog.cancel()

                val intent = Intent(this, Class.forName(toActivity))
                startActivity(intent)
                finish()
            }

            val informationTv = it.findViewById<TextView>(R.id.tv_1)
            run {
                val content = resources.getString(R.string.dialog_privacy_content)
                // The tappable range starts at the first 《 in the string resource and spans six
                // characters; for example, a 《 at index 10 makes indices 10 to 15 clickable.
                val indexHighStart = content.indexOf("《")
                val indexHighEnd: Int = indexHighStart + 6
                val builder = SpannableStringBuilder()
                builder.append(content)
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {// 去网络协议或其他界面
                        showPrivacyUrl(true)
                        dialog.cancel()
                    }
                }
                // 设置部分文字点击事件
                builder.setSpan(clickableSpan, indexHighStart, indexHighEnd, 0)
                // LinkMovementMethod passes taps to the ClickableSpan; without it the span would
                // not react.
                informationTv.setMovementMethod(LinkMovementMethod.getInstance())
                informationTv.setText(builder, TextView.BufferType.SPANNABLE)
            }

        }
        return dialog
    }

}
