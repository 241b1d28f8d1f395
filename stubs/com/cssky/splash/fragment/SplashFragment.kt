// Stand-in for the splash SDK's (com.cssky.splash) "watch N ads" page; the real SDK is not served by any registry.
// It shows the title, the page image, the count watched out of numberOfAds and a button; the button asks the host
// for a reward ad (showReward), addNum() counts one and complete() is called when the count reaches numberOfAds.
package com.cssky.splash.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.cssky.splash.data.SplashAdData

class SplashFragment : Fragment() {

    /** The host's side of the page; images go through loadImg/loadImg2/setImg, which default to Glide. */
    interface SplashEventListener {
        fun showReward(hasLookAdNum: Int) {}
        fun showToast(msg: String) {}
        fun complete() {}
        fun placeholderRes(): Int = 0
        fun loadImg(view: ImageView, url: String) {
            val request = Glide.with(view).load(url)
            (if (placeholderRes() != 0) request.placeholder(placeholderRes()) else request).into(view)
        }
        /** The image of the current step (progressImageJson). */
        fun loadImg2(view: ImageView, url: String) = loadImg(view, url)
        fun setImg(view: ImageView) {
            if (placeholderRes() != 0) view.setImageResource(placeholderRes())
        }
        /** The floating entry was tapped; the host decides where it leads. */
        fun jumpUrl() {}
    }

    /** Ads watched so far on this page. */
    var hasLookAdNum = 0
        private set

    private lateinit var data: SplashAdData
    private var listener: SplashEventListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private var coolingDown = false
    private val rearm = Runnable { coolingDown = false }

    private var title: TextView? = null
    private var image: ImageView? = null
    private var progressImage: ImageView? = null
    private var count: TextView? = null

    fun setSplashEventListener(listener: SplashEventListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        data = requireArguments().getSerializable(ARG_DATA) as SplashAdData
        hasLookAdNum = savedInstanceState?.getInt(ARG_COUNT) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val page = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        title = TextView(ctx).also { page.addView(it) }
        image = ImageView(ctx).also { page.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)) }
        progressImage = ImageView(ctx).also { page.addView(it) }
        count = TextView(ctx).also { page.addView(it) }
        page.addView(Button(ctx).apply {
            text = "观看广告"
            setOnClickListener { onWatch() }
        })
        data.floatingTrafficIcon?.let { icon ->
            page.addView(ImageView(ctx).apply {
                listener?.loadImg(this, icon)
                setOnClickListener { listener?.jumpUrl() }
            })
        }
        return page
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updata()
        if (requireArguments().getBoolean(ARG_AUTO_SHOW) && hasLookAdNum == 0) onWatch()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_COUNT, hasLookAdNum)
    }

    /** A tap within buttonCooldown ms of the last one only gets a toast. */
    private fun onWatch() {
        if (coolingDown) {
            listener?.showToast("操作太频繁，请稍后再试")
            return
        }
        coolingDown = true
        handler.postDelayed(rearm, data.buttonCooldown)
        listener?.showReward(hasLookAdNum)
    }

    /** Counts one watched ad; the last one completes the page. */
    fun addNum() {
        hasLookAdNum++
        updata()
        if (hasLookAdNum >= data.numberOfAds) listener?.complete()
    }

    /** Shows the current title, count and images. */
    fun updata() {
        val shown = image ?: return
        title?.text = data.titleOfAds.orEmpty()
        count?.text = "$hasLookAdNum/${data.numberOfAds}"
        val images = data.imageJson.orEmpty()
        if (images.isEmpty()) listener?.setImg(shown) else listener?.loadImg(shown, images[hasLookAdNum % images.size])
        data.progressImageJson?.getOrNull(hasLookAdNum)?.let { url -> progressImage?.let { listener?.loadImg2(it, url) } }
    }

    /** Drops the pending cool-down, so the button answers at once again. */
    fun removeCallback() {
        handler.removeCallbacks(rearm)
        coolingDown = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeCallback()
        title = null
        image = null
        progressImage = null
        count = null
    }

    companion object {
        private const val ARG_DATA = "splash_ad_data"
        private const val ARG_AUTO_SHOW = "auto_show"
        private const val ARG_COUNT = "look_ad_num"

        /** [autoShow]: ask for the first ad as soon as the page opens, without waiting for the button. */
        fun newInstance(data: SplashAdData, autoShow: Boolean): SplashFragment = SplashFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_DATA, data)
                putBoolean(ARG_AUTO_SHOW, autoShow)
            }
        }
    }
}
