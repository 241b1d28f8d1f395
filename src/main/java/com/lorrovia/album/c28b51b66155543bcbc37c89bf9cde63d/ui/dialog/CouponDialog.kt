/*
 * Dialog with a fixed one-hour countdown shown as a single prefixed hh:mm:ss label that closes
 * itself when the hour ends. Tapping the coupon price sets MainActivity.goVip, opens MainActivity,
 * notifies onClick and dismisses; close notifies onClose and dismisses. show hands the native ad
 * container to the listener, which must be set beforehand, and dismiss stops the timer.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.TimeUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogCouponNewBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity

class CouponDialog(context: Context) : BaseDialog<DialogCouponNewBinding>(context, R.style.UpdataDialog) {
    private var listener: IClickListener? = null
    private var countDownTimer: CountDownTimer? = null

    override fun getViewBinding(inflater: LayoutInflater): DialogCouponNewBinding {
        return DialogCouponNewBinding.inflate(inflater)
    }

    fun setListener(listener: IClickListener) {
        this.listener = listener
    }

    override fun initClick() {
        super.initClick()
        binding.couponPrice.setOnClickListener {
            MainActivity.goVip = true
            context.startActivity(Intent(context, MainActivity::class.java))
            listener?.onClick()
            dismiss()
        }
        binding.close.setOnClickListener {
            listener?.onClose()
            dismiss()
        }
    }

    override fun initData() {
        super.initData()
        startTimer()
    }

    private fun startTimer() {
        // 60 * 60 * 1000 = 3,600,000 ms, so each new dialog starts again at one hour no matter how
        // long an earlier one ran.
        countDownTimer = object : CountDownTimer(60 * 60 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val times = TimeUtil.checkTime(millisUntilFinished).split(":")
                // All three parts go into the single hour field as one string. With 3,599,000 ms
                // left, this would read 00:59:59 if checkTime pads to two digits.
                binding.timeHour.text = "限时倒计时：${times[0]}:${times[1]}:${times[2]}"
            }

            override fun onFinish() {
                // Expiry dismisses without calling onClose.
                dismiss()
            }
        }
        countDownTimer!!.start()
    }

    override fun show() {
        super.show()
        // Runs only after super.show, and does nothing when no listener has been set.
        listener?.onShow(binding.nativeAdView)
    }

    override fun dismiss() {
        super.dismiss()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    interface IClickListener {
        fun onShow(feedContainer: ViewGroup)
        fun onClick()
        fun onClose()
    }
}
