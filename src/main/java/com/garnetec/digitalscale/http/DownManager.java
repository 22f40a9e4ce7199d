/*
 * Downloads a URL into a file and reports progress, success or failure to a DownloadListen; it
 * also holds base URLs that other request code reads. down builds the request inside app.runThread
 * and enqueues it with OkHttp, then streams the body to the file in 4096-byte chunks.
 */
package com.garnetec.digitalscale.http;

import androidx.annotation.NonNull;

import com.garnetec.digitalscale.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DownManager {

     /**
      * Base URL for the Retrofit service built in down and for CrashReporter.uploadSync; it is a
      * mutable static.
      */
     public static String BASE_URL = "https://api.example";
    public static String BASE_URL_HEARTBEAT ="https://heartbeat.example";


    public static void down(String url, File file,DownloadListen listen){

        DownloadRequest apiService = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(DownloadRequest.class);

        apiService.downloadFile( url);
        MyApplication.getInstance().runThread(() -> {
            Request request = new Request.Builder().url(url).build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Call mCall = okHttpClient.newCall(request);
            // enqueue returns at once; onFailure and onResponse run later on an OkHttp thread, so
            // listener code must switch threads itself for UI work.
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    listen.failed();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        ResponseBody body = response.body();
                        // contentLength is -1 when the server sends no length, and then progress
                        // stays 0 throughout.
                        long total = body.contentLength(); // 文件总大小

                        try (InputStream inputStream = body.byteStream();
                             OutputStream outputStream = new FileOutputStream(file)) {

                            byte[] buffer = new byte[4096];
                            long downloaded = 0;
                            int bytesRead;

                            // 循环读取文件流，更新进度
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);
                                downloaded += bytesRead;
                                int progress = 0;
                                if (total > 0) {
                                    // Percent of bytes so far, capped at 100: 2048 of 8192 gives
                                    // 25. It is sent after every chunk, so repeated values are
                                    // normal.
                                    progress = (int) Math.min(100, (downloaded * 100) / total);
                                }
                                listen.progress(progress);
                            }
                            // success is called inside the try, before try-with-resources closes
                            // the streams; an error while closing then also calls failed.
                            listen.success();

                        } catch (IOException e) {
                            // A read or write error reports failure; bytes already written stay in
                            // the file.
                            listen.failed();
                        }
                    }else{
                        // A non-2xx status or missing body reports failure without opening the
                        // file, and the response is closed.
                        response.close();
                        listen.failed();
                    }

                }
            });

        });
    }
    /**
     * Copies the whole body to the file with no progress callbacks and flushes before success; the
     * streams close in finally, where a close error also calls failed.
     */
    private static void saveFile(ResponseBody body, File file,DownloadListen listen) {
        byte[] bytes = new byte[4096];
        InputStream is = null;
        OutputStream os = null;
        long contentLength = body.contentLength();
        try {
            is = body.byteStream();
            os = new FileOutputStream(file);
            int len;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            os.flush();
            listen.success();
        } catch (IOException e) {
            listen.failed();
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                listen.failed();
            }
        }
    }

    /**
     * Callbacks used by down: progress takes values from 0 to 100, and success or failed ends a
     * download.
     */
    public interface DownloadListen
    {
        void progress(int progress);
        void success();
        void failed();
    }

}
