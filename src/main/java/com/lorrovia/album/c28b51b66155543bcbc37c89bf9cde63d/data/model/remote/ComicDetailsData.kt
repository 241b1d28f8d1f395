package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** A comic with its chapters. */
data class ComicDetailsData(val comicInfo: ComicInfo? = null, val chapters: List<ChapterData>? = null)

data class ComicInfo(val id: String = "", val name: String? = null, val img: String? = null, val member: Boolean = false)

data class ChapterData(val id: String = "", val title: String? = null)

/** An order; [paid] true once the payment went through; [payUrl]: its cashier page, where it is paid. */
data class PayOrderData(val orderId: String = "", val paid: Boolean = false, val payUrl: String? = null)

/** A chapter as the reader gets it: its pages, or none while it is [locked] for the user. */
data class ChapterContentData(val chapterId: String = "", val title: String? = null, val locked: Boolean = false, val pages: List<String>? = null)

/** Ad-free time granted for watched ads: until [noAdTime] (ms); [extraMinutes] more for the double offer. */
data class NoAdUnlockData(val noAdTime: Long = 0, val minutes: Int = 0, val extraMinutes: Int = 0)
