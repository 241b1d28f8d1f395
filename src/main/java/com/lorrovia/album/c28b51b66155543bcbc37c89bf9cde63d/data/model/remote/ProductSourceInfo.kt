package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** Where the install came from (channel extras of the launch intent, or the server's record). */
data class ProductSourceInfo(
    val sourceType: String = "",
    val currentType: String = "",
    val sourceChannelId: String = "",
    val sourceSubChannelId: String = "",
    val productCommission: String = ""
)
