/*
 * Wraps a plain Kotlin function as a LiveData Observer. Its equality and hash code follow the
 * wrapped function, so two adapters built around the same function compare equal as observers.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class MainActivityObserverAdapter(private val function: Function1<Any?, *>) :
    Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> &&
            other is FunctionAdapter
        ) getFunctionDelegate() == other.getFunctionDelegate() else false
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
