/*
 * Base page: onCreate builds the view binding, shows it, fetches the view model from
 * ViewModelProvider, then calls initObserver, initData and initClick in that order. onResume
 * attaches the floating VIP button unless a page opts out, and the loading dialog is built only
 * when first used and dismissed on destroy.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.GlobalFabManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.LoadingDialog

abstract class BaseActivity<VB : ViewBinding?, VM : BaseViewModel?> : AppCompatActivity() {

    private var mBinding: VB? = null
    private var mViewModel: VM? = null

    /**
     * Throws before onCreate has set the binding.
     */
    @get:JvmName("binding")
    val binding: VB & Any
        get() = mBinding!!

    /**
     * Throws until onCreate has fetched the view model.
     */
    @get:JvmName("viewModel")
    val viewModel: VM & Any
        get() = mViewModel!!

    /**
     * Kept as a Lazy so dismissLoadingDialog can ask whether the dialog exists without creating
     * it.
     */
    private val loadingDialogHolder = lazy { LoadingDialog(this) }

    @get:JvmName("loadingDialog")
    val loadingDialog: LoadingDialog by loadingDialogHolder

    /** A hidden WebView that web ads render into. */
    val bgWebView: WebView by lazy { WebView(this) }

    abstract fun getViewBinding(): VB
    abstract fun getViewModelClass(): Class<VM>?

    fun getBinding(): VB & Any = binding
    fun getViewModel(): VM & Any = viewModel
    fun getLoadingDialog(): LoadingDialog = loadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = getViewBinding()
        setContentView(binding.root)
        // getViewModelClass must not return null here; ViewModelProvider hands back the same
        // instance across configuration changes.
        mViewModel = ViewModelProvider(this)[getViewModelClass()!! as Class<VM & Any>]
        // Observers are registered before initData starts loading, and clicks are wired last.
        initObserver()
        initData()
        initClick()
    }

    override fun onResume() {
        super.onResume()
        if (shouldShowGlobalFab()) GlobalFabManager.attach(this)
    }

    open fun initObserver() {}
    open fun initData() {}
    open fun initClick() {}

    /** Whether this page shows the floating VIP button. */
    open fun shouldShowGlobalFab(): Boolean = true

    fun showLoadingDialog() {
        // Skipped on a finishing page and when already showing, so repeated calls show one dialog.
        if (!isFinishing && !loadingDialog.isShowing) loadingDialog.show()
    }

    fun dismissLoadingDialog() {
        // a page that never showed it has none to build just for this check
        if (loadingDialogHolder.isInitialized() && loadingDialog.isShowing) loadingDialog.dismiss()
    }

    /** Pads [view] (the whole page by default) below the status bar. */
    fun setupWindowInsetsForTopBar(view: View? = null) {
        val target = view ?: binding.root
        // The starting top padding is captured once, so each insets pass sets padding from it
        // instead of adding the inset again: 8 plus a 24 px inset stays 32 on every pass.
        val top = target.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(target) { v, insets ->
            v.setPadding(v.paddingLeft, top + insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
            insets
        }
        // Asks for an insets pass now so the padding applies without waiting.
        ViewCompat.requestApplyInsets(target)
    }

    override fun onDestroy() {
        dismissLoadingDialog()
        super.onDestroy()
    }
}
