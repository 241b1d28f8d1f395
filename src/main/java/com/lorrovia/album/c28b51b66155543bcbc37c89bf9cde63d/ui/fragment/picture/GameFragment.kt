/*
 * Shows a config-supplied picture chosen by the user's gender as both the main image and its
 * background, with a pulsing button and a bottom banner ad. initData does the setup. initPic picks
 * the URL and Glide loads it into both views. Clicks on the button or image send VIP users to
 * PictureActivity and others to MainActivity with the go-VIP flag set. Two scale-animator pairs
 * are then built and chained into an endless pulse, and the banner is requested. onDestroyView
 * strips the listeners and cancels the animators so the loop stops with the view.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.picture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentGameBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.picture.PictureActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

/**
 * The fragment uses the plain BaseViewModel; ad state comes from the app-wide AdsViewModel
 * instead.
 */
class GameFragment : BaseFragment<FragmentGameBinding, BaseViewModel>(),
    View.OnClickListener {
    private val TAG = "GameFragment"
    /**
     * Resolved on first access, which happens in showAds at the end of initData.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }


    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentGameBinding {
        return FragmentGameBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    /**
     * Holds the URL returned by initPic, which is an empty string when config has none for the
     * user's branch.
     */
    private var url: String? = null
    override fun initData() {
        super.initData()
        url = initPic()
        GlideUtil.loadImage(mContext, url, binding.img)
        GlideUtil.loadImage(mContext, url, binding.imgBg)
        // The button and the image route the same way. VIP users open PictureActivity; everyone
        // else has the go-VIP flag set on MainActivity before that activity is started.
        binding.button.setOnClickListener {
            if (App.isVip()) {
                mContext.startActivity(Intent(mContext, PictureActivity::class.java))
            } else {
                MainActivity.setGoVip(true)
                mContext.startActivity(Intent(mContext, MainActivity::class.java))
            }
        }
        binding.img.setOnClickListener {
            if (App.isVip()) {
                mContext.startActivity(Intent(mContext, PictureActivity::class.java))
            }else{
                MainActivity.setGoVip(true)
                mContext.startActivity(Intent(mContext, MainActivity::class.java))
            }
        }
        // Both pairs must be built before the first start, because each pair's end listener calls
        // start on the other pair through !!. Starting the grow pair first makes the pulse begin
        // at 0.85 scale.
        setAnimationAmplify(binding.button)
        setAnimationReduce(binding.button)
        scaleXAnimator?.start()
        scaleYAnimator?.start()
        showAds()
    }

    override fun onClick(v: View?) {
    }

    override fun onDestroyView() {
        // The two pairs start each other when they end, so the listeners go before the cancel.
        listOf(scaleXAnimator, scaleYAnimator, reverseScaleXAnimator, reverseScaleYAnimator).forEach {
            it?.removeAllListeners()
            it?.cancel()
        }
        super.onDestroyView()
    }

    private fun showAds() {
        // requireActivity throws if the fragment is detached. The delegate binds banner state to
        // the IMAGE_BOTTOM trigger, and the VIP status is read once, at the time of this call.
        AdShowManager.showBannerAd(
            requireActivity(),
            binding.bannerAdView, object : BannerAdStateDelegate(
                adsViewModel,
                AdTrigger.IMAGE_BOTTOM.value
            ) {

            }, App.isVip()
        )
    }

    /**
     * Only the X animator of each pair carries an end listener. The Y animator shares the same
     * duration and interpolator, so it runs in step with X without one.
     */
    var scaleXAnimator: ObjectAnimator? = null
    var scaleYAnimator: ObjectAnimator? = null
    var reverseScaleXAnimator: ObjectAnimator? = null
    var reverseScaleYAnimator: ObjectAnimator? = null

    private fun setAnimationAmplify(view: ImageView) {
        // One full cycle takes 1000 ms: 500 ms growing from 0.85 to 1.0, then 500 ms shrinking
        // from 1.0 back to 0.85.
        scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.85f, 1.0f)
        scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.85f, 1.0f)

        scaleXAnimator!!.duration = 500
        scaleYAnimator!!.duration = 500

        scaleXAnimator!!.interpolator = LinearInterpolator() // 使用线性插值器来实现匀速
        scaleYAnimator!!.interpolator = LinearInterpolator()

        scaleXAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // 在放大动画结束后执行缩小动画
                reverseScaleXAnimator!!.start()
                reverseScaleYAnimator!!.start()
            }
        })
    }

    private fun setAnimationReduce(view: ImageView) {
        reverseScaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.85f)
        reverseScaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.85f)

        reverseScaleXAnimator!!.duration = 500
        reverseScaleYAnimator!!.duration = 500

        reverseScaleXAnimator!!.interpolator = LinearInterpolator() // 使用线性插值器来实现匀速
        reverseScaleYAnimator!!.interpolator = LinearInterpolator()

        reverseScaleXAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // 在缩小动画结束后执行放大动画
                scaleXAnimator!!.start()
                scaleYAnimator!!.start()
            }
        })
    }

    // Male or unknown gender gets the "nv" image, everyone else the "nan" image
    private fun initPic(): String? {
        // If userInfo or gender is null, the nullable equals returns false and the else branch is
        // taken. App.instance must not be null here.
        if (App.instance!!.userInfo?.gender.equals("男") || App.instance!!.userInfo?.gender.equals(
                "未知"
            )
        ) {
            // TextUtils.isEmpty treats null and empty the same, so in either case the method
            // returns an empty string rather than null.
            if (!TextUtils.isEmpty(AppDataManager.systemInfoData?.system?.youliaoImgNv)) {
                return AppDataManager.systemInfoData?.system?.youliaoImgNv
            } else {
                return ""
            }
        } else {
            if (!TextUtils.isEmpty(AppDataManager.systemInfoData?.system?.youliaoImgNan)) {
                return AppDataManager.systemInfoData?.system?.youliaoImgNan
            } else {
                return ""
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun initObserver() {
    }

}
