package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.book

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData

/** The novel home page: recommendations and one list per category. */
data class NovelHomeData(
    val recommend: List<NovelData> = emptyList(),
    val chunai: List<NovelData> = emptyList(),
    val xiaoyuan: List<NovelData>? = null,
    val dushi: List<NovelData>? = null,
    val lingyi: List<NovelData>? = null,
    val chuanyue: List<NovelData>? = null,
    val wuxia: List<NovelData>? = null
)
