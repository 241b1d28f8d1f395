package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** The server's envelope: [code] 200 is success, otherwise [msg] says what went wrong. */
data class BaseResponse<T>(val code: Int, val msg: String?, val data: T?)
