package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

private const val ROLE_COMPANION_PURCHASE_SOURCE = "role_companion"

private const val ROLE_RECHARGE_REQUEST_CODE = 93

private const val LOCK_AD_TASK_COUNT = 3

private const val ROLE_ICONS_PER_AD = 2

/**
 * One second, as a Long in milliseconds.
 */
private const val RECHARGE_DECISION_TIMEOUT_MILLIS = 1000L
