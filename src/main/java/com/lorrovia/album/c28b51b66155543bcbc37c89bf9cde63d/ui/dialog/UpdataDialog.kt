/*
 * Presents an update notice built from a SystemUpdataData: the title carries the version name and
 * the body carries the content text. Both buttons hand off to an UpdataClickListener. Because back
 * and outside touches are disabled, the dialog stays until code run from that listener closes it.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SystemUpdataData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogUpdataBinding

/** A newer version: what it brings, "update" and close; the listener decides what each does. */
class UpdataDialog(context: Context, private val result: SystemUpdataData) :
    BaseDialog<DialogUpdataBinding>(context, R.style.UpdataDialog) {

    private var listener: UpdataClickListener? = null

    init {
        // Turns off dismissal by the back key and by touches outside, so the buttons are the only
        // way out for the user.
        setCancelable(false)
    }

    override fun getViewBinding(inflater: LayoutInflater) = DialogUpdataBinding.inflate(inflater)

    override fun initData() {
        // orEmpty keeps a null versionName from printing as "null"; in that case the title ends
        // with the trailing space.
        binding.title.text = "发现新版本 ${result.versionName.orEmpty()}"
        binding.content.text = result.content
    }

    override fun initClick() {
        binding.update.setOnClickListener { listener?.onClick() }
        binding.close.setOnClickListener { listener?.onClose() }
    }

    /**
     * Returns this so the listener can be chained between construction and show().
     */
    fun setListener(listener: UpdataClickListener): UpdataDialog {
        this.listener = listener
        return this
    }

    interface UpdataClickListener {
        fun onClick()
        fun onClose()
    }
}
