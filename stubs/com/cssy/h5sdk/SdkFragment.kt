// Stand-in for the H5 "earn" SDK (com.cssy.h5sdk.SdkFragment); the real SDK is not served by any registry.
// A Fragment with a WebView on the earn page. emitToH5(event, payload) delivers the event to the page's script
// (window.onSdkEvent); the page asks the host for a reward ad through the "H5Sdk" bridge
// (H5Sdk.showRewardAd(json) with triggerId, activityType and payload), which reaches the hosting activity if it
// implements RewardAdHost.
package com.cssy.h5sdk

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import org.json.JSONObject

class SdkFragment : Fragment() {

    /** The host's side: the page asked for a reward ad; its result goes back through emitToH5. */
    interface RewardAdHost {
        fun onH5RewardAd(triggerId: String, activityType: String, payload: JSONObject)
    }

    private var webView: WebView? = null
    private val main = Handler(Looper.getMainLooper())

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).also { web ->
            web.settings.javaScriptEnabled = true
            web.settings.domStorageEnabled = true
            web.webViewClient = WebViewClient()
            web.addJavascriptInterface(Bridge(), BRIDGE)
            arguments?.getString(ARG_URL)?.let { web.loadUrl(it) }
            webView = web
        }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    /** Delivers [event] with [payload] to the page's window.onSdkEvent(event, payload). */
    fun emitToH5(event: String, payload: JSONObject) {
        webView?.evaluateJavascript(
            "window.onSdkEvent && window.onSdkEvent(${JSONObject.quote(event)}, $payload)", null
        )
    }

    private inner class Bridge {
        /** Called by the page's script (on a WebView thread): {"triggerId", "activityType", "payload"}. */
        @JavascriptInterface
        fun showRewardAd(json: String) {
            val request = JSONObject(json)
            main.post {
                (activity as? RewardAdHost)?.onH5RewardAd(
                    request.optString("triggerId"),
                    request.optString("activityType"),
                    request.optJSONObject("payload") ?: JSONObject()
                )
            }
        }
    }

    companion object {
        private const val ARG_URL = "url"
        private const val BRIDGE = "H5Sdk"

        fun newInstance(url: String): SdkFragment = SdkFragment().apply {
            arguments = Bundle().apply { putString(ARG_URL, url) }
        }
    }
}
