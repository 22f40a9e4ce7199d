/*
 * Queues image-folder work (saving bitmaps, deleting files, uploading person/wuliao photo pairs
 * and purging old files) onto one low-priority background thread, through a single instance shared
 * by the whole process. The saving, deleting, scanning and purging methods only put a Runnable on
 * taskQueue, and one consumer loop started in the constructor takes these tasks and runs them one
 * at a time, in the order they arrived. A pair is identified by the key "personBase|wuliaoBase",
 * and that same key is used for the pending audit id stored through SPUtils, the in-flight set and
 * the failure counter, so all three must stay in step. A successful upload deletes both files.
 * After five failed uploads the files move into an image_failed subfolder, which purging clears on
 * a longer TTL.
 */
package com.garnetec.digitalscale.view.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.UploadImageReq;
import com.garnetec.digitalscale.utils.SPUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * It is reached only through getInstance, because the constructor is private and the one instance
 * is held in a static field.
 */
public class ImageEditManager {
    private static final String TAG = "ImageEditManager";
    /**
     * The field is volatile so the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ImageEditManager instance;


    /** 双图上传连续失败达到该次数后，将两张图从业务目录移入失败归档目录 */
    private static final int MAX_UPLOAD_RETRY_BEFORE_ARCHIVE = 5;
    /** 按修改时间清理历史文件的默认 TTL，7 天 */
    private static final long DEFAULT_STALE_FILE_TTL_MS = 7L * 24L * 60L * 60L * 1000L;
    /** 归档文件保留时间 */
    private static final long ARCHIVE_FILE_TTL_MS = 30L * 24L * 60L * 60L * 1000L;
    /**
     * This subfolder lives inside the image folder. The scan in updatePersonPicFiles skips it
     * because it is not a regular file, and purgeStaleFiles handles it separately with
     * ARCHIVE_FILE_TTL_MS.
     */
    private static final String FAILED_ARCHIVE_DIR_NAME = "image_failed";

    /**
     * The manager keeps the application context, so the singleton does not hold on to the caller's
     * context; it is used for SPUtils reads and writes.
     */
    private final Context appContext;
    //单线程池：降低线程优先级
    private final ExecutorService singleThreadExecutor;
    /**
     * This is an unbounded FIFO queue shared by every method that enqueues work. offer does not
     * block, and tasks run in the order they were offered.
     */
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Holds the keys of pairs whose upload request is outstanding; when add returns false, a later
     * scan skips a pair that is still uploading. Every exit after a successful add must remove the
     * key, or that pair is never sent again while the process lives.
     */
    private final Set<String> inflightUploadPairKeys = Collections.synchronizedSet(new HashSet<>());
    /** 失败计数键与 {@link #inflightUploadPairKeys} / SP 中 pair key 一致 */
    private final ConcurrentHashMap<String, Integer> pairFailCounts = new ConcurrentHashMap<>();

    //私有构造函数
    private ImageEditManager(Context context) {
        appContext = context.getApplicationContext();
        // The consumer loop takes over this executor's only thread for good, so the executor never
        // runs any other task.
        singleThreadExecutor =
                Executors.newSingleThreadExecutor(
                        r -> {
                            Thread thread = new Thread(r);
                            thread.setPriority(Thread.MIN_PRIORITY); // 降低优先级
                            return thread;
                        });
        // This must run after singleThreadExecutor is assigned; from this point the loop waits on
        // taskQueue.
        startTaskConsumer();
    }

    /**
     * Only the first call, the one that creates the instance, uses the context; later calls ignore
     * their argument.
     */
    public static ImageEditManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageEditManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two managers and two consumer threads.
                if (instance == null) {
                    instance = new ImageEditManager(context);
                }
            }
        }
        return instance;
    }

    // === 枚举：存储类型 ===
    public enum StorageType {
        INTERNAL_CACHE, // 应用内部缓存目录（不可直接查看）
        EXTERNAL_PUBLIC // 外部公共图片目录（可通过相册查看）
    }

    /**
     * 1. 保存 Bitmap 到图片目录
     *
     * @param bitmap Bitmap 对象（非空）
     * @param fileName 文件名（不含扩展名，如 "image"）
     */
    public void saveBitmap(Bitmap bitmap, String fileName) {
        // For example, "image" becomes "image.jpg", written as JPEG at quality 100.
        saveBitmap(
                bitmap,
                fileName + ".jpg", // 默认添加 .jpg 后缀
                Bitmap.CompressFormat.JPEG,
                100); // 默认质量 100%
    }

    /**
     * 2. 保存 Bitmap 到图片目录（自定义格式/质量）
     *
     * @param bitmap Bitmap 对象（非空）
     * @param fileName 文件名（需带扩展名）
     * @param format 图片格式（JPEG/PNG/WEBP）
     * @param quality 压缩质量（0-100，PNG 忽略质量）
     */
    public void saveBitmap(
            Bitmap bitmap, String fileName, Bitmap.CompressFormat format, int quality) {
        // This check runs on the caller's thread. The method returns right after queuing, so the
        // file exists only once the consumer reaches the task, and because the queue is FIFO, a
        // later deleteFile for the same name runs after the write.
        if (bitmap == null || bitmap.isRecycled()) {
            Log.w(TAG, "Invalid bitmap");
            return;
        }

        taskQueue.offer(
                () -> {
                    try {
                        File folder = ApplicationFolderEnum.IMAGE.getFolderFile();
                        // mkdirs is tried only when the folder is missing. If it fails, the task
                        // ends without writing anything and the caller is not told.
                        if (!folder.exists() && !folder.mkdirs()) {
                            Log.e(TAG, "Directory creation failed: " + folder.getAbsolutePath());
                            return;
                        }
                        // A file with the same name is overwritten, because FileOutputStream
                        // truncates it.
                        File file = new File(folder, fileName);
                        saveToFile(bitmap, file, format, quality);
                        Log.d(TAG, "File saved: " + file.getAbsolutePath());
                    } catch (Exception e) {
                        Log.e(TAG, "Save failed: " + e.getMessage());
                    }
                });
    }

    /** 3. 删除指定文件 */
    public void deleteFile(String fileName) {
        // The name is resolved against the image folder when the task runs, not when it is queued.
        // A file that does not exist is also logged as a failed delete.
        taskQueue.offer(
                () -> {
                    File folder = ApplicationFolderEnum.IMAGE.getFolderFile();
                    File file = new File(folder, fileName);
                    if (file.exists() && file.delete()) {
                        Log.d(TAG, "Deleted: " + file.getAbsolutePath());
                    } else {
                        Log.w(TAG, "Delete failed: " + file.getAbsolutePath());
                    }
                });
    }

    public void deleteFile(File file) {
        // Works like the name-based overload, but uses the File exactly as given, which may point
        // outside the image folder.
        taskQueue.offer(
                () -> {
                    if (file.exists() && file.delete()) {
                        Log.d(TAG, "Deleted: " + file.getAbsolutePath());
                    } else {
                        Log.w(TAG, "Delete failed: " + file.getAbsolutePath());
                    }
                });
    }

    /** 4. 启动任务消费者（单线程池内执行） */
    private void startTaskConsumer() {
        // The loop runs for the life of the executor. Any task exception other than interruption
        // is logged and the next task is taken, so one failing task does not stop the ones after
        // it.
        singleThreadExecutor.execute(
                () -> {
                    while (true) {
                        try {
                            // 阻塞获取任务（队列空时自动等待）
                            Runnable task = taskQueue.take();
                            task.run();
                        } catch (InterruptedException e) {
                            Log.w(TAG, "Task consumer interrupted");
                            Thread.currentThread().interrupt(); // 恢复中断状态
                            break;
                        } catch (Exception ex) {
                            Log.e(TAG, "Task execution error: " + ex.getMessage());
                        }
                    }
                });
    }

    /** 5. 文件写入工具方法（支持格式和质量） */
    private synchronized void saveToFile(
            Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(format, quality, fos);
            fos.flush();
        }
    }

    // 释放线程池资源,不再使用中断所有线程。
    public void shutdown() {
        // shutdownNow interrupts the consumer thread, which ends the loop in startTaskConsumer;
        // nothing starts it again for this instance.
        singleThreadExecutor.shutdownNow();
    }

    /**
     * 为一对图片登记共用的 pending_audit_id，key 由两张图去掉扩展名后的文件名组成。
     */
    public void registerPendingAuditForPair(String nameA, String nameB, String pendingAuditId) {
        // An empty id registers nothing, so the later upload for this pair goes out without a
        // pending audit id.
        if (TextUtils.isEmpty(pendingAuditId)) {
            return;
        }
        String baseA = stripImageBaseName(nameA);
        String baseB = stripImageBaseName(nameB);
        if (TextUtils.isEmpty(baseA) || TextUtils.isEmpty(baseB)) {
            return;
        }
        // This must build the same key as uploadPairedImageFiles; for "personPic_1.jpg" and
        // "wuliaoPic_1.jpg" it is "personPic_1|wuliaoPic_1". It runs on the caller's thread, not
        // on the queue, so it has to complete before the pair is scanned for the upload to see the
        // id.
        String key = baseA + "|" + baseB;
        SPUtils spUtils = new SPUtils();
        spUtils.putPendingAuditImagePair(appContext, key, pendingAuditId);
        Log.d(TAG, "registerPendingAuditForPair key=" + key);
    }

    /**
     * Trims whitespace and removes one trailing ".jpeg" or ".jpg". The check is case-sensitive, so
     * "a.JPG" comes back unchanged. null becomes an empty string, which
     * registerPendingAuditForPair rejects.
     */
    private static String stripImageBaseName(String fileName) {
        if (fileName == null) {
            return "";
        }
        String s = fileName.trim();
        if (s.endsWith(".jpeg")) {
            return s.substring(0, s.length() - 5);
        }
        if (s.endsWith(".jpg")) {
            return s.substring(0, s.length() - 4);
        }
        return s;
    }

    /**
     * 上传图片目录下成对的 personPic / wuliaoPic 图片文件
     */
    public void updatePersonPicFiles() {
        taskQueue.offer(
                () -> {
                    try {
                        File folder = ApplicationFolderEnum.IMAGE.getFolderFile();
                        // listFiles returns null when the folder is missing or cannot be read, and
                        // in either case nothing is uploaded.
                        File[] files = folder.listFiles();
                        if (files == null || files.length == 0) {
                            return;
                        }
                        // A complete pair shows up twice in one listing, once for each of its
                        // files, and this set lets only the first sighting start an upload. For
                        // example, personPic_3.jpg and wuliaoPic_3.jpg both give the key
                        // personPic_3|wuliaoPic_3, so the second one is skipped.
                        Set<String> seenPairs = new HashSet<>();
                        for (File file : files) {
                            if (file == null || !file.isFile()) {
                                continue;
                            }
                            String name = file.getName();
                            // Only names ending in lowercase ".jpg" are considered for pairing.
                            if (!name.endsWith(".jpg")) {
                                continue;
                            }

                            // A name that contains both markers is treated as a person image.
                            // replace swaps every occurrence of the marker to get the partner's
                            // name. A person image without its partner is left for a later scan.
                            if (name.contains("personPic")) {
                                String wuliaoName = name.replace("personPic", "wuliaoPic");
                                File fileWuliao = new File(folder, wuliaoName);
                                if (file.exists() && fileWuliao.exists()) {
                                    String key =
                                            stripImageBaseName(name)
                                                    + "|"
                                                    + stripImageBaseName(wuliaoName);
                                    if (seenPairs.add(key)) {
                                        // This runs inside the queue task, so both images are read
                                        // and encoded on the consumer thread before the next file
                                        // is looked at.
                                        uploadPairedImageFiles(file, fileWuliao);
                                    }
                                }
                            } else if (name.contains("wuliaoPic")) {
                                String personName = name.replace("wuliaoPic", "personPic");
                                File filePerson = new File(folder, personName);
                                if (filePerson.exists() && file.exists()) {
                                    String key =
                                            stripImageBaseName(personName)
                                                    + "|"
                                                    + stripImageBaseName(name);
                                    if (seenPairs.add(key)) {
                                        uploadPairedImageFiles(filePerson, file);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Update failed: " + e.getMessage());
                    }
                });
    }

    /**
     * Sends one upload request for a person/wuliao pair, and the response decides what happens to
     * the pair: deleted on success, counted on error, and archived once the count reaches
     * MAX_UPLOAD_RETRY_BEFORE_ARCHIVE.
     */
    private void uploadPairedImageFiles(File filePerson, File fileWuliao) {
        // The files are checked again because they may be gone by the time this runs; no key has
        // been reserved yet on this path.
        if (!filePerson.exists() || !fileWuliao.exists()) {
            Log.w(
                    TAG,
                    "uploadPairedImageFiles missing file person="
                            + filePerson.exists()
                            + " wuliao="
                            + fileWuliao.exists());
            return;
        }

        String pairKey =
                stripImageBaseName(filePerson.getName())
                        + "|"
                        + stripImageBaseName(fileWuliao.getName());
        // The key is reserved before any other work. If a request for this pair from an earlier
        // scan is still outstanding, nothing is sent now.
        if (!inflightUploadPairKeys.add(pairKey)) {
            Log.d(TAG, "uploadPairedImageFiles skip (already uploading) pair=" + pairKey);
            return;
        }

        UploadImageReq req = new UploadImageReq();
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest request =  RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> config = RequestManager.buildToken();
        // parseInt throws NumberFormatException for a company id that is not a number, and
        // intValue throws NullPointerException for a null member type; both are RuntimeExceptions
        // and are caught below.
        try {
            req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
            req.setMember_no(appConfiguration.getMember());
            req.setEquipmentNo(appConfiguration.getEquipmentNo());
            req.setMemberType(appConfiguration.getMemberType().intValue());
        } catch (RuntimeException e) {
            // The pair is freed for a later scan, and the scan goes on with the next pair.
            Log.e(TAG, "uploadPairedImageFiles configuration", e);
            inflightUploadPairKeys.remove(pairKey);
            return;
        }
        SPUtils spUtils = new SPUtils();
        // Looks up the id stored by registerPendingAuditForPair under the same key; the upload
        // still goes out if there is none.
        String pending = spUtils.getPendingAuditIdForImagePair(appContext, pairKey);
        if (!TextUtils.isEmpty(pending)) {
            req.setPendingAuditId(pending);
        } else {
            Log.w(
                    TAG,
                    "uploadPairedImageFiles: no pending_audit_id in SP for pair="
                            + pairKey
                            + " (若需审核，请确认 registerPendingAuditForPair 已先于落盘执行且 SP 已 commit)");
        }

        // replace removes every ".jpg" in the name, not only the suffix, so the result can differ
        // from stripImageBaseName when ".jpg" appears inside the name.
        req.setWuliaoPicName(fileWuliao.getName().replace(".jpg", ""));
        String base64WuliaoPic = imageToBase64(fileWuliao.getAbsolutePath(), true);
        String base64PersonPic = imageToBase64(filePerson.getAbsolutePath(), true);
        // If either image cannot be read (missing, empty, over 40 MB or an I/O error), the attempt
        // is dropped without counting a failure, and the key is released so a later scan can try
        // again.
        if (base64WuliaoPic == null || base64PersonPic == null) {
            Log.e(TAG, "uploadPairedImageFiles base64 failed");
            inflightUploadPairKeys.remove(pairKey);
            return;
        }
        req.setWuliaoPicBase64(base64WuliaoPic);

        req.setPersonPicName(filePerson.getName().replace(".jpg", ""));
        req.setPersonPicBase64(base64PersonPic);

        // The key stays reserved until one of the two callbacks runs, and each of them releases it
        // in a finally block.
        RequestManager.doRequest_(
                request.uploadImage(config.get("token"), config.get("time"), req),
                new RequestCallback<Object>() {
                    @Override
                    public void callback(Object data, String info) {
                        try {
                            Log.i(TAG, info);
                            // On success the stored audit id is cleared and both files are
                            // deleted, so the next scan no longer finds the pair. A file that
                            // fails to delete is only logged and can be found again by a later
                            // scan.
                            new SPUtils().removePendingAuditImagePair(appContext, pairKey);
                            if (filePerson.exists() && !filePerson.delete()) {
                                Log.w(TAG, "delete person file failed: " + filePerson.getAbsolutePath());
                            }
                            if (fileWuliao.exists() && !fileWuliao.delete()) {
                                Log.w(TAG, "delete wuliao file failed: " + fileWuliao.getAbsolutePath());
                            }
                            pairFailCounts.remove(pairKey);
                        } finally {
                            inflightUploadPairKeys.remove(pairKey);
                        }
                    }

                    @Override
                    public void error(int code, String info) {
                        try {
                            // merge stores 1 for a new key or adds 1 to the existing count, and
                            // returns the new value. For example, errors one to four leave the
                            // files for the next scan; the fifth gives 5 >= 5, so the pair is
                            // archived.
                            int next =
                                    pairFailCounts.merge(pairKey, 1, Integer::sum);
                            Log.i(
                                    TAG,
                                    "uploadImage error code="
                                            + code
                                            + " failCount="
                                            + next
                                            + " key="
                                            + pairKey
                                            + " "
                                            + info);
                            if (next >= MAX_UPLOAD_RETRY_BEFORE_ARCHIVE) {
                                archivePairedFiles(filePerson, fileWuliao, pairKey);
                                // The count is reset after archiving, so a new pair that reuses
                                // the same names starts from zero.
                                pairFailCounts.remove(pairKey);
                            }
                        } finally {
                            inflightUploadPairKeys.remove(pairKey);
                        }
                    }
                });
    }

    /**
     * 默认清理任务：清理图片目录下超过 {@link #DEFAULT_STALE_FILE_TTL_MS} 的历史照片。
     */
    public void purgeStaleFiles() {
        purgeStaleFiles(DEFAULT_STALE_FILE_TTL_MS);
    }

    /**
     * 清理图片目录下超过 TTL 的历史照片。
     *
     * @param ttlMs 文件保留时长（毫秒）
     */
    public void purgeStaleFiles(long ttlMs) {
        // The purge runs in queue order, so one offered after a scan waits for that scan's
        // encoding work, but not for its upload responses.
        taskQueue.offer(
                () -> {
                    try {
                        File folder = ApplicationFolderEnum.IMAGE.getFolderFile();
                        if (!folder.exists()) {
                            return;
                        }
                        File[] files = folder.listFiles();
                        if (files == null || files.length == 0) {
                            return;
                        }

                        // One timestamp is taken for the whole pass, so every file is measured
                        // against the same "now".
                        long now = System.currentTimeMillis();
                        int deleted = 0;
                        for (File file : files) {
                            if (file == null || !file.isFile()) {
                                continue;
                            }
                            if (!file.getName().endsWith(".jpg")) {
                                continue;
                            }
                            long age = now - file.lastModified();
                            // A file exactly ttlMs old is kept, and only strictly older ones are
                            // removed. For example, with the default TTL, a file modified 8 days
                            // ago is 691,200,000 ms old, which is more than 604,800,000, so it is
                            // deleted.
                            if (age <= ttlMs) {
                                continue;
                            }
                            // This deletes any old top-level .jpg, including images from a pair
                            // that has not been uploaded yet.
                            boolean ok = file.delete();
                            if (ok) {
                                deleted++;
                            }
                            Log.i(
                                    TAG,
                                    "purgeStaleFiles deleted="
                                            + file.getName()
                                            + " ageMs="
                                            + age
                                            + " ok="
                                            + ok);
                        }
                        // Archived images always use ARCHIVE_FILE_TTL_MS, whatever ttlMs was
                        // passed, and they add to the same deleted counter.
                        File failedDir = new File(folder, FAILED_ARCHIVE_DIR_NAME);
                        if (failedDir.exists() && failedDir.isDirectory()) {
                            File[] archiveFiles = failedDir.listFiles();
                            if (archiveFiles != null) {
                                for (File file : archiveFiles) {
                                    if (file == null || !file.isFile() || !file.getName().endsWith(".jpg")) {
                                        continue;
                                    }
                                    long age = now - file.lastModified();
                                    if (age <= ARCHIVE_FILE_TTL_MS) {
                                        continue;
                                    }
                                    boolean ok = file.delete();
                                    if (ok) {
                                        deleted++;
                                    }
                                    Log.i(
                                            TAG,
                                            "purgeStaleFiles archive deleted="
                                                    + file.getName()
                                                    + " ageMs="
                                                    + age
                                                    + " ok="
                                                    + ok);
                                }
                            }
                        }
                        Log.i(TAG, "purgeStaleFiles done removed=" + deleted + " ttlMs=" + ttlMs);
                    } catch (Throwable t) {
                        Log.e(TAG, "purgeStaleFiles error: " + t.getMessage());
                    }
                });
    }

    /**
     * Called from the error callback once the retry limit is reached. Afterwards neither image
     * stays in the image folder unless a delete fails, and the pair's audit id is removed through
     * SPUtils.
     */
    private void archivePairedFiles(File personFile, File wuliaoFile, String pairKey) {
        try {
            File folder = ApplicationFolderEnum.IMAGE.getFolderFile();
            File failedDir = new File(folder, FAILED_ARCHIVE_DIR_NAME);
            if (!failedDir.exists()) {
                // If the archive folder cannot be created, the pair is deleted outright rather
                // than being left to fail again.
                if (!failedDir.mkdirs()) {
                    Log.w(TAG, "archive dir create failed, fallback to delete pair=" + pairKey);
                    if (personFile.exists()) {
                        personFile.delete();
                    }
                    if (wuliaoFile.exists()) {
                        wuliaoFile.delete();
                    }
                    new SPUtils().removePendingAuditImagePair(appContext, pairKey);
                    return;
                }
            }
            boolean personMoved = true;
            if (personFile.exists()) {
                // If the rename fails, the file is deleted instead, so personMoved is true when
                // the file left the image folder by either route.
                personMoved = personFile.renameTo(new File(failedDir, personFile.getName()));
                if (!personMoved) {
                    personMoved = personFile.delete();
                }
            }
            boolean wuliaoMoved = true;
            if (wuliaoFile.exists()) {
                wuliaoMoved = wuliaoFile.renameTo(new File(failedDir, wuliaoFile.getName()));
                if (!wuliaoMoved) {
                    wuliaoMoved = wuliaoFile.delete();
                }
            }
            new SPUtils().removePendingAuditImagePair(appContext, pairKey);
            Log.w(
                    TAG,
                    "archive pair after retry exhausted person="
                            + personMoved
                            + " wuliao="
                            + wuliaoMoved
                            + " key="
                            + pairKey);
        } catch (Throwable t) {
            Log.e(TAG, "archivePairedFiles error: " + t.getMessage());
        }
    }

    /**
     * 将图片转为 Base64
     * @param imagePath 图片路径
     * @param includeMimeType 是否包含 MIME 类型前缀（data:image/jpeg;base64,）
     * @return Base64 字符串，失败返回 null
     */
    private String imageToBase64(String imagePath, boolean includeMimeType) {
        FileInputStream fis = null;
        try {
            File file = new File(imagePath);
            if (!file.exists()) {
                return null;
            }
            fis = new FileInputStream(file);
            // 检查文件大小，避免 OOM（限制 40MB）
            long fileSize = file.length();
            // Rejects empty files and anything over 40 * 1024 * 1024 = 41,943,040 bytes. Since
            // that limit is below Integer.MAX_VALUE, the size can be cast to int to presize the
            // output buffer.
            if (fileSize <= 0 || fileSize > 40 * 1024 * 1024) {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) fileSize);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            byte[] imageBytes = bos.toByteArray();
            // NO_WRAP keeps the output free of newline characters. Every 3 input bytes become 4
            // characters, so a 3 MB image becomes about 4 MB of text.
            String base64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
            if (includeMimeType) {
                String mimeType = getMimeType(imagePath);
                // With the prefix, a .jpg file gives "data:image/jpeg;base64," followed by the
                // encoded bytes.
                return "data:" + mimeType + ";base64," + base64;
            }
            return base64;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据文件路径判断 MIME 类型
     */
    private static String getMimeType(String path) {
        // Takes the text after the last dot and lowercases it. A path with no dot gives
        // lastIndexOf -1, so the whole path is used, which normally falls through to the default.
        String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            default:
                return "application/octet-stream";
        }
    }
}
