/*
 * Request body pairing string comic and chapter IDs with a nullable list of chapter modules.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterModuleItem

data class ChapterConfigRequest(
    val comicId: String,           // 漫画ID（必填，字符串类型）
    val chapterId: String,         // 章节ID（必填）
    val chapterJson: List<ChapterModuleItem>? // 章节组件列表（可选）
)
