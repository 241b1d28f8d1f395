/*
 * Shows an exit prompt for the private zone: a background image chosen by the caller, plus confirm
 * and close actions. Every tap first dismisses the dialog and then runs the matching optional
 * callback, so a null callback just closes it. The top-right close button is hidden when
 * App.privateZoneLayer equals "RISK".
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic

import android.content.Context
import android.view.LayoutInflater
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.PrivateZoneDialogBinding

/**
 * 私密专区退出弹框
 */
class PrivateZoneExitDialog(
    context: Context,
    private val bgRes: Int,
    private val confirmText: String = "立即激活",
    private val closeText: String = "稍后再说",
    private val dialogType: String = "pay",
    private val onConfirm: (() -> Unit)? = null,
    private val onClose: (() -> Unit)? = null,
    private val onCoverClick: (() -> Unit)? = null
) : BaseDialog<PrivateZoneDialogBinding>(context, R.style.UpdataDialog) {

    override fun getViewBinding(inflater: LayoutInflater) = PrivateZoneDialogBinding.inflate(inflater)

    override fun initData() {
        binding.imgBg.setImageResource(bgRes)
        // confirmText is set only as the accessibility description; the button's visible content
        // is not changed here.
        binding.activateNow.contentDescription = confirmText
        binding.close.text = closeText
        // RISK 层隐藏右上角 × 按钮
        binding.closeBtn.visibility =
            if (App.privateZoneLayer == "RISK")
                android.view.View.GONE else android.view.View.VISIBLE
    }

    override fun initClick() {
        binding.activateNow.setOnClickListener {
            dismiss()
            onConfirm?.invoke()
        }

        // The text close button and the corner button both run onClose.
        binding.close.setOnClickListener {
            dismiss()
            onClose?.invoke()
        }

        binding.closeBtn.setOnClickListener {
            dismiss()
            onClose?.invoke()
        }
        // Tapping the background image runs onCoverClick, not onConfirm.
        binding.imgBg.setOnClickListener {
            dismiss()
            onCoverClick?.invoke()
        }
    }
}
