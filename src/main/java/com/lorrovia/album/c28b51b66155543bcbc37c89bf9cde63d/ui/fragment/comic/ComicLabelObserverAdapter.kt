/*
 * Wraps a Kotlin function as an Observer that passes each changed value to it. It bases equals and
 * hashCode on that function, so two adapters around one lambda compare equal.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ComicLabelObserverAdapter(
    private val function: (Any?) -> Unit
) : FunctionAdapter, Observer<Any?> {
    override fun onChanged(v: Any?) {
        function(v)
    }
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
