package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** One of the user's orders; [payTime] (ms) is when the VIP it bought was activated. */
data class OrderData(
    val orderId: String = "",
    val product: String? = null,
    val title: String? = null,
    val price: String? = null,
    val paid: Boolean = false,
    val refunded: Boolean = false,
    val payTime: Long? = null,
    val refundAmount: Double? = null
) {
    /** A paid VIP order not refunded yet. */
    val refundable: Boolean get() = product == "vip" && paid && !refunded
}

/** The refund's switches: the refund entries, and the reward ads declining the membership takes. */
data class RefundConfigData(val entranceEnabled: Boolean = false, val adEnabled: Boolean = false, val adCount: Int = 0)

/** What a refund of an order would give back; [refundType] 1: nothing used, the whole price. */
data class RefundPreviewData(
    val refundType: Int = 0,
    val dialogTitle: String? = null,
    val dialogSubTitle: String? = null,
    val refundAmount: Double = 0.0,
    val totalDays: Int? = null,
    val usedDays: Int = 0,
    val dailyPrice: Double? = null,
    val refundChannelTips: String? = null,
    val arrivalTips: String? = null,
    val orderNo: String? = null
)

/** A VIP package of the price list; [selected]: the one picked to begin with. */
data class VIPCenterListData(val id: String = "", val title: String? = null, val price: String? = null, val selected: Boolean = false)
