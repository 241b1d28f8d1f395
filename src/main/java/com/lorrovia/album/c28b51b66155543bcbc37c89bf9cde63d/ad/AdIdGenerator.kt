/*
 * Builds random IDs from a UUID string with its hyphens removed, giving 32 hex characters; each
 * call yields a new value.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad

/**
 * UUID生成器
 *
 */
object AdIdGenerator {
    fun generateIdForAdGroupId():String{
        return java.util.UUID.randomUUID().toString().replace("-", "")
    }

    fun generateIdForKS(): String {
        return java.util.UUID.randomUUID().toString().replace("-", "")
    }
}
