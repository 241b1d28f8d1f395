/*
 * Creates a VIP order and later checks whether it is paid by reading the whole order list.
 * checkPaid sets true only when some order has the same orderId and has paid set.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.OrderRepository

class VIPPayViewModel : BaseViewModel() {
    private val orderRepository by lazy { OrderRepository() }

    val payResult = MutableLiveData<PayOrderData>()
    /** Whether the order is paid, as the backend's order list says after the cashier. */
    val paidResult = MutableLiveData<Boolean>()

    fun createOrder(priceId: String, purchaseSource: String, payType: String, splashGoVip: Boolean) {
        launchRequest(request = { payResult.value = orderRepository.createOrder(priceId, purchaseSource, payType, splashGoVip) },
            error = { errorState.value = it })
    }

    fun checkPaid(orderId: String) {
        // An empty list or an unknown orderId gives false, not an error. For example, id "A" with
        // orders [A unpaid, B paid] gives false.
        launchRequest(request = { paidResult.value = orderRepository.orderList().any { it.orderId == orderId && it.paid } },
            error = { errorState.value = it })
    }
}
