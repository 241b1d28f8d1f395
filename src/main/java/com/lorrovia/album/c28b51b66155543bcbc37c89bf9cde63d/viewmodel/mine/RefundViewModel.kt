/*
 * Backs the refund flow, with each step as its own request: the config, the order list, a preview
 * for one order number, then the refund. Each result has its own LiveData, so a later step does
 * not clear an earlier one. The refund step differs from the others: after the server accepts it,
 * App's user is replaced by a freshly fetched one before refundResult is set.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.OrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.RefundConfigData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.RefundPreviewData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.OrderRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository

/** The refund config, the user's orders, a refund's preview and the refund itself. Failures go to errorState. */
class RefundViewModel : BaseViewModel() {
    private val orderRepository by lazy { OrderRepository() }

    val refundConfigResult = MutableLiveData<RefundConfigData>()
    val orderListResult = MutableLiveData<List<OrderData>>()
    val refundPreviewResult = MutableLiveData<RefundPreviewData>()
    val refundResult = MutableLiveData<OrderData>()

    fun getRefundConfig() {
        launchRequest(request = { refundConfigResult.value = orderRepository.refundConfig() }, error = { errorState.value = it })
    }

    fun orderList() {
        launchRequest(request = { orderListResult.value = orderRepository.orderList() }, error = { errorState.value = it })
    }

    fun refundPreview(orderNo: String) {
        launchRequest(request = { refundPreviewResult.value = orderRepository.refundPreview(orderNo) }, error = { errorState.value = it })
    }

    /** The refund ends the membership, so the user is fetched again before the result is told. */
    fun refund(orderNo: String) {
        // Order matters: App's user is updated before refundResult fires, so observers of
        // refundResult see the post-refund user. A failing user fetch ends the block before
        // refundResult is set.
        launchRequest(request = {
            val order = orderRepository.refund(orderNo)
            App.setUser(SystemRepository().userInfo())
            refundResult.value = order
        }, error = { errorState.value = it })
    }
}
