/*
 * Each constant names a folder under the app's internal files directory, all nested under SCALE.
 */
package com.garnetec.digitalscale.file;

import com.garnetec.digitalscale.application.MyApplication;

import java.io.File;

public enum ApplicationFolderEnum {
    /**
     * 根目录
     */
    ROOT("SCALE"),

    /**
     * 所有设置文件，如程序的设置
     */
    SETTING("SCALE/setting"),

    /**
     * 应用日记文件夹
     */
    LOG("SCALE/log"),

    APK("SCALE/apk"),

    PHOTO("SCALE/photo"),

    CACHE("SCALE/cache"),
    IMAGE("SCALE/image"),

    DB("SCALE/db");


    private final String path;
    private final File folderFile;

    ApplicationFolderEnum(String path) {
        this.path = path;
        // The File is built when the enum class is first used, so MyApplication's instance must
        // exist by then.
        this.folderFile = new File(MyApplication.getInstance().getFilesDir(), this.path);
    }

    public File getFolderFile() {
        return folderFile;
    }

    public String getPath() {
        return path;
    }
}
