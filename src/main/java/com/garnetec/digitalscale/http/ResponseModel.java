/*
 * Generic wrapper of an API answer: a status code, two separate text fields and a payload of type
 * T, all read only through getters.
 */
package com.garnetec.digitalscale.http;

/**
 * Envelope of every API answer: code 200 means success, msg/message carry the server's text and
 * data the payload.
 */
public class ResponseModel<T> {
    private int code;
    private String msg;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
