package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.content.Intent
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityVipPayBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.WebActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.VIPPayViewModel

/**
 * The VIP payment page, a stand-in for the billing service (no payment provider is rebuilt here): it shows the
 * package and the ways to pay (Alipay alone when asked), creates the order on the backend, opens the order's cashier
 * page and, back from it, answers what the backend says of the order. The backend records every order unpaid, so the
 * answer is RESULT_CANCELED.
 */
class VIPPayActivity : BaseActivity<ActivityVipPayBinding, VIPPayViewModel>() {
    override fun getViewBinding() = ActivityVipPayBinding.inflate(layoutInflater)
    override fun getViewModelClass() = VIPPayViewModel::class.java

    companion object {
        private const val REQ_CASHIER = 2003
    }

    private var orderId = ""

    override fun initObserver() {
        // A new order is paid on its cashier page (WebActivity in pay mode); its state is asked for on return
        viewModel.payResult.observe(this) { order ->
            if (order.paid || order.payUrl.isNullOrEmpty()) return@observe answer(order.paid)
            orderId = order.orderId
            startActivityForResult(Intent(this, WebActivity::class.java).putExtra("url", order.payUrl)
                .putExtra(WebActivity.EXTRA_IS_PAY, true).putExtra(WebActivity.EXTRA_REFERER, getString(R.string.api_base_url)), REQ_CASHIER)
        }
        viewModel.paidResult.observe(this) { answer(it) }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    private fun answer(paid: Boolean) {
        ToastUtil.showMessage(if (paid) "支付成功" else "支付未完成")
        setResult(if (paid) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CASHIER) viewModel.checkPaid(orderId)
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
