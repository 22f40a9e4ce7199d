/*
 * Update-check answer in which every field is a string, version included, so a caller comparing
 * versions must parse them first.
 */
package com.garnetec.digitalscale.http.resp;

/**
 * The newest app version offered by the server and where to download it.
 */
public class UpdateResp {
    private String version;
    private String versionName;
    private String url;
    private String remark;

    public String getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getRemark() {
        return remark;
    }
}
