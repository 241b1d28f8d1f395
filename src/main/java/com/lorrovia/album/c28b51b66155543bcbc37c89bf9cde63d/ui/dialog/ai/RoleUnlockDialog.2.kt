package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai

/**
 * Task count kept private to this file.
 */
private const val DEFAULT_TASK_COUNT = 3
