/*
 * Supplies one app-wide GPSManager built from the application context, shared by every consumer
 * instead of being tied to any activity.
 */
package com.dralelia.di

import android.content.Context
import com.dralelia.gps.GPSManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object GPSModule {

    @Provides
    @Singleton
    fun provideGPSManager(@ApplicationContext context: Context): GPSManager {
        return GPSManager(context)
    }
}
