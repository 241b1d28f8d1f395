/*
 * Base dialog that inflates its view binding lazily, sets it as content in onCreate, then runs
 * initData and initClick; subclasses may size the window full width, centred or at the bottom.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

abstract class BaseDialog<VB : ViewBinding>(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Inflated on first use, normally in onCreate.
     */
    val binding: VB by lazy { getViewBinding(layoutInflater) }

    abstract fun getViewBinding(inflater: LayoutInflater): VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initData()
        initClick()
    }

    open fun initData() {}
    open fun initClick() {}

    fun setupCenterWindow() {
        // Full width, with height wrapping the content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
    }

    fun setupBottomWindow() {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }
}
