/*
 * Plays a video-on-demand item by loading an embed page into a WebView held by this fragment.
 * attach places the fragment into the parent's container. Once the view exists, onViewCreated
 * configures the WebView, and play loads the configured embed URI with the item's video id
 * appended. Both steps read the embed config from AppConfig, and play does nothing when that
 * config is null. play and stop use webView, which is set only in onViewCreated, so they must be
 * called after the view has been created.
 */
package ru.cn.tv.mobile.ivi

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import ru.cn.api.appconfig.AppConfig
import ru.cn.tv.R.id
import ru.cn.tv.mobile.vod.VodContentInfo
import ru.cn.tv.mobile.vod.VodPlayer
import ru.onlain.tv.mobile.moe.R

class IviPlayerFragment : Fragment(), VodPlayer {
    private lateinit var webView: WebView

    override fun attach(parentFragment: Fragment, playerContainerId: Int) {
        // Uses the parent's own fragmentManager with a non-null assertion, so the parent must
        // already be attached. commit only schedules the transaction, so the view does not exist
        // yet when attach returns.
        parentFragment.fragmentManager!!.beginTransaction()
            .replace(playerContainerId, this).commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ivi_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = this.view!!.findViewById(R.id.iviWebView)

        val iviEmbedConfig = AppConfig.getIviEmbedConfig()
        // A WebViewClient is installed only when a config exists and externalBrowser is false.
        // Without a client, WebView passes link navigation on to another app instead of loading it
        // in place.
        if (iviEmbedConfig != null && !iviEmbedConfig.externalBrowser) {
            webView.webViewClient = WebViewClient()
        }
        webView.setBackgroundColor(Color.TRANSPARENT)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.useWideViewPort = true
        // Clearing this flag lets the embedded player start without a tap. It is set only on SDK
        // levels above 16.
        if (Build.VERSION.SDK_INT > 16) {
            webSettings.mediaPlaybackRequiresUserGesture = false
        }
    }

    override fun play(contentInfo: VodContentInfo) {
        val iviEmbedConfig = AppConfig.getIviEmbedConfig()
        if (iviEmbedConfig != null) {
            // Plain concatenation with no encoding, so uri must already end with whatever the id
            // needs before it. For example, a uri ending in "?id=" plus videoId "42" gives
            // "...?id=42".
            webView.loadUrl(iviEmbedConfig.uri + contentInfo.videoId)
        }
    }

    override fun setFullscreen(enabled: Boolean) {}

    override fun stop() {
        webView.loadUrl("")
    }
}
