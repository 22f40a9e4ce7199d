/*
 * Turns a server JSON value into a House list, whether it comes as a bare array or wrapped in
 * objects. parseData searches an object for known list keys, goes into nested objects and then
 * into a data field, and a depth budget stops deep nesting. Any failure gives null, not an
 * exception.
 */
package com.garnetec.digitalscale.http;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garnetec.digitalscale.modle.House;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 企业库列表解析工具类
 * 职责：将服务端返回的多种 JSON 结构统一转为 List<House>
 */
public final class CompanyHouseListParser {

    private CompanyHouseListParser() {
    }

    /**
     * 解析数据，自动处理多种 JSON 结构
     * 
     * @param dataElement JSON 数据元素
     * @return List<House>，解析失败时返回 null
     */
    @Nullable
    public static List<House> parseData(@Nullable JsonElement dataElement) {
        // Four levels: for {"data":{"rows":[...]}} the outer object uses one and the inner object
        // finds rows at the second.
        return parseData(dataElement, 4);
    }

    @Nullable
    private static List<House> parseData(@Nullable JsonElement dataElement, int maxDepth) {
        // Null input, JSON null or a used-up depth all return null.
        if (dataElement == null || dataElement.isJsonNull() || maxDepth <= 0) {
            return null;
        }
        try {
            Gson gson = GSON;
            if (dataElement.isJsonArray()) {
                return gson.fromJson(dataElement, LIST_TYPE);
            }
            if (dataElement.isJsonObject()) {
                JsonObject jsonObject = dataElement.getAsJsonObject();
                // Keys are tried in ARRAY_KEYS order and the first array wins; an object under a
                // key is searched one level deeper, and if that gives null the next key is tried.
                for (String key : ARRAY_KEYS) {
                    if (jsonObject.has(key)) {
                        JsonElement inner = jsonObject.get(key);
                        if (inner != null && inner.isJsonArray()) {
                            return gson.fromJson(inner, LIST_TYPE);
                        }
                        if (inner != null && inner.isJsonObject()) {
                            List<House> nested = parseData(inner, maxDepth - 1);
                            if (nested != null) {
                                return nested;
                            }
                        }
                    }
                }
                // data is tried only after every list key fails, and its result is returned even
                // when it is null.
                if (jsonObject.has("data")) {
                    return parseData(jsonObject.get("data"), maxDepth - 1);
                }
            }
        } catch (Throwable ignored) {
        }
        // Primitives, objects that match nothing, and any Gson error swallowed by the catch above
        // all end here.
        return null;
    }

    private static final Gson GSON = new Gson();

    private static final Type LIST_TYPE = new TypeToken<List<House>>() {
    }.getType();

    /**
     * 企业库列表在 JSON 中的常见 key 名称
     */
    private static final String[] ARRAY_KEYS = {"list", "houses", "rows", "items", "warehouseList", "houseList", "dataList"};
}
