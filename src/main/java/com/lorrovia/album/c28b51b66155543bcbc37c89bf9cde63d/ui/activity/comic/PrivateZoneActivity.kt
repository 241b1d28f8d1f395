/*
 * Sells the private-zone VIP. The page shows App's layer description, and the pay button calls
 * viewModel.pay(); the pay result only shows a toast and leaves the page open. Back is always
 * intercepted by an exit dialog whose confirm starts the same payment. Its close either ends the
 * whole task or only this page, as forcePay decides.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import androidx.activity.OnBackPressedCallback
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityPrivateZoneBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.PrivateZoneExitDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic.PrivateZoneViewModel

/**
 * The private-zone VIP wall. Risk users arrive with "forcePay": for them this page is the app's root,
 * and leaving it closes the app instead of reaching the main screen.
 */
class PrivateZoneActivity : BaseActivity<ActivityPrivateZoneBinding, PrivateZoneViewModel>() {
    /**
     * Read once; without the extra it is false, so closing the exit dialog only finishes this
     * page.
     */
    private val forcePay by lazy { intent.getBooleanExtra("forcePay", false) }

    override fun getViewBinding() = ActivityPrivateZoneBinding.inflate(layoutInflater)
    override fun getViewModelClass() = PrivateZoneViewModel::class.java

    override fun initObserver() {
        // Paid or not, the page stays open; the result is only shown as a toast.
        viewModel.payResult.observe(this) { order ->
            ToastUtil.showMessage(if (order.paid) "开通成功" else "支付未完成")
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.desc.text = App.getPrivateZoneLayerDesc()
        binding.pay.setOnClickListener { viewModel.pay() }
        // The callback is never disabled, so every back press shows the exit dialog again.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                PrivateZoneExitDialog(this@PrivateZoneActivity, R.drawable.bg_private_zone,
                    onConfirm = { viewModel.pay() },
                    onClose = { if (forcePay) finishAffinity() else finish() }).show()
            }
        })
    }

    override fun shouldShowGlobalFab() = false
}
