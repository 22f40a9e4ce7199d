/*
 * Turns the JSON data element of photo-workflow responses into typed response objects using one
 * shared Gson instance. The inbound/outbound and fanku parsers first pass data through
 * unwrapSingleItem, which reduces an array, or an object wrapping an array under list, rows, items
 * or data, to its first element. The stock-list and batches parsers hand data to Gson unchanged.
 * Every parser logs the exception and returns null for null, JSON null or unparsable input, so
 * callers cannot tell a missing payload from a malformed one.
 */
package com.garnetec.digitalscale.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 照片流接口响应解析（兼容 data 为数组或对象、嵌套列表）。
 */
public final class PhotoWorkflowRespParser {

    private static final String TAG = "PhotoWorkflowRespParser";

    /**
     * Created once with defaults, so field mapping depends only on the annotations of the target
     * classes.
     */
    private static final Gson GSON = new Gson();

    private PhotoWorkflowRespParser() {
    }

    public static PhotoWorkflowInboundOutboundResp parseInboundOutbound(JsonElement data) {
        // Because of unwrapping, a list response yields only its first item here.
        JsonElement el = unwrapSingleItem(data);
        if (el == null) {
            return null;
        }
        try {
            // Catching Throwable means any Gson failure, such as text where a number is expected,
            // ends as a logged null instead of an exception.
            return GSON.fromJson(el, PhotoWorkflowInboundOutboundResp.class);
        } catch (Throwable e) {
            Log.e(TAG, "parseInboundOutbound", e);
            return null;
        }
    }

    public static PhotoWorkflowStockListResp parseStockList(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        try {
            // No unwrapping here, so an array or wrapper object reaches Gson as-is and the target
            // type must match the raw data shape.
            return GSON.fromJson(data, PhotoWorkflowStockListResp.class);
        } catch (Throwable e) {
            Log.e(TAG, "parseStockList", e);
            return null;
        }
    }

    public static PhotoWorkflowBatchesResp parseBatches(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        try {
            return GSON.fromJson(data, PhotoWorkflowBatchesResp.class);
        } catch (Throwable e) {
            Log.e(TAG, "parseBatches", e);
            return null;
        }
    }

    public static PhotoWorkflowFankuResp parseFanku(JsonElement data) {
        JsonElement el = unwrapSingleItem(data);
        if (el == null) {
            return null;
        }
        try {
            return GSON.fromJson(el, PhotoWorkflowFankuResp.class);
        } catch (Throwable e) {
            Log.e(TAG, "parseFanku", e);
            return null;
        }
    }

    /**
     * data 可能是对象，也可能是只有一条的数组
     */
    private static JsonElement unwrapSingleItem(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (data.isJsonArray()) {
            JsonArray arr = data.getAsJsonArray();
            // An empty array counts as no data, the same as null.
            if (arr.size() == 0) {
                return null;
            }
            if (arr.size() > 1) {
                Log.i(TAG, "data is array, use first of " + arr.size());
            }
            // Extra elements are dropped: for [{"id":1},{"id":2}] this logs "use first of 2" and
            // returns {"id":1}.
            return arr.get(0);
        }
        if (data.isJsonObject()) {
            JsonObject o = data.getAsJsonObject();
            // 对象内嵌 list/rows/items/data 数组时取第一条
            String[] nestedKeys = {"list", "rows", "items", "data"};
            for (String k : nestedKeys) {
                if (o.has(k)) {
                    JsonElement inner = o.get(k);
                    if (inner != null && inner.isJsonArray() && inner.getAsJsonArray().size() > 0) {
                        return inner.getAsJsonArray().get(0);
                    }
                }
            }
        }
        // An object without such an array is returned unchanged, so Gson maps the object itself.
        return data;
    }
}
