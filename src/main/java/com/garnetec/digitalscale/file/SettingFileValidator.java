/*
 * Loads the app configuration from the setting file in the ROOT folder, and as a FileValidator
 * also holds the permission flag that ApplicationFileManager.init checks.
 */
package com.garnetec.digitalscale.file;

import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.utils.AESUtils;
import com.garnetec.digitalscale.utils.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * 设置文件验证器
 */
public class SettingFileValidator extends FileValidator {
    /**
     * 读取配置文件并加载应用配置
     */
    public void validateSettingFile() throws Exception {
        MyApplication application = MyApplication.getInstance();

        File settingFile =
                new File(ApplicationFolderEnum.ROOT.getFolderFile(), MyApplication.APPLICATION_SETTING_FILE);
        // A missing file leaves the current configuration untouched, while an empty file throws.
        if (settingFile.exists()) {
            if (settingFile.length() == 0) {
                throw new Exception("setting.json");
            } else {
                String json = new String(ApplicationFileManager.read(ApplicationFolderEnum.ROOT, MyApplication.APPLICATION_SETTING_FILE), StandardCharsets.UTF_8);
                // An empty result from decrypt means the content is kept and parsed as plain JSON.
                String decryptJson = AESUtils.decrypt(json);
                // 解密失败时按明文处理
                if (!decryptJson.isEmpty()) {
                    json = decryptJson;
                }
                // The parsed configuration replaces the one held by MyApplication.
                AppConfiguration appConfiguration = StringUtil.toBean(json, AppConfiguration.class);
                application.setAppConfiguration(appConfiguration);
            }
        }
    }
}
