package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

data class NovelData(
    val id: String = "",
    val name: String? = null,
    val className: String? = null,
    val content: String? = null,
    val picH: String? = null
)
