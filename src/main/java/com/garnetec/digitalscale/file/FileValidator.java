/*
 * Base for permission validators, with one shared instance per subclass kept in a static map.
 * validatePermission checks a fixed list of Android permissions and sets the flag only when all
 * are granted. Otherwise it requests the missing ones, and the answer has to be passed back
 * through updateRWPermission.
 */
package com.garnetec.digitalscale.file;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FileValidator implements Validator {
    /**
     * The activity's permission-result handler uses this code to recognise the answer to the
     * request below.
     */
    private static int RW_PERMISSIONS_REQUEST_CODE = 2333;

    /**
     * 相当于一个全局的FileValidate的 工厂类。
     */
    private static Map<Class<?>, FileValidator> validatorMap =
            new HashMap<>();
    /**
     * 读写权限
     */
    private boolean RWPermission = false;

    protected FileValidator() {
    }

    public static int getRW_PERMISSIONS_REQUEST_CODE() {
        return RW_PERMISSIONS_REQUEST_CODE;
    }

    public static <T extends FileValidator> void
    registerFileValidate(T newValidator) {
        // Keyed by the instance's own class, so it replaces any instance stored for that class and
        // later lookups return it.
        validatorMap.put(newValidator.getClass(), newValidator);
    }

    /**
     * On a miss the class is created through its no-arg constructor and cached; if that
     * constructor cannot be used, null is returned.
     */
    public static <T extends FileValidator> T getFileValidator(Class<T> modelValidatorClass) {
        if (validatorMap.containsKey(modelValidatorClass)) {
            return (T) validatorMap.get(modelValidatorClass);
        }

        try {
            T newValidate = modelValidatorClass.newInstance();
            validatorMap.put(modelValidatorClass, newValidate);
            return newValidate;
        } catch (IllegalAccessException | InstantiationException e) {
            return null;
        }
    }

    public boolean hasPermission() {
        return this.RWPermission;
    }

    /**
     * 权限验证
     */
    @Override
    public void validatePermission(Activity activity) {
        // 用于检测和申报 读写权限
        List<String> missingPermissions = new ArrayList<>();
        String[] allPermission = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,

                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
        };

        for (String permission : allPermission) {
            int permissionStatus =
                    ContextCompat.checkSelfPermission(activity, permission);
            // Collect permissions that are not granted yet
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        // 如果存在没有获取的权限
        if (!missingPermissions.isEmpty()) {
            String[] toApplyList = new String[missingPermissions.size()];
            missingPermissions.toArray(toApplyList);
            // 申请权限
            ActivityCompat.requestPermissions(activity, toApplyList, RW_PERMISSIONS_REQUEST_CODE);
        } else {
            // Set only when every listed permission is already granted.
            this.RWPermission = true;
        }
    }

    public void updateRWPermission(boolean permission) {
        this.RWPermission = permission;
    }
}
