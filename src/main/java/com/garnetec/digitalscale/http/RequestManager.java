/*
 * Builds the app's HTTP layer on Retrofit and OkHttp and reports results through RequestCallback.
 * Two Retrofit instances share the same logging interceptor but use different base URLs, one for
 * normal API interfaces and one for heartbeat. getRequestInstance and getHeartbeatRequestInstance
 * create each service interface once and cache it by class name. doRequest and doRequest_ execute
 * a call synchronously inside a Runnable passed to MyApplication.runThread; doRequest_ also checks
 * the body's business code. buildToken and getMD5 produce the time and token headers from the
 * configured key.
 */
package com.garnetec.digitalscale.http;

import android.text.TextUtils;

import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import zuo.biao.library.util.Log;

public class RequestManager {
    /**
     * Main Retrofit for DownManager.BASE_URL; its interceptor logs each request and response as
     * one entry and rebuilds the response so the body can still be read afterwards.
     */
    private static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(DownManager.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Lines are gathered in a list and logged once at the end, so a
                            // request that throws in chain.proceed logs nothing.
                            List<String> log = new ArrayList<>();
                            log.add("");
                            log.add("================================= [ REQUEST ] =================================");
                            log.add("");
                            Request request = chain.request();
                            log.add("url: " + request.url());
                            log.add("method: " + request.method());
                            log.add("headers: ");
                            log.add("");
                            for (int i = 0; i < request.headers().size(); i++) {
                                log.add("\t\t" + request.headers().name(i) + ": " + request.headers().value(i));
                            }
                            if (request.body() != null) {
                                // The body is serialized into a Buffer only to log it as UTF-8
                                // text.
                                Buffer buffer = new Buffer();
                                request.body().writeTo(buffer);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                buffer.writeTo(baos);
                                log.add("");
                                log.add("body: ");
                                log.add("");
                                log.add("\t\t" + baos.toString("utf8"));
                                log.add("");
                            }
                            log.add("================================= [ RESPONSE ] =================================");
                            // The request is actually sent here; everything above only builds log
                            // text.
                            Response response = chain.proceed(request);
                            log.add("");
                            log.add("code: " + response.code());
                            log.add("");
                            log.add( "headers: ");
                            log.add("");
                            for (int i = 0; i<response.headers().size(); i++) {
                                String name = response.headers().name(i);
                                log.add("\t\t" + name + ": " + response.headers().value(i));
                                if ("content-type".equals(name.toLowerCase(Locale.ROOT))) {
                                }
                            }

                            log.add("body: ");
                            log.add("");
                           // bytes() reads the whole response into memory and consumes the stream,
                           // so the body has to be replaced before returning.
                           byte[] bytes = response.body().bytes();
                           String body = new String(bytes, StandardCharsets.UTF_8);
                            log.add("\t\t" + body);
                            log.add("");
                            log.add("================================= [ END REQUEST ] =================================");
                            log.add("");
                            Log.i("sssssssss", log.toString());
                            // A new body built from the decoded string, with the original content
                            // type, lets the Gson converter parse the response after the original
                            // stream was consumed.
                            ResponseBody responseBody = ResponseBody.create(body, response.body().contentType());
                            return response.newBuilder().body(responseBody).build();
                        }
                    }).build())
            .build();
    /**
     * Same interceptor as retrofit but for DownManager.BASE_URL_HEARTBEAT; logging changes have to
     * be made in both places.
     */
    private static Retrofit heartbeatRetrofit = new Retrofit.Builder()
            .baseUrl(DownManager.BASE_URL_HEARTBEAT)
            .addConverterFactory(GsonConverterFactory.create())
            .client(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            List<String> log = new ArrayList<>();
                            log.add("");
                            log.add("================================= [ REQUEST ] =================================");
                            log.add("");
                            Request request = chain.request();
                            log.add("url: " + request.url());
                            log.add("method: " + request.method());
                            log.add("headers: ");
                            log.add("");
                            for (int i = 0; i < request.headers().size(); i++) {
                                log.add("\t\t" + request.headers().name(i) + ": " + request.headers().value(i));
                            }
                            if (request.body() != null) {
                                Buffer buffer = new Buffer();
                                request.body().writeTo(buffer);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                buffer.writeTo(baos);
                                log.add("");
                                log.add("body: ");
                                log.add("");
                                log.add("\t\t" + baos.toString("utf8"));
                                log.add("");
                            }
                            log.add("================================= [ RESPONSE ] =================================");
                            Response response = chain.proceed(request);
                            log.add("");
                            log.add("code: " + response.code());
                            log.add("");
                            log.add( "headers: ");
                            log.add("");
                            for (int i = 0; i<response.headers().size(); i++) {
                                String name = response.headers().name(i);
                                log.add("\t\t" + name + ": " + response.headers().value(i));
                                if ("content-type".equals(name.toLowerCase(Locale.ROOT))) {
                                }
                            }

                            log.add("body: ");
                            log.add("");
                            byte[] bytes = response.body().bytes();
                            String body = new String(bytes, StandardCharsets.UTF_8);
                            log.add("\t\t" + body);
                            log.add("");
                            log.add("================================= [ END REQUEST ] =================================");
                            log.add("");
                            Log.i("sssssssss", log.toString());
                            ResponseBody responseBody = ResponseBody.create(body, response.body().contentType());
                            return response.newBuilder().body(responseBody).build();
                        }
                    }).build())
            .build();
    /**
     * One proxy cache per Retrofit instance, so the same interface gets a separate proxy for each
     * base URL.
     */
    private static Map<String, Object> requestMap = new HashMap<>();
    private static Map<String, Object> heartbeatRequestMap = new HashMap<>();

    public static <T> T getRequestInstance(Class<T> clz) {
        // Retrofit.create builds a new proxy on every call, so repeated lookups of one interface
        // return the cached instance instead.
        if (requestMap.containsKey(clz.getName())) {
            return (T)requestMap.get(clz.getName());
        }
        T request = retrofit.create(clz);
        requestMap.put(clz.getName(), request);
        return request;
    }
    public static <T> T getHeartbeatRequestInstance(Class<T> clz) {
        if (heartbeatRequestMap.containsKey(clz.getName())) {
            return (T)heartbeatRequestMap.get(clz.getName());
        }
        T request = heartbeatRetrofit.create(clz);
        heartbeatRequestMap.put(clz.getName(), request);
        return request;
    }
    /**
     * Older variant: every HTTP failure or exception is reported as error(500, "") with no text,
     * and the business code is never checked, so data and msg go straight to callback.
     */
    public static <T> void doRequest(Call<ResponseModel<T>> call, RequestCallback<T> callback) {
        MyApplication.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() blocks the thread it runs on until the response arrives, which is
                    // why it sits inside the Runnable.
                    retrofit2.Response<ResponseModel<T>> response = call.execute();
                    if (!response.isSuccessful()) {
                        callback.error(500, "");
                        return;
                    }

                    // A null body here makes getData throw, which the generic catch turns into
                    // error(500, "").
                    ResponseModel<T> result = response.body();

                    callback.callback(result.getData(), result.getMsg());
                } catch (IOException e) {
                    // The error is reported before the ConnectException check, so refused
                    // connections still reach the callback but skip the stack trace.
                    callback.error(500, "");
                    if (e instanceof ConnectException) {
                        return;
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    // This catch also takes exceptions thrown by callback.callback itself, so
                    // error can follow a callback call.
                    callback.error(500, "");
                }
            }
        });
    }

    /**
     * <p>
     * 新的 doRequest
     * <p/>
     *
     */
    public static <T> void doRequest_(Call<ResponseModel<T>> call, RequestCallback<T> callback) {
        // Richer variant: HTTP failures, a null body, a business code other than 200 and
        // exceptions each become an error call with a real code and text, and callback runs only
        // for business code 200.
        MyApplication.getInstance().runThread(() -> {
            try {
                retrofit2.Response<ResponseModel<T>> response = call.execute();

                if (!response.isSuccessful()) {
                    // For a non-2xx response the HTTP status itself is passed on as the error
                    // code.
                    int http = response.code();
                    String detail = "";
                    // Reading errorBody can fail; the exception message then becomes the detail
                    // instead.
                    try {
                        okhttp3.ResponseBody eb = response.errorBody();
                        if (eb != null) {
                            detail = eb.string();
                        }
                    } catch (Exception ex) {
                        if (ex.getMessage() != null) {
                            detail = ex.getMessage();
                        }
                    }
                    // A 404 with message "Not Found" and error body "{...}" gives "HTTP 404 Not
                    // Found | {...}"; empty parts are left out.
                    String errorMsg = "HTTP " + http;
                    if (!TextUtils.isEmpty(response.message())) {
                        errorMsg += " " + response.message();
                    }
                    if (!TextUtils.isEmpty(detail)) {
                        errorMsg += " | " + detail;
                    }
                    Log.e("RequestManager", "doRequest_ HTTP失败: " + errorMsg);
                    callback.error(http, errorMsg);
                    return;
                }

                ResponseModel<T> result = response.body();
                if (result == null) {
                    Log.e("RequestManager", "doRequest_: response body is null");
                    callback.error(500, "响应为空");
                    return;
                }

                // Guarded so a failure while turning the model into log text cannot stop delivery.
                try {
                    Log.i("ApiRaw", StringUtil.fromBean(result));
                } catch (Throwable ignored) {
                }

                // Success means business code 200 even after HTTP 2xx; the text prefers message
                // and falls back to msg.
                if (result.getCode() == 200) {
                    String success = result.getMessage();
                    if (TextUtils.isEmpty(success)) {
                        success = result.getMsg();
                    }
                    callback.callback(result.getData(), success);
                } else {
                    String err = result.getMessage();
                    if (TextUtils.isEmpty(err)) {
                        err = result.getMsg();
                    }
                    // When neither message nor msg is set, the text names the code, e.g.
                    // "业务code=401".
                    if (TextUtils.isEmpty(err)) {
                        err = "业务code=" + result.getCode();
                    }
                    callback.error(result.getCode(), err);
                }
            } catch (IOException e) {
                // IO failures, including ConnectException, are reported as 500 with the exception
                // message or a fallback text.
                String msg = e.getMessage();
                callback.error(500, TextUtils.isEmpty(msg) ? "网络IO异常" : msg);
                if (!(e instanceof ConnectException)) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                // Catching Throwable also covers errors thrown from callback.callback, so error
                // can follow a delivered callback.
                String cls = e.getClass().getSimpleName();
                Log.e("RequestManager", "doRequest_ Throwable: " + cls + " " + e.getMessage());
                e.printStackTrace();
                // Guarded so an exception thrown by callback.error cannot escape the Runnable.
                try {
                    String m = e.getMessage();
                    callback.error(500, m != null ? m : "请求异常");
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Returns two headers: time is the current epoch milliseconds as text, and token is the MD5
     * hex of the key followed by that text, so key "k" at time 1000 gives getMD5("k1000").
     */
    public static Map<String, String> buildToken() {
        Map<String, String> header = new HashMap<>();
        Date date = new Date();
        long time = date.getTime();
        String currentTime = time + "";
        header.put("time", currentTime);
        String key = MyApplication.getInstance().getAppConfiguration().getKey();

        // An empty or null configured key falls back to a fixed literal prefix, so a token is
        // still produced.
        if (TextUtils.isEmpty(key)) {
            String md5 = getMD5("YOUR_DEFAULT_TOKEN_KEY" + currentTime);
            header.put("token", md5);
        } else {
            String md5 = getMD5(key + currentTime);
            header.put("token", md5);
        }
        return header;
    }

    /**
     * Hashes the UTF-8 bytes of the string, so the same text gives the same digest on every
     * device.
     */
    public static String getMD5(String str) {
        return getMD5(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] bytes) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Returns an empty string instead of throwing when MD5 is unavailable.
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // 0xFF & b maps the signed byte to 0..255 and single-digit values get a leading zero,
            // so 10 gives "0a" and -1 gives "ff"; a 16-byte MD5 digest becomes 32 lowercase hex
            // characters.
            if ((Integer.toHexString(0xFF & b)).length() == 1) {
                hex.append("0").append(Integer.toHexString(0xFF & b));
            } else {
                hex.append(Integer.toHexString(0xFF & b));
            }
        }
        return hex.toString();
    }
}
