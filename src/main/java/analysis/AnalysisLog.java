/*
 * Room entity for the analysis_log table. Each row holds one key, which is the primary key, and a
 * nullable value that getValue reads back.
 */
package analysis;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A key/value row of the SDK's log table; writing a key again replaces its value.
 */
@Entity(tableName = "analysis_log")
public class AnalysisLog {
    @PrimaryKey
    @NonNull
    public String key;
    public String value;

    public AnalysisLog(@NonNull String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
