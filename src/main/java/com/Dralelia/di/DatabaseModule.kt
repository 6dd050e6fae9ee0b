/*
 * Builds the Room database once for the whole app and exposes its four DAOs as separate injectable
 * bindings. The DAO providers carry no scope, so their accessor runs at each injection, while the
 * AppDatabase they read from is the single app-wide instance.
 */
package com.dralelia.di

import android.content.Context
import androidx.room.Room
import com.dralelia.data.database.AppDatabase
import com.dralelia.data.database.Migrations
import com.dralelia.data.database.dao.LocationDao
import com.dralelia.data.database.dao.MeterSessionDao
import com.dralelia.data.database.dao.OfflineQueueDao
import com.dralelia.data.database.dao.TripDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        // No destructive fallback is set, so a stored schema version with no path through
        // Migrations.allMigrations makes Room fail on open instead of dropping data.
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "dralelia_database"
        )
            .addMigrations(*Migrations.allMigrations)
            .build()
    }

    @Provides
    fun provideTripDao(database: AppDatabase): TripDao {
        return database.tripDao()
    }

    @Provides
    fun provideOfflineQueueDao(database: AppDatabase): OfflineQueueDao {
        return database.offlineQueueDao()
    }

    @Provides
    fun provideLocationDao(database: AppDatabase): LocationDao {
        return database.locationDao()
    }

    @Provides
    fun provideMeterSessionDao(database: AppDatabase): MeterSessionDao {
        return database.meterSessionDao()
    }
}
