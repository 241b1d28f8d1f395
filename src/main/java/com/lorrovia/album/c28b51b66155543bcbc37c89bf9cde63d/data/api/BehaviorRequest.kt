package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

/**
 * Every field is a non-null String, so callers must pass a value for each one, even when it does
 * not apply.
 */
data class BehaviorRequest(
    val triggerPoint: String,    // 触发埋点
    val behaviorModule: String,     // 行为模块
    val behaviorType: String,       // 行为类型
    val behaviorTarget: String,     // 目标操作对象
    val behaviorTargetType: String, // 目标类型
    val contentName: String,        // 内容标识
    val contentDetail: String,      // 内容详情
    val referer: String,            // 跳转来源
    val behaviorDetail: String      // 行为详情
)
