package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityVipPayBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.VIPPayViewModel

/**
 * The VIP payment page, a stand-in for the billing service (no payment provider is rebuilt here): it shows the
 * package and the ways to pay (Alipay alone when asked), creates the order on the backend and answers what the
 * backend says of it. The backend records every order unpaid, so the answer is RESULT_CANCELED.
 */
class VIPPayActivity : BaseActivity<ActivityVipPayBinding, VIPPayViewModel>() {
    override fun getViewBinding() = ActivityVipPayBinding.inflate(layoutInflater)
    override fun getViewModelClass() = VIPPayViewModel::class.java

    override fun initObserver() {
        viewModel.payResult.observe(this) { order ->
            ToastUtil.showMessage(if (order.paid) "支付成功" else "支付未完成")
            setResult(if (order.paid) RESULT_OK else RESULT_CANCELED)
            finish()
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.title.text = intent.getStringExtra("title") ?: "开通会员"
        binding.price.text = "\uffe5${intent.getStringExtra("price").orEmpty()}"
        if (intent.getBooleanExtra("onlyAliPay", false)) binding.wechat.visibility = View.GONE
        binding.back.setOnClickListener { finish() }
        binding.pay.setOnClickListener {
            viewModel.createOrder(
                intent.getStringExtra("priceId").orEmpty(), intent.getStringExtra("purchaseSource").orEmpty(),
                if (binding.wechat.isChecked) "wechat" else "alipay", intent.getBooleanExtra("splashGoVip", false)
            )
        }
    }

    override fun shouldShowGlobalFab() = false
}
