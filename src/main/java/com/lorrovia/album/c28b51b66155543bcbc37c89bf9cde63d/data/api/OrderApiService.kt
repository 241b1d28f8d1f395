/*
 * Retrofit interface for VIP prices, orders and refunds. A refund works on an orderNo.
 * refundConfig says whether refunds are offered, refundPreview shows the refund of one order
 * before it happens, and refund carries it out and answers the order.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.OrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.RefundConfigData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.RefundPreviewData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VIPCenterListData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

data class CreateOrderRequest(val priceId: String, val purchaseSource: String, val payType: String, val splashGoVip: Boolean)

/**
 * One body serves both refundPreview and refund, so both name the order the same way.
 */
data class RefundRequest(val orderNo: String)

interface OrderApiService {
    /**
     * Takes no body and answers every price entry in a single list.
     */
    @POST("vip/price/list")
    suspend fun priceList(): Response<BaseResponse<List<VIPCenterListData>>>

    /** Orders a VIP package; the order stays unpaid until the payment provider confirms it. */
    @POST("order/create")
    suspend fun createOrder(@Body request: CreateOrderRequest): Response<BaseResponse<PayOrderData>>

    @POST("order/list")
    suspend fun orderList(): Response<BaseResponse<List<OrderData>>>

    /**
     * Its answer can be stored with AppDataManager.setRefundConfig, whose refundEntranceEnabled
     * then reads entranceEnabled.
     */
    @POST("order/refund/config")
    suspend fun refundConfig(): Response<BaseResponse<RefundConfigData>>

    @POST("order/refund/preview")
    suspend fun refundPreview(@Body request: RefundRequest): Response<BaseResponse<RefundPreviewData>>

    /**
     * Answers OrderData rather than a flag, so the caller gets the order's new state.
     */
    @POST("order/refund")
    suspend fun refund(@Body request: RefundRequest): Response<BaseResponse<OrderData>>
}
