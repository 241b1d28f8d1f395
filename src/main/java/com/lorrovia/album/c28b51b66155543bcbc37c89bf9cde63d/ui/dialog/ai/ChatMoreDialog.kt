/*
 * A bottom-sheet menu for the AI chat whose three actions go to a MoreListener given at
 * construction; setupBottomWindow places it when data is initialised. Each handler dismisses
 * before calling the listener, so any screen or dialog the listener opens appears with this menu
 * already gone.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai

import android.content.Context
import android.view.LayoutInflater
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogAiChatMoreBinding

/** The AI chat's "more" menu: chat records, feedback or cancel; each closes the menu first. */
class ChatMoreDialog(context: Context, private val listener: MoreListener) :
    BaseDialog<DialogAiChatMoreBinding>(context, R.style.BottomDialog) {

    /**
     * A constructor argument rather than a setter, so every button has a receiver from the start.
     */
    interface MoreListener {
        fun chatRecord()
        fun chatFeeback()
        fun cancel()
    }

    override fun getViewBinding(inflater: LayoutInflater) = DialogAiChatMoreBinding.inflate(inflater)

    override fun initData() = setupBottomWindow()

    override fun initClick() {
        binding.record.setOnClickListener { dismiss(); listener.chatRecord() }
        binding.feedback.setOnClickListener { dismiss(); listener.chatFeeback() }
        binding.cancel.setOnClickListener { dismiss(); listener.cancel() }
    }
}
