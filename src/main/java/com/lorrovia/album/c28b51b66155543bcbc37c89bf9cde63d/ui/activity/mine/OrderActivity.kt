package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.OrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityOrderBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine.OrderAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.RefundAdProgressDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.RefundDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.RefundTipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.RefundViewModel

/**
 * The user's orders with their state. When the server's refund config opens it, a refundable VIP order offers
 * the refund (preview sheet; declining the membership takes the ad task, then the refund request; the tip tells
 * the result) and "误充/充错了" (the page offering the right package instead; its answer decides whether the
 * refund goes on, with the ad task still owed run as a chain of reward ads).
 */
class OrderActivity : BaseActivity<ActivityOrderBinding, RefundViewModel>() {
    companion object {
        private const val REQ_RECHARGE = 2002
    }

    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    private val adapter = OrderAdapter { order, recharge -> startRefund(order, recharge) }

    /** Whether the preview being loaded leads to the recharge-instead page rather than the refund sheet. */
    private var recharge = false

    override fun getViewBinding() = ActivityOrderBinding.inflate(layoutInflater)
    override fun getViewModelClass() = RefundViewModel::class.java

    override fun initObserver() {
        viewModel.refundConfigResult.observe(this) {
            AppDataManager.setRefundConfig(it)
            adapter.refundEnabled = AppDataManager.refundEntranceEnabled()
            adapter.notifyDataSetChanged()
        }
        viewModel.orderListResult.observe(this) {
            adapter.orders = it
            adapter.notifyDataSetChanged()
            binding.tvEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.refundPreviewResult.observe(this) { preview ->
            AppDataManager.refundPreview = preview
            if (recharge) {
                startActivityForResult(RefundRechargeActivity.intentOf(this, RefundFlowData(preview.orderNo.orEmpty())), REQ_RECHARGE)
            } else {
                val config = AppDataManager.refundConfig
                RefundDialog(this, preview, adsViewModel, loadingDialog, config?.adEnabled == true, config?.adCount ?: 0)
                    .apply { setOnSubmitListener { submitRefund(preview.orderNo.orEmpty()) } }
                    .show()
            }
        }
        viewModel.refundResult.observe(this) { order ->
            RefundTipDialog(this, adsViewModel, "退款成功，¥${"%.2f".format(order.refundAmount ?: 0.0)}将原路退回，会员权益已终止",
                "我知道了", nativeTrigger = AdTrigger.DIALOG_REFUND_NATIVE.value).show()
            viewModel.orderList()
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.title.text = "我的订单"
        binding.back.setOnClickListener { finish() }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        viewModel.getRefundConfig()
        viewModel.orderList()
    }

    /** A refund begins with its preview; the order's pay time is when its VIP was activated. */
    private fun startRefund(order: OrderData, recharge: Boolean) {
        this.recharge = recharge
        AppDataManager.refundActivateTime = order.payTime
        AppDataManager.setRefundAdWatchedCount(0)
        viewModel.refundPreview(order.orderId)
    }

    /** The refund request, after the reward ads the config asks for and the user has not watched yet. */
    private fun submitRefund(orderNo: String) {
        val config = AppDataManager.refundConfig
        val owed = if (config?.adEnabled == true) config.adCount - AppDataManager.refundAdWatchedCount else 0
        if (owed <= 0 || !App.isNoRisk()) return viewModel.refund(orderNo)
        RefundAdProgressDialog(this, adsViewModel, owed) { count ->
            AppDataManager.setRefundAdWatchedCount(AppDataManager.refundAdWatchedCount + count)
            viewModel.refund(orderNo)
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQ_RECHARGE || data?.getBooleanExtra("continue_refund", false) != true) return
        @Suppress("DEPRECATION")
        val flow = data.getSerializableExtra("refund_flow_data") as? RefundFlowData ?: return
        submitRefund(flow.orderNo)
    }
}
