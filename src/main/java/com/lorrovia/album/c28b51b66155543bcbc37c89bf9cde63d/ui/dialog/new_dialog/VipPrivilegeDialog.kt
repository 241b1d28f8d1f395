/*
 * Full-screen dialog that only shows its layout and has one way out: the close button, which
 * dismisses it. It takes no callbacks, so the caller learns nothing about how it was closed.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog

import android.content.Context
import android.view.LayoutInflater

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.VipPrivilegeDialogBinding

class VipPrivilegeDialog(context: Context) : BaseDialog<VipPrivilegeDialogBinding>(
    context, R.style.FullScreenDialog
) {
    override fun getViewBinding(inflater: LayoutInflater): VipPrivilegeDialogBinding {
        return VipPrivilegeDialogBinding.inflate(inflater)
    }

    override fun initClick() {
        super.initClick()
        // Only the close button's tap dismisses the dialog here.
        binding.close.setOnClickListener { dismiss() }
    }

}
