/*
 * Request body carrying book IDs as one string, not a list.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

data class BookDelectFavoriteRequest(
    val bookIdList: String
)
