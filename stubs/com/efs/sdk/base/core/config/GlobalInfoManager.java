package com.efs.sdk.base.core.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK, a service that cannot be had here (its base module): global info is empty.
 */
public class GlobalInfoManager {
    private static final GlobalInfoManager INSTANCE = new GlobalInfoManager();
    private final GlobalInfo globalInfo = new GlobalInfo();

    public static GlobalInfoManager getInstance() {
        return INSTANCE;
    }

    public GlobalInfo getGlobalInfo() {
        return globalInfo;
    }

    public static class GlobalInfo {
        private final Map<String, Object> map = new HashMap<>();

        public Map<String, Object> getGlobalInfoMap() {
            return map;
        }
    }
}
