/*
 * Lets Room store Date columns as epoch-millisecond integers and read them back, passing null
 * through unchanged.
 */
package com.dralelia.data.database

import androidx.room.TypeConverter

import java.util.Date

class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }
    
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
