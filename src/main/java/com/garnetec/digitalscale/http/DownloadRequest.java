/*
 * Retrofit service that fetches a file from a full URL and asks the server for version update
 * information.
 */
package com.garnetec.digitalscale.http;

import com.garnetec.digitalscale.http.req.FactorySettingRequestModel;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * getVersion posts a FactorySettingRequestModel with token and time headers; its leading slash
 * makes Retrofit resolve the path from the host root.
 */
public interface DownloadRequest {

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    //获取版本更新信息
    @POST("/machineapi/EquipmentV2/update.html")
    Call<ResponseModel<Map<String,Object>>> getVersion(@Header("token") String token,
                                                       @Header("time") String time,
                                                       @Body FactorySettingRequestModel requestModel);
}
