/*
 * Hilt module in the application-wide singleton component that gives every injection site one
 * shared TripFlowCoordinator and one SharedPreferences instance.
 */
package com.dralelia.di

import android.content.Context
import android.content.SharedPreferences
import com.dralelia.domain.TripFlowCoordinator
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    
    @Provides
    @Singleton
    fun provideTripFlowCoordinator(): TripFlowCoordinator {
        return TripFlowCoordinator()
    }
    
    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences {
        // MODE_PRIVATE keeps the named file readable only by this app, and the application context
        // ties it to no activity.
        return context.getSharedPreferences("dralelia_prefs", Context.MODE_PRIVATE)
    }
}
