/*
 * Dialog that counts down remainTime milliseconds in hour, minute and second fields and dismisses
 * itself when the time runs out. Unlike the after-interstitial dialog, its animated button starts
 * no activity; it only notifies onClick and dismisses, and close notifies onClose. show passes the
 * native ad container to onShow, so the listener must be set before show. dismiss stops and clears
 * the timer on every closing path.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.TimeUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogCouponChangeTabBinding

class ChangeTabVipDialog(context: Context, val remainTime: Long) : BaseDialog<DialogCouponChangeTabBinding>(
    context,
    R.style.UpdataDialog
){
    private var listener: IClickListener? = null
    private var countDownTimer: CountDownTimer? = null

    override fun getViewBinding(inflater: LayoutInflater): DialogCouponChangeTabBinding {
        return DialogCouponChangeTabBinding.inflate(inflater)
    }

    fun setListener(listener: IClickListener) {
        this.listener = listener
    }

    override fun initClick() {
        super.initClick()
        binding.btnAnimation.setOnClickListener {
            listener?.onClick()
            dismiss()
        }
        binding.close.setOnClickListener {
            listener?.onClose()
            dismiss()
        }

        val frameAnimation = binding.btnAnimation.drawable as? AnimationDrawable
        // Starts the frame animation only if the button drawable really is an AnimationDrawable.
        frameAnimation?.start()
    }

    override fun initData() {
        super.initData()
        startTimer()
    }

    private fun startTimer() {
        // One-second ticks. times[2] requires checkTime to yield three colon-separated parts.
        countDownTimer = object : CountDownTimer(remainTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val times = TimeUtil.checkTime(millisUntilFinished).split(":")
                binding.timeHour.text = times[0]
                binding.timeMinute.text = times[1]
                binding.timeSecond.text = times[2]
            }

            override fun onFinish() {
                // Expiry closes the dialog the same way a tap does, except that no listener
                // callback fires.
                dismiss()
            }
        }
        countDownTimer!!.start()
    }

    override fun show() {
        super.show()
        LogUtil.d("vipDialog show -> ")
        // The container is passed after the dialog is shown, and here it is typed as non-null.
        listener?.onShow(binding.nativeAdView)
    }

    override fun dismiss() {
        super.dismiss()
        // The timer is nulled after cancel, so a repeated dismiss does no further work on it.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    interface IClickListener {
        fun onShow(feedContainer: ViewGroup)
        fun onClick()
        fun onClose()
    }
}
