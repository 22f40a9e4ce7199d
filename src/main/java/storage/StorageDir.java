/*
 * Wraps one directory, creating it and any missing parents on construction, and resolves file
 * names against it.
 */
package storage;

import java.io.File;

/**
 * A folder that is created when first used; files are named inside it.
 */
public class StorageDir {
    private final File dir;

    public StorageDir(String folder) {
        dir = new File(folder);
        dir.mkdirs();
    }

    public File getFile(String name) {
        return new File(dir, name);
    }
}
