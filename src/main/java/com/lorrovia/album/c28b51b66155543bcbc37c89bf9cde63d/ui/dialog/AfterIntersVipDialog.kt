/*
 * Dialog that counts down remainTime milliseconds in separate hour, minute and second fields and
 * closes itself when the time runs out. Tapping the animated button sets MainActivity.goVip,
 * starts MainActivity, notifies onClick and dismisses; tapping close notifies onClose and
 * dismisses. show hands the native ad container to onShow, so setListener has to be called before
 * show for the listener to receive it. Every path that closes the dialog goes through dismiss,
 * which also stops the timer.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.TimeUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogCouponAfterIntersBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity

/**
 * @Description: 插屏后会员弹窗
 */
class AfterIntersVipDialog(context: Context, val remainTime: Long) : BaseDialog<DialogCouponAfterIntersBinding>(
    context,
    R.style.UpdataDialog
){
    private var listener: IClickListener? = null
    private var countDownTimer: CountDownTimer? = null

    override fun getViewBinding(inflater: LayoutInflater): DialogCouponAfterIntersBinding {
        return DialogCouponAfterIntersBinding.inflate(inflater)
    }

    fun setListener(listener: IClickListener) {
        this.listener = listener
    }

    override fun initClick() {
        super.initClick()
        binding.btnAnimation.setOnClickListener {
            // Set before the activity is started, so the flag is already true when MainActivity is
            // launched.
            MainActivity.goVip = true
            context.startActivity(Intent(context, MainActivity::class.java))
            listener?.onClick()
            dismiss()
        }
        binding.close.setOnClickListener {
            listener?.onClose()
            dismiss()
        }

        // The safe cast means a drawable that is not an AnimationDrawable is simply not animated,
        // with no crash.
        val frameAnimation = binding.btnAnimation.drawable as? AnimationDrawable
        frameAnimation?.start()
    }

    override fun initData() {
        super.initData()
        startTimer()
    }

    private fun startTimer() {
        // Ticks every 1000 ms. The split expects checkTime to return at least three
        // colon-separated parts; with fewer, the index on times[2] throws.
        countDownTimer = object : CountDownTimer(remainTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val times = TimeUtil.checkTime(millisUntilFinished).split(":")
                binding.timeHour.text = times[0]
                binding.timeMinute.text = times[1]
                binding.timeSecond.text = times[2]
            }

            // When the time runs out the dialog closes, and dismiss then clears the finished
            // timer.
            override fun onFinish() {
                dismiss()
            }
        }
        countDownTimer!!.start()
    }

    override fun show() {
        super.show()
        LogUtil.d("vipDialog show -> ")
        // Called after super.show, so the ad container is already part of a showing window.
        listener?.onShow(binding.nativeAdView)
    }

    override fun dismiss() {
        super.dismiss()
        // Cancelling is null-safe, so dismiss can run more than once, for example after a button
        // tap and again from a pending finish.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    interface IClickListener {
        fun onShow(feedContainer: ViewGroup?)
        fun onClick()
        fun onClose()
    }
}
