/*
 * Typed get and put helpers over one private SharedPreferences file named album_sp, each taking a
 * Context to open it.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's one SharedPreferences file. */
object SpUtil {
    /**
     * Looked up on every call; Android caches the instance per name, so repeated lookups reuse it.
     */
    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences("album_sp", Context.MODE_PRIVATE)

    /**
     * apply writes asynchronously, so a read right after sees the new value in memory while the
     * disk write may lag.
     */
    fun putString(context: Context, key: String, value: String?) = sp(context).edit().putString(key, value).apply()
    /**
     * The elvis keeps the result non-null: the default, empty unless given, is returned instead.
     */
    fun getString(context: Context, key: String, default: String = ""): String = sp(context).getString(key, default) ?: default
    fun getStringOrEmpty(context: Context, key: String): String = getString(context, key)
    fun putInt(context: Context, key: String, value: Int) = sp(context).edit().putInt(key, value).apply()
    fun getInt(context: Context, key: String, default: Int): Int = sp(context).getInt(key, default)
    fun putFloat(context: Context, key: String, value: Float) = sp(context).edit().putFloat(key, value).apply()
    fun getFloat(context: Context, key: String, default: Float): Float = sp(context).getFloat(key, default)
    fun putBoolean(context: Context, key: String, value: Boolean) = sp(context).edit().putBoolean(key, value).apply()
    fun getBoolean(context: Context, key: String, default: Boolean = false): Boolean = sp(context).getBoolean(key, default)
    fun putLong(context: Context, key: String, value: Long) = sp(context).edit().putLong(key, value).apply()
    fun getLong(context: Context, key: String, default: Long): Long = sp(context).getLong(key, default)
}
