/*
 * A payment-choice dialog for a locked chapter, whose actions are lambdas given at construction:
 * one for the ad route and one that takes a product key. Only the close button dismisses; the
 * other three leave the dialog open, so the caller decides when it goes.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic

import android.content.Context
import android.view.LayoutInflater
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogChapterPayBinding

/** A locked chapter's pay dialog: unlock it by reward ads, or order it ("chapter") or comic VIP ("comicVip"). */
class ChapterPayDialog(
    context: Context,
    private val onLookAd: () -> Unit,
    private val onBuy: (product: String) -> Unit
) : BaseDialog<DialogChapterPayBinding>(context, R.style.UpdataDialog) {

    override fun getViewBinding(inflater: LayoutInflater): DialogChapterPayBinding = DialogChapterPayBinding.inflate(inflater)

    override fun initClick() {
        binding.lookAd.setOnClickListener { onLookAd() }
        // The product key is a fixed string that the onBuy handler must recognise; the two buy
        // buttons differ only in this key.
        binding.buyChapter.setOnClickListener { onBuy("chapter") }
        binding.buyVip.setOnClickListener { onBuy("comicVip") }
        binding.close.setOnClickListener { dismiss() }
    }
}
