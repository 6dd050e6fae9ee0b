package com.dralelia.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * The store is read on each invoke, never captured at construction, so the current activity store
 * is returned.
 */
internal class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : kotlin.jvm.functions.Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
