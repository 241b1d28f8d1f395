package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

/**
 * 动漫种类
 */
enum class ComicLabelType {
    /**
     * 少女
     */
    GIRL,

    /**
     * 少年
     */
    BOY,
}
