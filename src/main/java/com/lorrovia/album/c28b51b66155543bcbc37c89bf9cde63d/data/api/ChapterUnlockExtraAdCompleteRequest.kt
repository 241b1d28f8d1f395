/*
 * Request body carrying a single task token string and nothing else.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

data class ChapterUnlockExtraAdCompleteRequest(
    val taskToken: String
)
