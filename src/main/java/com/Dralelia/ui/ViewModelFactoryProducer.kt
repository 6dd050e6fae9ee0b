/*
 * Supplies the activity's default ViewModel factory, read again on each invocation.
 */
package com.dralelia.ui

class ViewModelFactoryProducer(
    private val activity: androidx.activity.ComponentActivity
) : kotlin.Function0<androidx.lifecycle.ViewModelProvider.Factory> {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
