package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import java.io.Serializable

/** A refund on its way through the pages: the order it is for, handed to the recharge-instead page and back. */
data class RefundFlowData(val orderNo: String = "") : Serializable

/** Whole days of membership used since [activateTime] (ms); null when that time is unknown. */
fun refundUsedDaysOf(activateTime: Long?): Int? =
    activateTime?.let { ((System.currentTimeMillis() - it) / (24 * 60 * 60 * 1000L)).toInt() }
