package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

/**
 * 动漫排行榜分类
 */
enum class ComicRankingType {
    /**
     * 请求类型 "danman"
     */
    ZM,

    /**
     * 请求类型 "hanman"
     */
    HM
}
