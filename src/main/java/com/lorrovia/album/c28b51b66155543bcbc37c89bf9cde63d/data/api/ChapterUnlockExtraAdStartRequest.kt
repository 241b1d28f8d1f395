/*
 * Request body naming a comic and a chapter by numeric Long IDs.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

data class ChapterUnlockExtraAdStartRequest(
    val comicId: Long,
    val chapterId: Long
)
