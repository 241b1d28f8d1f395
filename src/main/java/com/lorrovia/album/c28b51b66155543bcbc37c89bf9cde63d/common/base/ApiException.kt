package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base

/** A call the server (or HTTP) refused: its [code] and message [msg]. */
class ApiException(val code: Int, val msg: String) : IllegalStateException(msg)
