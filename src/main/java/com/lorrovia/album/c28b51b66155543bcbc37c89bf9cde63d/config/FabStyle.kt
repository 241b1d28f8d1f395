package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config

/** Looks of the floating VIP button. */
enum class FabStyle(val label: String) {
    VIP("VIP"),
    VIP_NO_AD("VIP免广告")
}
