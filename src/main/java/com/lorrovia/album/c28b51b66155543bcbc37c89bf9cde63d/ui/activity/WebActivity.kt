/*
 * Shows one web page in a WebView, taking its URL, title, ad flag, pay flag and referer from
 * intent extras in initData. initData picks the title, configures and loads the page through
 * setWebViewH5, and may show an interstitial ad. File uploads requested by the page open a system
 * chooser; the page's callback is stored in filePathCallback until onActivityResult answers it. In
 * pay mode, links that use app schemes are handed to other apps through handlePayScheme, and the
 * first load can carry a Referer header.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityWebBinding

class WebActivity : BaseActivity<ActivityWebBinding, BaseViewModel>() {
    /**
     * Defaults to -1 when no "code" extra is given; -1 matches no title branch, so the layout's
     * own title text stays.
     */
    private var code = 0
    private var url: String? = null
    private var customTitle: String? = null
    private var referer: String? = null
    private var showIntersAd = true
    private var isPayMode = false

    companion object {
        const val EXTRA_REFERER = "referer"
        const val EXTRA_IS_PAY = "is_pay"
    }

    override fun getViewBinding(): ActivityWebBinding {
        return ActivityWebBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initData() {
        super.initData()
        code = getIntent().getIntExtra("code", -1)
        url = getIntent().getStringExtra("url")
        customTitle = getIntent().getStringExtra("title")
        showIntersAd = getIntent().getBooleanExtra("showInters", true)
        isPayMode = getIntent().getBooleanExtra(EXTRA_IS_PAY, false)
        referer = getIntent().getStringExtra(EXTRA_REFERER)
        binding.topView.back.setOnClickListener { finish() }
        // Title precedence: a non-empty custom title wins, then pay mode, then code 0 to 5; for
        // example, code 3 with no title and no pay flag selects the fourth fixed label.
        if (!customTitle.isNullOrEmpty()) {
            binding.topView.title.text = customTitle
        } else if (isPayMode) {
            binding.topView.title.text = "支付"
        } else when (code) {
            0 -> binding.topView.title.text = "客服"
            1 -> binding.topView.title.text = "用户协议"
            2 -> binding.topView.title.text = "隐私协议"
            3 -> binding.topView.title.text = "版权声明"
            4 -> binding.topView.title.text = "关于我们"
            5 -> binding.topView.title.text = "会员订阅服务协议"
        }
        // A missing "url" extra is loaded as an empty string.
        setWebViewH5(url ?: "")
        // The interstitial is requested only when "showInters" is true (its default) and the page
        // is not in pay mode.
        if (showIntersAd && !isPayMode) {
            AdShowManager.showIntersAd(
                this, object : IntersAdStateDelegate(
                    App.adsViewModel, "change_info_inters"
                ) {}, App.isVip()
            )
        }
    }

    /**
     * Holds the page's pending file request from onShowFileChooser until onActivityResult answers
     * it; it is cleared after each answer so one request is answered only once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    val FILE_CHOOSER_RESULT_CODE = 102

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            FILE_CHOOSER_RESULT_CODE -> {
                if (filePathCallback != null) {
                    @Suppress("UNCHECKED_CAST")
                    val results = when {
                        resultCode != Activity.RESULT_OK || data == null -> null
                        else -> arrayOf(data.data) as Array<Uri>
                    }
                    filePathCallback?.onReceiveValue(results)
                    filePathCallback = null
                }
            }
        }
    }

    private fun setWebViewH5(url: String) {
        binding.webView.setVerticalScrollBarEnabled(false) //垂直不显示
        binding.webView.setHorizontalScrollBarEnabled(false) //水平不显示
        binding.webView.setWebChromeClient(object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Only the first accepted MIME type is used; with none, the empty string makes
                // setImages ask for any type.
                val accept = if (fileChooserParams.acceptTypes.isNotEmpty()) {
                    fileChooserParams.acceptTypes[0]
                } else {
                    ""
                }
                this@WebActivity.filePathCallback = filePathCallback
                val i = setImages(accept)
                try {
                    startActivityForResult(
                        Intent.createChooser(i, "选择文件"), FILE_CHOOSER_RESULT_CODE
                    )
                } catch (ex: Exception) {
                    // If no chooser can be launched, the page's request is answered with null, once.
                    filePathCallback.onReceiveValue(null)
                    this@WebActivity.filePathCallback = null
                }
                // Returning true tells the WebView that this activity has taken the request and
                // will call the callback itself.
                return true
            }
        })
        val webSettings: WebSettings = binding.webView.getSettings()
        webSettings.loadWithOverviewMode = true //转载页面适应
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        binding.webView.setWebViewClient(object : WebViewClient() {
            // Older string overload: in pay mode a handled app scheme stops here; every other URL
            // is loaded again in this same WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (isPayMode && handlePayScheme(url)) return true
                view.loadUrl(url)
                return true
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A request without a URL returns false, so the WebView loads it itself; so does a
                // URL that handlePayScheme does not take, through the super call.
                val u = request?.url?.toString() ?: return false
                if (isPayMode && handlePayScheme(u)) return true
                return super.shouldOverrideUrlLoading(view, request)
            }
        })

        Log.e("青少年隐私协议", url)
        // The extra map is sent as additional HTTP headers with this initial load only; it is used
        // just in pay mode with a non-empty referer.
        if (isPayMode && !referer.isNullOrEmpty()) {
            val extra = HashMap<String, String>()
            extra["Referer"] = referer!!
            binding.webView.loadUrl(url, extra)
        } else {
            binding.webView.loadUrl(url)
        }
    }

    private fun handlePayScheme(url: String): Boolean {
        // Lower-casing makes the scheme checks case-insensitive, while the intent below still uses
        // the URL as given.
        val lowerUrl = url.lowercase()
        if (lowerUrl.startsWith("ttcjpay://") || lowerUrl.startsWith("dypay://") || lowerUrl.startsWith(
                "alipays://"
            ) || lowerUrl.startsWith("alipay://") || lowerUrl.startsWith("weixin://") || lowerUrl.startsWith(
                "wechat://"
            ) || (!lowerUrl.startsWith("http") && lowerUrl.contains("://"))
        ) {
            return try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    // NEW_TASK starts the handling app in its own task rather than in this
                    // activity's back stack.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
                true
            } catch (e: Exception) {
                Log.e(TAG, "handlePayScheme failed: $url", e)
                false
            }
        }
        return false
    }

    private fun setWebView(url: String) {
        binding.webView.setVerticalScrollBarEnabled(false) //垂直不显示
        binding.webView.setHorizontalScrollBarEnabled(false) //水平不显示
        //载入文本
        val webSettings: WebSettings = binding.webView.getSettings()
        webSettings.loadWithOverviewMode = true //转载页面适应
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        binding.webView.loadUrl(url)
        binding.webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null)
    }

    private val TAG = "WebActivity"
    /**
     * Builds a GET_CONTENT intent for openable content of the given MIME type; a null or empty
     * type asks for any type.
     */
    fun setImages(type: String?): Intent {
        val mimeType = if (TextUtils.isEmpty(type)) {
            "*/*"
        } else {
            type
        }
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.setType(mimeType) //视频选择 video/* 音频选择audio/*
        return i
    }
}
