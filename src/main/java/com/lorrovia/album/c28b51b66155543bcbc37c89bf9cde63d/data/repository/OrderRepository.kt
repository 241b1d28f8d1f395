/*
 * Wraps the order API: the VIP price list, order creation, the user's orders, refund settings,
 * refund preview and refund. Each method runs its OrderApiService call in requestIO, then
 * handleResult, and returns what checkResponse makes of code, message and body.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.CreateOrderRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.OrderApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.RefundRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.OrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.RefundConfigData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.RefundPreviewData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VIPCenterListData

class OrderRepository : BaseRepository() {
    private val orderService: OrderApiService by lazy { RetrofitConfig.createService(OrderApiService::class.java) }

    suspend fun priceList(): List<VIPCenterListData> {
        val response = handleResult(requestIO { orderService.priceList() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * The four values go into CreateOrderRequest by position. splashGoVip is the only Boolean, and
     * the compiler cannot tell the other three Strings apart.
     */
    suspend fun createOrder(priceId: String, purchaseSource: String, payType: String, splashGoVip: Boolean): PayOrderData {
        val response = handleResult(requestIO { orderService.createOrder(CreateOrderRequest(priceId, purchaseSource, payType, splashGoVip)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun orderList(): List<OrderData> {
        val response = handleResult(requestIO { orderService.orderList() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Sent without a body; returns the refund switches.
     */
    suspend fun refundConfig(): RefundConfigData {
        val response = handleResult(requestIO { orderService.refundConfig() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Builds the same RefundRequest as refund, so a preview and a refund with the same orderNo
     * concern the same order. Nothing here makes the preview a precondition for the refund.
     */
    suspend fun refundPreview(orderNo: String): RefundPreviewData {
        val response = handleResult(requestIO { orderService.refundPreview(RefundRequest(orderNo)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Returns the order as OrderData, whose refundable getter turns false once refunded is true.
     */
    suspend fun refund(orderNo: String): OrderData {
        val response = handleResult(requestIO { orderService.refund(RefundRequest(orderNo)) })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
