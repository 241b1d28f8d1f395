package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

open class BaseRepository {

    /** Runs the call off the main thread; a failure is kept for [handleResult]. */
    suspend fun <T> requestIO(block: suspend () -> T): Result<T> =
        withContext(Dispatchers.IO) { runCatching { block() } }

    /** The call's value, or the failure as an error whose message the UI shows. */
    fun <T> handleResult(result: Result<T>): T = result.getOrElse {
        throw if (it is IOException) IOException("网络连接失败，请稍后再试", it) else it
    }

    /** The data of a successful response; an HTTP error, a missing body or a non-200 code fails with the server's message. */
    fun <T> checkResponse(code: Int, message: String, body: BaseResponse<T>?): T {
        if (code !in 200..299) throw ApiException(code, "请求失败($code) $message".trim())
        if (body == null) throw IllegalStateException("服务器无响应")
        if (body.code != SUCCESS) throw ApiException(body.code, body.msg ?: "请求失败(${body.code})")
        return body.data ?: throw IllegalStateException(body.msg ?: "服务器无数据")
    }

    companion object {
        const val SUCCESS = 200
    }
}
