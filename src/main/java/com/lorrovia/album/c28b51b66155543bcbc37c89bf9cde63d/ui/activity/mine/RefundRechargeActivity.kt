/*
 * Lets a user in the refund flow buy a new package instead of refunding. The RefundFlowData
 * received in the launch intent is carried unchanged back to the caller. The view model's price
 * list fills a horizontal package list, and the recharge button follows the selected index. Every
 * exit goes through finishWithContinue with RESULT_OK: a successful payment or the dialog's keep
 * choice sends continue_refund=false, while the refund button or the dialog's give-up choice sends
 * true. The caller therefore tells the outcomes apart only by that flag.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VIPCenterListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityRefundRechargeBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip.BottomVipAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.RefundRetainDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.RefundRechargeViewModel

class RefundRechargeActivity : BaseActivity<ActivityRefundRechargeBinding, RefundRechargeViewModel>(),
    View.OnClickListener {

    companion object {
        /**
         * Request code that onActivityResult checks to recognise a return from VIPPayActivity.
         */
        private const val REQ_PAY = 2001
        private const val PURCHASE_SOURCE = "会员页"

        /**
         * The extra key must match the one read in readFlowData and written back in
         * finishWithContinue, or the flow data is lost between screens.
         */
        fun intentOf(context: Context, flow: RefundFlowData): Intent =
            Intent(context, RefundRechargeActivity::class.java).apply {
                putExtra("refund_flow_data", flow)
            }
    }

    private val TAG = "RefundRecharge"
    private lateinit var flow: RefundFlowData
    private val packageList = ArrayList<VIPCenterListData>()
    private var packageAdapter: BottomVipAdapter? = null
    /**
     * Index into packageList that can point past its end, for example 0 on an empty list;
     * updateRechargeButton and gotoPay treat that as no selection.
     */
    private var selectedIndex: Int = 0

    override fun getViewBinding(): ActivityRefundRechargeBinding =
        ActivityRefundRechargeBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<RefundRechargeViewModel> = RefundRechargeViewModel::class.java

    override fun initData() {
        setupWindowInsetsForTopBar()

        // A missing or wrongly typed extra falls back to a default RefundFlowData, so flow is
        // always set before finishWithContinue reads it.
        flow = readFlowData() ?: RefundFlowData()

        binding.title.text = "误充/充错了"

        packageAdapter = BottomVipAdapter(this)
        binding.recyclerPackage.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerPackage.adapter = packageAdapter
        packageAdapter?.setOnItemClickListener(object : BottomVipAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, priceData: VIPCenterListData?) {
                // The adapter position is stored as-is and only the button label and enabled state
                // are refreshed here.
                selectedIndex = position
                updateRechargeButton()
            }
        })

        // Stays disabled until the price list arrives and updateRechargeButton finds a valid
        // package.
        binding.btnRecharge.isEnabled = false
        binding.btnRecharge.setOnClickListener(this)
        binding.btnRefund.setOnClickListener(this)
        binding.back.setOnClickListener(this)

        viewModel.loadPriceList()
        reportRefund(BehaviorTrigger.REFUND_RECHARGE_PAGE_SHOW)
    }

    /** 行为上报；pageName/triggerPage 固定「重新充值页」，contentName/triggerName 取枚举描述。 */
    private fun reportRefund(
        trigger: BehaviorTrigger,
        contentDetail: String = "",
    ) {
        viewModel.behaviorAdd(
            triggerPoint = trigger.value,
            behaviorModule = "other",
            behaviorType = "userClick",
            behaviorTarget = "重新充值页",
            behaviorTargetType = trigger.desc,
            contentName = trigger.desc,
            contentDetail = contentDetail,
            referer = "重新充值页",
            behaviorDetail = "",
        )
    }

    override fun initObserver() {
        viewModel.priceListResult.observe(this) { list ->
            packageList.clear()
            packageList.addAll(list)
            // The adapter receives the same list instance that is cleared and refilled here,
            // followed by a full refresh.
            packageAdapter?.setData(packageList)
            packageAdapter?.notifyDataSetChanged()

            // The first package flagged selected wins: if item 2 is flagged the index is 2, and if
            // none is flagged -1 becomes 0. On an empty list 0 is out of range, so the button is
            // disabled.
            selectedIndex = packageList.indexOfFirst { it.selected }.takeIf { it >= 0 } ?: 0

            binding.tvEmpty.visibility = if (packageList.isEmpty()) View.VISIBLE else View.GONE
            updateRechargeButton()

            LogUtil.d(TAG, "priceListResult -> size=${packageList.size}, selectedIndex=$selectedIndex")
        }
    }

    private fun updateRechargeButton() {
        // getOrNull turns an out-of-range index into a disabled button rather than an exception.
        val current = packageList.getOrNull(selectedIndex)
        binding.btnRecharge.isEnabled = current != null
        binding.btnRecharge.text = if (current == null) {
            "重新充值并支付"
        } else {
            // A null price still shows the label with the currency sign and no amount.
            val priceStr = current.price ?: ""
            "重新充值并支付 \uffe5$priceStr"
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_recharge -> {
                gotoPay()
            }

            R.id.btn_refund -> {
                finishWithContinue(true)
            }

            R.id.back -> {
                showRetainDialog()
            }
        }
    }

    /**
     * Back is sent to the retain dialog instead of super, so the system back key does not finish
     * this screen by itself.
     */
    override fun onBackPressed() {
        showRetainDialog()
    }

    private fun gotoPay() {
        // Does nothing when there is no valid selection. This can only happen if the button was
        // enabled while the list was being replaced.
        val current = packageList.getOrNull(selectedIndex) ?: return
        reportRefund(BehaviorTrigger.CLICK_REFUND_RECHARGE, "priceId=${current.id},price=${current.price}")

        val intent = Intent(this, VIPPayActivity::class.java).apply {
            putExtra("priceId", current.id)
            putExtra("purchaseSource", PURCHASE_SOURCE)
            // The pay screen gets a fixed source label and a sourceId of "0" along with the
            // package's id, price and title.
            putExtra("sourceId", "0")
            putExtra("price", current.price)
            putExtra("title", current.title)
        }
        startActivityForResult(intent, REQ_PAY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful payment closes this page. A cancelled or failed payment leaves the
        // user here to choose again.
        if (requestCode == REQ_PAY && resultCode == RESULT_OK) {
            LogUtil.d(TAG, "onActivityResult -> pay success, back to order page")
            finishWithContinue(false)
        }
    }

    /**
     * 已享天数优先按 refundActivateTime 计算，取不到时用 refundPreview.usedDays，最少为 0。
     */
    private fun showRetainDialog() {
        reportRefund(BehaviorTrigger.REFUND_RECHARGE_RETAIN_SHOW)
        val usedDays = refundUsedDaysOf(
            AppDataManager.refundActivateTime
        ) ?: AppDataManager.refundPreview?.usedDays ?: 0
        RefundRetainDialog(this)
            .setEnjoyedDays(usedDays.coerceAtLeast(0))
            .setOnContinueMemberListener {
                reportRefund(BehaviorTrigger.CLICK_REFUND_RECHARGE_KEEP)
                finishWithContinue(false)
            }
            .setOnStillRefundListener {
                reportRefund(BehaviorTrigger.CLICK_REFUND_RECHARGE_GIVE_UP)
                finishWithContinue(true)
            }
            .show()
    }

    /**
     * Both outcomes report RESULT_OK. The flow object is returned so the caller can continue from
     * the same state.
     */
    private fun finishWithContinue(continueRefund: Boolean) {
        val resultIntent = Intent().apply {
            putExtra("refund_flow_data", flow)
            putExtra("continue_refund", continueRefund)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun readFlowData(): RefundFlowData? {
        // From API 33 the typed overload is used. Older versions use a safe cast, which yields
        // null for a wrong type instead of throwing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("refund_flow_data", RefundFlowData::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("refund_flow_data") as? RefundFlowData
        }
    }
}
