package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

import java.io.Serializable

/** One episode of the short-video feed (or of a series' details). */
data class VideoData(
    val videoId: String? = null,
    val chapterId: String? = null,
    val title: String? = null,
    val videoUrl: String? = null
) : Serializable

/** A series in a list; one without an id is an ad slot. */
data class VideoSeriesData(val id: String? = null, val title: String? = null, val img: String? = null)

/** One page of series. */
data class VideoTotalListData(val list: MutableList<VideoSeriesData> = ArrayList(), val total: Int = 0)

/** A series with its episodes and whether the user collected it. */
data class VideoDetailsData(
    val id: String = "",
    val title: String? = null,
    val img: String? = null,
    val collected: Boolean = false,
    val episodes: List<VideoData>? = null
)
