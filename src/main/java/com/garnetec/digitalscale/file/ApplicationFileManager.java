/*
 * Static helpers for the app's folders: init checks the permission flag held by the shared
 * SettingFileValidator and creates every ApplicationFolderEnum folder. read, readLines and write
 * address files by folder plus file name.
 */
package com.garnetec.digitalscale.file;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序 文件管理系统
 */
public class ApplicationFileManager {

    /**
     * The permission flag only becomes true through validatePermission or updateRWPermission, so
     * one of them must run before init or it throws.
     */
    public static void init() throws Exception {
        //权限校验
        FileValidator validator =
                FileValidator.getFileValidator(SettingFileValidator.class);
        if (!validator.hasPermission()) {
            throw new Exception();
        }
        //再判断各文件夹是否存在
        for (ApplicationFolderEnum folderEnum : ApplicationFolderEnum.values()) {
            if (!folderEnum.getFolderFile().exists()) {
                // 不存在则新建
                if (!folderEnum.getFolderFile().mkdirs()) {
                    Log.e("file mananger",
                            "Cant init root file: " + folderEnum.getPath());
                    throw new FileNotFoundException();
                }
            }
        }
    }

    public static byte[] read(ApplicationFolderEnum folder, String filename) throws Exception {
        File file;
        // With a null file name the folder itself is read, and a folder that is a directory fails
        // the isFile check below.
        if (filename != null) {
            file = new File(folder.getFolderFile(), filename);
        } else {
            file = folder.getFolderFile();
        }

        if (!file.isFile()) {
            throw new FileNotFoundException();
        }
        FileInputStream is = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int len;
        // Copies in 512-byte chunks until read returns -1; an empty file yields an empty array.
        while ((len = is.read(buffer)) > -1) {
            bos.write(buffer, 0, len);
        }

        is.close();


        return bos.toByteArray();
    }

    public static List<String> readLines(ApplicationFolderEnum folder,
                                         String filename) throws Exception {
        List<String> res = new ArrayList<>();
        File file = new File(folder.getFolderFile(), filename);
        BufferedReader reader = new BufferedReader(new FileReader(file));

        // Lines are collected while the reader reports more input, so an empty file returns an
        // empty list.
        while (reader.ready()) {
            res.add(reader.readLine());
        }

        reader.close();
        return res;
    }

    public static void write(ApplicationFolderEnum folder,
                             String filename, byte[] content) throws Exception {
        File file = new File(folder.getFolderFile(), filename);
        FileOutputStream os = null;
        try {
            // Opening the stream replaces any existing file content; on a write error the stream
            // is closed and the error is rethrown.
            os = new FileOutputStream(file);
            os.write(content);
        } catch (Exception e) {
            if (os != null) {
                os.close();
            }
            throw e;
        }

        if (os != null) {
            os.flush();
            os.close();
        }

        // 进行一次磁盘同步
        try {
            // Runs the system sync command to flush file buffers to disk; if it cannot run, the
            // write still counts as done.
            Runtime.getRuntime().exec("sync");
        } catch (Exception ignore) {

        }
    }
}
