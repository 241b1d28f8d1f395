/*
 * Has one load: loadPriceList asks OrderRepository for the VIP prices and puts the list in
 * priceListResult, replacing any earlier list.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VIPCenterListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.OrderRepository

/** The VIP price list. Failures go to errorState. */
class RefundRechargeViewModel : BaseViewModel() {
    /**
     * Created on the first call of loadPriceList, then reused.
     */
    private val orderRepository by lazy { OrderRepository() }

    val priceListResult = MutableLiveData<List<VIPCenterListData>>()

    fun loadPriceList() {
        // An empty list from the server is stored as it is.
        launchRequest(request = { priceListResult.value = orderRepository.priceList() }, error = { errorState.value = it })
    }
}
