/*
 * Shows a full-screen prompt that asks the user to keep watching ads to unlock ad-free time. The
 * yes and no buttons only report to the listener and never close the dialog, so the listener
 * decides when to dismiss it. Once shown, the dialog gives the listener its ad container to fill.
 * applyDouble switches the dialog to the double-time look. updateProgress and updateDoubleProgress
 * then rewrite only the description text.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.NoAdDialogBinding

/**
 * 广告解锁/观看广告弹窗
 */
class NoAdUnlockDialog(
    context: Context,
    private val listener: IClickListener? = null,
) : BaseDialog<NoAdDialogBinding>(
    context, R.style.FullScreenDialog
) {
    override fun getViewBinding(inflater: LayoutInflater): NoAdDialogBinding {
        return NoAdDialogBinding.inflate(inflater)
    }

    @SuppressLint("SetTextI18n")
    override fun initClick() {
        super.initClick()
        // Neither button dismisses the dialog, so it stays open until the listener closes it.
        binding.btnYes.setOnClickListener {
            listener?.onYes()
        }
        binding.btnNo.setOnClickListener {
            listener?.onNo()
        }
    }

    /**
     * 双倍时长模式：切换背景，并更新描述与放弃按钮文案。
     */
    @SuppressLint("SetTextI18n")
    fun applyDouble(total: Int, extraMinutes: Int) {
        binding.imgBg.setImageResource(R.drawable.bg_dialog_free_vip_double)
        // The counter always starts at 0 here, and updateDoubleProgress replaces it as ads are
        // watched.
        binding.desc.text =
            "再看 0/$total 个广告\n可继续增加${extraMinutes} 分钟免广时长\n是否继续观看？"
        binding.btnNo.text = "放弃福利"
    }
    @SuppressLint("SetTextI18n")
    fun updateProgress(current: Int, total: Int){
        // Only the description changes, so a background and button text set earlier by applyDouble
        // stay in place.
        binding.desc.text =
            "您正在解锁免广特权\n当前解锁进度 ${current}/${total} 个广告\n是否继续观看？"
    }

    /**
     * 双倍进度：完成 current/total 次，描述更新。
     */
    @SuppressLint("SetTextI18n")
    fun updateDoubleProgress(current: Int, total: Int, extraMinutes: Int) {
        // With current 2, total 3 and extraMinutes 30, the text reads "再看 2/3 个广告" followed by
        // "可继续增加30 分钟免广时长".
        binding.desc.text =
            "再看 $current/$total 个广告\n可继续增加${extraMinutes} 分钟免广时长\n是否继续观看？"
    }

    override fun show() {
        super.show()
        LogUtil.d("NoAdUnlockDialog show")
        // Runs after super.show(), so the listener gets the container only once the dialog has
        // been asked to show.
        listener?.onShow(binding.nativeAdView)
    }

    interface IClickListener {
        fun onYes()
        fun onNo()
        fun onShow(feedContainer: ViewGroup)
    }
}
