/*
 * Gives the whole app one Room database, with the telemetria table as its only entity, and hands
 * out TelemetriaDao from it.
 */
package com.example.fieldmaps.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TelemetriaEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun telemetriaDao(): TelemetriaDao

    companion object {
        @Volatile
        private var instancia: AppDatabase? = null

        // Uma única instância do banco para todo o app
        fun getDatabase(context: Context): AppDatabase =
            instancia ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a database. Using applicationContext keeps the database from
                // holding on to an Activity.
                instancia ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "fieldmaps.db")
                    .build().also { instancia = it }
            }
    }
}
