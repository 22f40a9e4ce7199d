/*
 * Holds the settings for one face search run as public final fields, filled once from the nested
 * Builder. A caller creates a Builder with a Context, chains setters that each store one value and
 * return the same Builder, then calls create(), which passes the Builder to the constructor to
 * copy each value across. Unset fields keep the Builder's defaults: threshold 0.85, N_SEARCH_1, no
 * mask choice (null), and false for image flipping and both liveness flags. Values are not checked
 * here, so nulls and any threshold pass straight through.
 */
package com.ai.face.faceSearch.search;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

//人脸搜索 构造器。

@SuppressWarnings("unused")
public class SearchProcessBuilder {
    // 设置回调，获取识别验证结果分数
    public final SearchProcessCallBack processCallBack;

    public final float threshold;
    public final String faceLibFolder;
    public final LifecycleOwner owner;
    public final Context context;
    public final String licenceKey;
    public final SearchType searchType;
    /**
     * Boxed so that null can mean no choice was made, as distinct from an explicit true or false;
     * it has no getter, so readers use the field directly.
     */
    public final Boolean detectionMask;
    public final boolean isImageFlipped;

    public final boolean needNirLiveness;
    public final boolean needRGBLiveness;

    /**
     * Copies each Builder value once, so later setter calls on the same Builder do not change an
     * object already created, though references such as the callback and Context point to the same
     * objects.
     */
    public SearchProcessBuilder(Builder builder) {
        this.context = builder.context;
        this.processCallBack = builder.processCallBack;
        this.threshold = builder.threshold;
        this.faceLibFolder = builder.faceLibFolder;
        this.licenceKey = builder.licenceKey;
        this.owner = builder.owner;
        this.detectionMask = builder.detectionMask;
        this.searchType = builder.searchType;
        this.isImageFlipped = builder.isImageFlipped;
        this.needNirLiveness = builder.needNirLiveness;
        this.needRGBLiveness = builder.needRGBLiveness;
    }

    public float getThreshold() {
        return threshold;
    }

    public String getFaceLibFolder() {
        return faceLibFolder;
    }

    public LifecycleOwner getOwner() {
        return owner;
    }

    public Context getContext() {
        return context;
    }

    public String getLicenceKey() {
        return licenceKey;
    }

    public boolean isImageFlipped() {
        return isImageFlipped;
    }

    public SearchProcessCallBack getProcessCallBack() {
        return processCallBack;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public enum SearchType {
        N_SEARCH_1,     //N：1 识别
        N_SEARCH_M       // N：M识别。在一张大图中识别出包含人脸库中的若干人物
    }


    @SuppressWarnings("unused")
    public static class Builder {
        private final Context context;
        private float threshold = 0.85f;
        private String faceLibFolder;
        private String licenceKey;
        private LifecycleOwner owner;
        /**
         * Stays null unless setDetectionMask is called; that setter takes a primitive, so once set
         * the value can only be true or false.
         */
        private Boolean detectionMask = null;  //默认一般不将口罩
        private SearchProcessCallBack processCallBack;

        private SearchType searchType = SearchType.N_SEARCH_1;  // 1：N搜索 还是 M：N 大图合影搜索

        private boolean isImageFlipped;

        private boolean needNirLiveness;    //默认不用红外活体检测
        private boolean needRGBLiveness;    //默认不用RGB单目活体检测

        /**
         * The Context is the only value required up front; every other field may stay at its
         * default.
         */
        public Builder(Context context) {
            this.context = context;
        }


        public Builder setDetectionMask(boolean detectionMask) {
            this.detectionMask = detectionMask;
            return this;
        }

        /**
         * 设置人脸抓拍回调
         */
        public Builder setProcessCallBack(SearchProcessCallBack callback) {
            this.processCallBack = callback;
            return this;
        }

        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setFaceLibFolder(String folder) {
            this.faceLibFolder = folder;
            return this;
        }

        public Builder setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public Builder setLicenceKey(String key) {
            this.licenceKey = key;
            return this;
        }

        /**
         * 默认是N搜索类型，还可以是M搜索
         */
        public Builder setSearchType(SearchType searchType) {
            this.searchType = searchType;
            return this;
        }

        /**
         * 默认是false ，要不要翻转图片，输入的分辨率不同需要自己切换测试
         */

        public Builder setImageFlipped(Boolean flip) {
            // The parameter is a boxed Boolean stored into a primitive field, so passing null
            // throws NullPointerException on unboxing.
            this.isImageFlipped = flip;
            return this;
        }

        /**
         * 是否需要NIR活体
         */
        public Builder setNeedNirLiveness(boolean open) {
            this.needNirLiveness = open;
            return this;
        }

        /**
         * 是否需要RGB活体
         */
        public Builder setNeedRGBLiveness(boolean open) {
            this.needRGBLiveness = open;
            return this;
        }


        /**
         * Nothing is validated, so a missing folder, licence key or callback reaches the created
         * object unchanged.
         */
        public SearchProcessBuilder create() {
            return new SearchProcessBuilder(this);
        }
    }

}
