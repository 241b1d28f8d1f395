/*
 * Shows a coupon offer with a one-hour countdown that refreshes the time text every second through
 * TimeUtil.checkTime. Tapping the dialog body sets MainActivity's go-VIP flag, starts MainActivity
 * and closes the dialog; the close button only dismisses. The countdown starts in initData.
 * dismiss cancels and clears it, and when the countdown ends it dismisses the dialog itself.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.view.LayoutInflater
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.TimeUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogCouponBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity

class CouponDialog(private val context: Context) : BaseDialog<DialogCouponBinding>(context, R.style.UpdataDialog) {

    /**
     * Holds the running countdown; it is null before startTimer and after dismiss.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getViewBinding(inflater: LayoutInflater) = DialogCouponBinding.inflate(inflater)

    override fun initData() {
        super.initData()
        //开启计时器
        startTimer()

        binding.dialog.setOnClickListener {
            //去购买
            MainActivity.Companion.setGoVip(true)
            context.startActivity(Intent(context, MainActivity::class.java))
            dismiss()
        }

        binding.close.setOnClickListener {
            dismiss()
        }
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Stops the countdown so it cannot tick on a closed dialog.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun startTimer() {
        // Runs 60 × 60 × 1000 = 3,600,000 ms with a tick every 1000 ms; l is the time left in
        // milliseconds.
        countDownTimer = object : CountDownTimer(60 * 60 * 1000, 1000){
            override fun onTick(l: Long) {
                binding.time.text = TimeUtil.checkTime(l)
            }

            override fun onFinish() {
                // When the hour runs out the dialog closes itself; dismiss then clears the
                // finished timer.
                dismiss()
            }
        }.start()
    }

}
