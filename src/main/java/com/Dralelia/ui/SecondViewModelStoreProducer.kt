/*
 * Supplies the activity's ViewModelStore, read on each invocation.
 */
package com.dralelia.ui

class SecondViewModelStoreProducer(
    private val activity: androidx.activity.ComponentActivity
) : kotlin.Function0<androidx.lifecycle.ViewModelStore> {
    override fun invoke(): androidx.lifecycle.ViewModelStore = activity.viewModelStore
}
