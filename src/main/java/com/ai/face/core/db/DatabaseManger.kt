/*
 * Room database holding RegisteredFace and AnalysisLog rows, with embeddings stored through
 * RegisteredFace.EmbeddingConverter. One instance per process is built lazily, with double-checked
 * locking, on a database file named System_Android_Log.
 */
package com.ai.face.core.db

import android.content.Context
import analysis.AnalysisLog
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import dao.SearchLogDao
import entity.RegisteredFace

/**
 * 本地日志数据库
 */
@Database(entities = [RegisteredFace::class, AnalysisLog::class], version = 1, exportSchema = false)
@TypeConverters(RegisteredFace.EmbeddingConverter::class)
abstract class DatabaseManger : RoomDatabase() {
    abstract fun getLogDao(): SearchLogDao

    companion object {
        @Volatile
        private var instance: DatabaseManger? = null

        fun getDatabase(context: Context): DatabaseManger {
            if (instance == null) {
                synchronized(DatabaseManger::class.java) {
                    if (instance == null) {
                        // Uses the application context so no Activity is retained, and allows DAO
                        // queries on the main thread.
                        instance =
                            Room.databaseBuilder(
                                context.applicationContext,
                                DatabaseManger::class.java,
                                "System_Android_Log"
                            ).allowMainThreadQueries().build()
                    }
                }
            }
            return instance!!
        }
    }
}
