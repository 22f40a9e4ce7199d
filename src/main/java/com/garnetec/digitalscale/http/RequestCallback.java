/*
 * Two-outcome request callback: callback gets data and server message, error gets a code and text.
 */
package com.garnetec.digitalscale.http;

public interface RequestCallback<T> {
    /**
     * @param msg 服务端 message
     */
    void callback(T t, String msg);
    /**
     * 请求失败回调。
     *
     * @param code     HTTP 状态码或后端返回码
     * @param errorMsg 文案（已解析 errorBody、连接异常等）
     */
    void error(int code, String errorMsg);
}
