/*
 * Wraps a lambda as a LiveData Observer; equality and hash follow the wrapped function, so two
 * adapters around the same lambda count as one observer.
 */
package com.dralelia.ui

private class ObserverAdapter(
    private val function: (Any?) -> Unit
) : androidx.lifecycle.Observer<Any?>, kotlin.jvm.internal.FunctionAdapter {
    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun getFunctionDelegate(): kotlin.Function<*> = function

    override fun equals(other: Any?): Boolean {
        return other is androidx.lifecycle.Observer<*> &&
            other is kotlin.jvm.internal.FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
