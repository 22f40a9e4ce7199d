package com.ai.face.core.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.SearchLogDao

/**
 * 本地日志数据库
 */
abstract class DatabaseManger : RoomDatabase() {
    abstract fun getLogDao(): SearchLogDao

    companion object {
        @Volatile
        private var instance: DatabaseManger? = null

        /**
         * Double-checked locking builds one Room instance. Using applicationContext keeps no
         * Activity alive through the singleton.
         */
        fun getDatabase(context: Context): DatabaseManger {
            if (instance == null) {
                synchronized(DatabaseManger::class.java) {
                    if (instance == null) {
                        instance =
                            Room.databaseBuilder(
                                context.applicationContext,
                                DatabaseManger::class.java,
                                "System_Android_Log"
                            ).allowMainThreadQueries().build()
                    }
                }
            }
            // Cannot be null here, because the block above assigned it under the lock.
            return instance!!
        }
    }
}
