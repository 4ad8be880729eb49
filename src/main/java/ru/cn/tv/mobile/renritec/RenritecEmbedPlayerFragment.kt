/*
 * Plays video-on-demand content by loading its URL into a WebView that this fragment hosts, after
 * attach has placed the fragment into a parent's container. onViewCreated must configure the
 * WebView before play is called, and stop blanks the page. A separate apology image is shown by
 * showBanner and hidden either by a tap or by a background timer after ten seconds.
 */
package ru.cn.tv.mobile.renritec

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ImageView
import com.PinkiePie
import java.util.Timer
import java.util.TimerTask
import ru.cn.tv.mobile.vod.VodContentInfo
import ru.cn.tv.mobile.vod.VodPlayer
import ru.onlain.tv.mobile.moe.R

class RenritecEmbedPlayerFragment : Fragment(), VodPlayer {

    private lateinit var apImage:ImageView
    private var timer:Timer? = null

    private lateinit var webView: WebView
    private val userAgent = "PeersTV-android-webview"

    override fun attach(parentFragment: Fragment, playerContainerId: Int) {
        // Throws if the parent fragment has no fragment manager; replace swaps out whatever
        // fragment already fills the container.
        val transaction = parentFragment.fragmentManager?.beginTransaction() ?: throw NullPointerException()
        transaction.replace(playerContainerId, this)
        transaction.commit()
    }

    fun hideBanner(){
        // Runs on the Timer thread as well as on clicks, so view changes are posted to the UI
        // thread; without an activity nothing happens.
        activity?.runOnUiThread {

            timer?.cancel()
            timer=null
            apImage.visibility=View.GONE

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_7f0c0041, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view!!.findViewById(R.id.renritecWebView)

        webView.setBackgroundColor(Color.TRANSPARENT)

        val webSettings = webView.settings
        webSettings.userAgentString = userAgent
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        // API 17 and up only: lets media start without a user tap.
        if (Build.VERSION.SDK_INT > 16) {
            webSettings.mediaPlaybackRequiresUserGesture = false
        }

        // Lollipop and later allow third-party cookies for this WebView; older versions accept
        // cookies globally and get the zoom and wide-viewport settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        } else {
            CookieManager.getInstance().setAcceptCookie(true)
            webSettings.setSupportZoom(true)
            webSettings.setLoadWithOverviewMode(true)
            webSettings.setUseWideViewPort(true)
        }
        PinkiePie.DianePie()
    }

    override fun play(contentInfo: VodContentInfo) {
        // Null or empty URLs are ignored, so the current page stays loaded.
        if (contentInfo.videoUrl != null && contentInfo.videoUrl != "") {
            webView.loadUrl(contentInfo.videoUrl)
            PinkiePie.DianePie()
        }
    }

    override fun setFullscreen(enabled: Boolean) {}

    override fun stop() {
        // Passing true also deletes disk cache files; loading about:blank ends whatever the page
        // was playing.
        webView.clearCache(true)
        webView.clearHistory()
        webView.loadUrl("about:blank")
    }

    fun showBanner(){
        apImage = view!!.findViewById(R.id.apologyImage)
        apImage.visibility= View.VISIBLE

        apImage.setOnClickListener { hideBanner() }

        // Cancelling the earlier timer restarts the countdown, so the banner stays up for ten
        // seconds after the latest call.
        timer?.cancel()
        timer = Timer("HideBannerTimer")
        timer?.schedule(object : TimerTask() {
            override fun run() {
                hideBanner()
            }
        }, 10000)
    }

}
