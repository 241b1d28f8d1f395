package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** A chapter component: how the chapter is unlocked. */
data class ChapterModuleItem(val unlockType: String? = null, val unlockValue: Int = 0)
