/*
 * Room generates the SQL for two tables. The registered_face table is read as observable LiveData
 * and deleted by name, and the analysis_log table is looked up by key. Both inserts replace any
 * row with the same primary key.
 */
package dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import analysis.AnalysisLog;
import entity.RegisteredFace;

/**
 * The face library and the key/value log of the SDK's local database.
 */
@Dao
public interface SearchLogDao {
    @Query("SELECT * FROM registered_face")
    LiveData<List<RegisteredFace>> getAllSearchLogs();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSearchLog(RegisteredFace face);

    @Query("DELETE FROM registered_face WHERE name = :name")
    void deleteByName(String name);

    /**
     * Returns null when no row has the key.
     */
    @Query("SELECT * FROM analysis_log WHERE `key` = :key")
    AnalysisLog findByKey(String key);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AnalysisLog log);
}
