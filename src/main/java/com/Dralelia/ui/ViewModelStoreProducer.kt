package com.dralelia.ui

/**
 * Returns the activity's store, so ViewModels share the activity's lifetime.
 * The store is read on each invoke, never captured at construction, so the current activity store
 * is returned.
 */
class ViewModelStoreProducer(
    private val activity: androidx.activity.ComponentActivity
) : kotlin.Function0<androidx.lifecycle.ViewModelStore> {
    override fun invoke(): androidx.lifecycle.ViewModelStore = activity.viewModelStore
}
