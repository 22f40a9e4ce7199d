package com.garnetec.digitalscale.file;

import android.app.Activity;

/**
 * 系统验证对象
 */
public interface Validator {
    /**
     * 权限验证
     *
     * @param activity 当前调用验证的活动
     */
    void validatePermission(Activity activity);
}
