/*
 * Shows a full-screen dialog from DialogComicNightNewBinding that reports events to an optional
 * IClickListener, displays a completed/total counter and pulses reserveBtnLayout while visible.
 * show() starts the breathing animation before passing nativeAdView to onShow, and dismiss() stops
 * the animation before closing. Tapping bgImg only reports onClick and leaves the dialog open,
 * while close reports onClose and dismisses.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogComicNightNewBinding

class NightComicNewDialog(
    context: Context,
    private val listener: IClickListener? = null
) : BaseDialog<DialogComicNightNewBinding>(context, R.style.FullScreenDialog) {

    interface IClickListener {
        fun onShow(feedContainer: ViewGroup)
        fun onClick()
        fun onClose()
    }

    private val TAG = "NightComicNewDialog"

    override fun getViewBinding(inflater: LayoutInflater): DialogComicNightNewBinding {
        return DialogComicNightNewBinding.inflate(inflater)
    }

    override fun initClick() {
        super.initClick()
        // There is no dismiss here, so the dialog stays up after onClick; closing it is left to
        // the caller or to the close button.
        binding.bgImg.setOnClickListener {
            listener?.onClick()
        }
        binding.close.setOnClickListener {
            listener?.onClose()
            dismiss()
        }
    }

    /**
     * 更新进度显示：(已完成/总数)
     */
    fun updateProgress(completedCount: Int, total: Int) {
        // For updateProgress(2, 5) the text becomes "(2/5)". The values are neither checked nor
        // clamped, so (7, 5) prints "(7/5)".
        binding.progressTv.text = "(${completedCount}/${total})"
    }

    override fun show() {
        super.show()
        LogUtil.d("$TAG show -> ")
        // This is started after super.show(), so the isShowing check in startBreathAnimation
        // passes.
        startBreathAnimation()
        listener?.onShow(binding.nativeAdView)
    }

    override fun dismiss() {
        // The animator repeats forever, so it must be cancelled here or it would keep running on a
        // dismissed dialog.
        stopBreathAnimation()
        super.dismiss()
    }

    // ========== 呼吸放大动画 ==========

    private var breathAnimator: AnimatorSet? = null

    private fun startBreathAnimation() {
        // Cancelling any previous set first stops repeated show() calls from stacking animators on
        // the same view.
        stopBreathAnimation()
        if (!isShowing) return
        val target: View = binding.reserveBtnLayout
        val interpolator = AccelerateDecelerateInterpolator()

        // The view scales from 1 to 1.08 over 800 ms and then REVERSE plays the change back, so
        // one full breath in and out takes 1600 ms.
        val scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, BREATH_SCALE).apply {
            duration = BREATH_DURATION
            this.interpolator = interpolator
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }
        val scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, BREATH_SCALE).apply {
            duration = BREATH_DURATION
            this.interpolator = interpolator
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }

        breathAnimator = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            start()
        }
    }

    private fun stopBreathAnimation() {
        breathAnimator?.cancel()
        breathAnimator = null
        // cancel() leaves the view at whatever scale it had reached, so the scale is reset to 1
        // explicitly.
        binding.reserveBtnLayout.scaleX = 1f
        binding.reserveBtnLayout.scaleY = 1f
    }

    private companion object {
        /** 呼吸动画放大倍数 */
        const val BREATH_SCALE = 1.08f
        /** 呼吸动画单次时长(ms) */
        const val BREATH_DURATION = 800L
    }
}
