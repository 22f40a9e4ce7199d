/*
 * Synchronises the device's face search library with the member faces the server lists for this
 * equipment and company. checkFaceImage requests the list, and checkFace compares each entry with
 * the list SPUtils saved on the last run. It deletes library images whose face changed or whose
 * member is gone, and starts a download for new or changed faces. Downloads report back on
 * callback threads, and each downloaded file is quality-checked and imported on a single worker
 * thread. Every server entry adds one to a shared done counter whatever its outcome, and the
 * listener gets true once the counter reaches the entry count, or false if the request fails.
 */
package com.garnetec.digitalscale.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ai.face.FaceAIConfig;
import com.ai.face.base.baseImage.FaceAIUtils;
import com.ai.face.faceSearch.search.FaceSearchImagesManger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.http.DownManager;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zuo.biao.library.util.Log;

public class FaceHelper {
    private CheckFaceFinishListener listener;
    /**
     * Number of server entries when checkFace starts; entries later dropped as invalid stay in
     * this count because they also call countDone.
     */
    private int operationSize = 0;
    /**
     * Counts finished entries whether they succeeded or failed, so a failed download or import
     * still lets the sync complete.
     */
    private int operationSuccessSize = 0;
    /**
     * One thread, so imports into the search library run one at a time in the order downloads
     * succeed.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(1);
    /**
     * Read and set under the lock in isFinish so that completion is reported once even when
     * several threads reach it.
     */
    private volatile boolean isFinished = false;


    public void checkFaceImage(Context context, CheckFaceFinishListener listener) {
        this.listener = listener;
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();
        Map<String, String> _body = new HashMap<>();
        _body.put("equipmentNo", MyApplication.getInstance().getAppConfiguration().getEquipmentNo());
        _body.put("companyId", MyApplication.getInstance().getAppConfiguration().getCompanyId());

        RequestManager.doRequest(heartbeatRequest.getFace(token.get("token"), token.get("time"), _body),
                new RequestCallback<List<FaceInfo>>() {
                    @Override
                    public void callback(List<FaceInfo> data, String msg) {
                        checkFace(data, context);
                    }

                    @Override
                    public void error(int errorCode, String errorMsg) {
                        // A failed request never reaches checkFace, so the saved list and the
                        // library stay as they were.
                        if (listener != null) {
                            listener.result(false);
                        }
                    }
                });
    }


    private void checkFace(List<FaceInfo> serverFace, Context context) {
        //从服务端获取的人脸信息，如果为空，则初始化为空链表
        if (serverFace == null) {
            serverFace = new ArrayList<>();
        }
        String localFaceStr = new SPUtils().getFaceList(context);
        //加载本地保存的人脸数据，如果为空,则初始为空链表
        List<FaceInfo> localFaces;
        if (TextUtils.isEmpty(localFaceStr)) {
            localFaces = new ArrayList<>();
        } else {
            localFaces = new Gson().fromJson(localFaceStr, new TypeToken<List<FaceInfo>>() {
            }.getType());
        }

        // Flags are cleared first so that only local entries matched in this run count as kept;
        // the rest are deleted after the loop.
        for (int i = 0; i < localFaces.size(); i++) {
            localFaces.get(i).setIscheck(false);
        }

        // Example: 5 server entries, one invalid, one unchanged and three new give operationSize
        // 5; the invalid and unchanged ones count at once, and the sync finishes when the last of
        // the three downloads or imports reports back.
        operationSize = serverFace.size();
        // 遍历人脸信息
        for (int i = 0; i < serverFace.size(); i++) {
            String faceImageBase64 = serverFace.get(i).getFace();
            String member_no = serverFace.get(i).getMember_no();
            // member_no becomes a file name, so an entry whose member_no plus .jpg would carry a
            // path part is handled as invalid.
            if (!TextUtils.isEmpty(faceImageBase64) && !TextUtils.isEmpty(member_no)
                    && isPlainFileName(member_no + ".jpg")) {
                // 遍历本地保存的人脸数据
                int result = 3;
                // result starts at 3, meaning the member is not stored locally; a matching
                // member_no sets 1 when the face string is equal and 2 when it differs.
                for (int index = 0; index < localFaces.size(); index++) {
                    FaceInfo localFace = localFaces.get(index);
                    // The first local entry with the same member_no decides the result; later
                    // entries with that number are not looked at.
                    if (localFace.getMember_no().equals(member_no)) {
                        if (localFace.getFace().equals(faceImageBase64)) {
                            result = 1;
                            localFace.setIscheck(true);
                        } else {
                            result = 2;
                        }
                        break;
                    }
                }
                switch (result) {
                    case 1:
                        countDone();
                        break;
                    case 2:
                        // The path is built from member_no the same way updateFaceImage names the
                        // imported image, so the old image is found by name.
                        String faceImagePath = new File(FaceAIConfig.CACHE_SEARCH_FACE_DIR, member_no + ".jpg").getPath();
                        // 删除图库图片
                        FaceSearchImagesManger faceSearchImagesManger = FaceSearchImagesManger.Companion.getInstance(MyApplication.getInstance());
                        if (faceSearchImagesManger.deleteFaceImage(faceImagePath)) {
                            Log.i("ssssssssss", "deleteFaceImage success");
                        } else {
                            Log.i("ssssssssss", "deleteFaceImage failed");
                        }
                        // 删除后继续下载新图
                    case 3:
                        downLoadFaceImage(faceImageBase64, member_no);
                        break;
                }

            } else {
                // Removing the entry keeps it out of the list saved below; i steps back because
                // the next entry shifts into this index.
                serverFace.remove(i);
                i = i - 1;
                countDone();
            }

        }

        // 本地保存但未被服务端数据匹配到的人脸，从图库中删除
        for (int i = 0; i < localFaces.size(); i++) {
            FaceInfo localFace = localFaces.get(i);
            // Local entries go through the same file-name check before their image path is built.
            if (!localFace.isIscheck() && isPlainFileName(localFace.getMember_no() + ".jpg")){
                String faceImagePath = new File(FaceAIConfig.CACHE_SEARCH_FACE_DIR,localFaces.get(i).getMember_no()+".jpg").getPath();
                // 删除图库图片
                FaceSearchImagesManger faceSearchImagesManger=FaceSearchImagesManger.Companion.getInstance(MyApplication.getInstance());
                if (faceSearchImagesManger.deleteFaceImage(faceImagePath)) {
                    Log.i("ssssssssss", "deleteFaceImage success");

                } else {
                    Log.i("ssssssssss", "deleteFaceImage failed");
                }
            }
        }
        // The filtered server list becomes the reference list that the next run compares against.
        String faceListStr = new Gson().toJson(serverFace);
        new SPUtils().setFaceList(context, faceListStr);
        // Completes here when nothing had to be downloaded, including an empty server list;
        // otherwise the last download or import callback completes it.
        isFinish();
    }


    private static boolean isPlainFileName(String name) {
        // Example: "12.jpg" has the name "12.jpg" and passes; "../12.jpg" has the name "12.jpg"
        // and fails.
        return new File(name).getName().equals(name);
    }

    private void downLoadFaceImage(String faceImageBase64, String member_no) {
        // Downloaded into the CACHE folder under the member number; updateFaceImage keeps that
        // file name for the library image.
        final File file = new File(ApplicationFolderEnum.CACHE.getFolderFile(), member_no + ".jpg");
        DownManager.down(faceImageBase64, file, new DownManager.DownloadListen() {
            @Override
            public void success() {
                Log.i("sssssss", member_no + ".jpg 下载成功");
                // The import runs on the single-thread pool and not on the download callback
                // thread.
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        updateFaceImage(file);
                    }
                });
            }

            @Override
            public void progress(int progress) {

            }

            @Override
            public void failed() {
                Log.i("sssssss", member_no + ".jpg 下载失败");
                // A failed download still counts as done, so the sync can finish.
                countDone();
                isFinish();
            }
        });
    }

    //人脸图导入图库
    private void updateFaceImage(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The library image takes the downloaded file's name, which is the member number plus
        // .jpg.
        String faceImagePath = new File(FaceAIConfig.CACHE_SEARCH_FACE_DIR, file.getName()).getAbsolutePath();
        FaceAIUtils faceAIUtils = FaceAIUtils.Companion.getInstance(MyApplication.getInstance());
        //face the quality of verification
        faceAIUtils.checkFaceQuality(bitmap, new FaceAIUtils.Callback() {
            @Override
            public void onSuccess(Bitmap qualifiedBitmap) {
                //insert the face image into the search library
                FaceSearchImagesManger.Companion.getInstance(MyApplication.getInstance()).insertOrUpdateFaceImage(BitmapFactory.decodeFile(file +""), faceImagePath, new FaceSearchImagesManger.Callback() {
                    @Override
                    public void onSuccess() {
                        Log.i("ssssssss", "人脸图入库成功  " + faceImagePath);
                        // Each outcome of the import, success or either failure, counts the entry
                        // as done and checks for completion.
                        countDone();
                        isFinish();
                    }

                    @Override
                    public void onFailed(String message) {
                        Log.i("ssssssss", "人脸图入库失败  " + faceImagePath);
                        countDone();
                        isFinish();
                    }
                });
            }

            @Override
            public void onFailed(String message, int code) {
                Log.i("ssssssss", "人脸图入库失败  " + message);
                countDone();
                isFinish();
            }
        });

    }

    /**
     * Entries finish on the download, import and caller threads, so the count is kept under the
     * same lock that isFinish reads it with.
     */
    private synchronized void countDone() {
        operationSuccessSize += 1;
    }

    /**
     * The count is compared under the lock, while the listener is called after the lock is
     * released.
     */
    private void isFinish() {
        synchronized (this) {
            Log.i("sssssssss", "operationSize=" + operationSize + "  operationSuccessSize=" + operationSuccessSize);
            if (isFinished) {
                return;
            }
            if (operationSize != operationSuccessSize) {
                return;
            } else {
                isFinished = true;
                // After shutdown the pool accepts no further tasks.
                threadPool.shutdown();
            }
        }
        if (listener != null) {
            listener.result(true);
        }
    }


    /**
     * true means every entry has been handled, including those whose download or import failed;
     * false only comes from a failed server request.
     */
    public interface CheckFaceFinishListener {
        void result(boolean success);

    }

}
