/*
 * Returns the given activity's default ViewModel provider factory, reading it anew on each call.
 */
package com.dralelia.ui

import androidx.activity.ComponentActivity

private class DefaultViewModelFactoryGetter(private val owner: ComponentActivity) : () -> androidx.lifecycle.ViewModelProvider.Factory {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory = owner.defaultViewModelProviderFactory
}
