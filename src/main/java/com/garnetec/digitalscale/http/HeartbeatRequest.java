/*
 * Declares the scale's Retrofit HTTP API: heartbeats, account and face login, warehouse lists and
 * logs, inbound, outbound and return saves, barcode scans, record edits, settings, image upload
 * and error reports. Every method is a POST with the same two headers, token and time, plus one
 * body object or map, and returns a Call wrapping the typed data in ResponseModel. The interface
 * keeps no state; the Retrofit instance that creates it supplies the base URL and converter, and
 * each caller passes the token and time. Several calls share one request type, so one filled body
 * can serve a count query and its save.
 */
package com.garnetec.digitalscale.http;

import com.google.gson.JsonElement;
import com.garnetec.digitalscale.face.FaceInfo;
import com.garnetec.digitalscale.http.req.ClientErrorReportReq;
import com.garnetec.digitalscale.http.req.CompanyHouseListReq;
import com.garnetec.digitalscale.http.req.FactorySettingRequestModel;
import com.garnetec.digitalscale.http.req.GetListReq;
import com.garnetec.digitalscale.http.req.InventoryReq;
import com.garnetec.digitalscale.http.req.LoginAccountReq;
import com.garnetec.digitalscale.http.req.LoginFaceReq;
import com.garnetec.digitalscale.http.req.PhotoWorkflowFankuReq;
import com.garnetec.digitalscale.http.req.PhotoWorkflowStockListReq;
import com.garnetec.digitalscale.http.req.ReturnInboundSaveReq;
import com.garnetec.digitalscale.http.req.ScanBarcodeFankuReq;
import com.garnetec.digitalscale.http.req.StoreListReq;
import com.garnetec.digitalscale.http.req.StoreLogReq;
import com.garnetec.digitalscale.http.req.StoreSaveReq;
import com.garnetec.digitalscale.http.req.UploadImageReq;
import com.garnetec.digitalscale.http.req.WuliaoSaveReq;
import com.garnetec.digitalscale.http.resp.Cookmenu;
import com.garnetec.digitalscale.http.resp.CookmenuCountResp;
import com.garnetec.digitalscale.http.resp.ImageSaveResp;
import com.garnetec.digitalscale.http.resp.MaterialItem;
import com.garnetec.digitalscale.http.resp.RecordEditLogResp;
import com.garnetec.digitalscale.http.resp.ScanBarcodeFankuResp;
import com.garnetec.digitalscale.http.resp.StoreLogResp;
import com.garnetec.digitalscale.http.resp.UpdateResp;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Each method only builds a Call; nothing is sent until execute() or enqueue() runs, and a Call
 * runs only once, so a retry needs clone().
 */
public interface HeartbeatRequest {
    /**
     * The leading slash makes Retrofit resolve every path here against the base URL's host,
     * discarding any path the base URL has.
     */
    @POST("/api/v1/device/heartbeat/report")
    Call<ResponseModel<Object>> setHeartbeat(
            @Header("token") String token,
            @Header("time") String time,
            @Body Map<String, String> body
    );
    /**
     * With a Gson converter, numbers inside a Map<String, Object> result arrive as Double, so an
     * id of 5 reads back as 5.0.
     */
    @POST("/machineapi/EquipmentV3/getPoints.html")
    Call<ResponseModel<Map<String, Object>>> getPoints(
            @Header("token") String token,
            @Header("time") String time,
            @Body Map<String, String> body
    );
    /**
     * A second heartbeat endpoint under /machineapi; it takes the same headers and map body as
     * setHeartbeat, so one map can feed either.
     */
    @POST("/machineapi/EquipmentV2/heartReport.html")
    Call<ResponseModel<Object>> setHeartbeatReport(
            @Header("token") String token,
            @Header("time") String time,
            @Body Map<String, String> body
    );
    /**
     * 获取面部识别列表
     *
     * @return 返回人脸数据包装类
     */
    @POST("/scale/Scale/faceList.html")
    Call<ResponseModel<List<FaceInfo>>> getFace(
            @Header("token") String token,
            @Header("time") String time,
            @Body Map<String, String> params
    );

    /**
     * Account login; the result is an untyped map, so callers must pick out and cast the fields
     * they need.
     */
    @POST("/scale/Scale/login.html")
    Call<ResponseModel<Map<String, Object>>> loginAccount(
            @Header("token") String token,
            @Header("time") String time,
            @Body LoginAccountReq body
    );

    /**
     * Face login takes the same headers as account login and returns the same result type, so one
     * handler can serve both.
     */
    @POST("/scale/Scale/loginFace.html")
    Call<ResponseModel<Map<String, Object>>> loginFace(
            @Header("token") String token,
            @Header("time") String time,
            @Body LoginFaceReq body
    );

    /**
     * Uses the same GetListReq body as getList, so one built request can be reused for both calls.
     */
    @POST("/scale/Scale/update.html")
    Call<ResponseModel<UpdateResp>> update(
            @Header("token") String token,
            @Header("time") String time,
            @Body GetListReq body
    );

    /**
     * Result data is typed Object, so its structure is decided at runtime by the JSON, not by this
     * signature.
     */
    @POST("/scale/Warehouse/getList.html")
    Call<ResponseModel<Object>> getList(
            @Header("token") String token,
            @Header("time") String time,
            @Body GetListReq body
    );

    /**
     * cookmenu, cookmenuCount, storeList and outboundList all take StoreListReq, so a list query
     * and its count share one filter object.
     */
    @POST("/scale/Warehouse/cookmenu.html")
    Call<ResponseModel<List<Cookmenu>>> cookmenu(
            @Header("token") String token,
            @Header("time") String time,
            @Body StoreListReq body
    );

    @POST("/scale/Warehouse/cookmenuCount.html")
    Call<ResponseModel<CookmenuCountResp>> cookmenuCount(
            @Header("token") String token,
            @Header("time") String time,
            @Body StoreListReq body
    );

    /**
     * cookmenuSave, cookmenuWuliaoCount and wuliaoSave share WuliaoSaveReq; the count call accepts
     * the exact body a save takes.
     */
    @POST("/scale/Warehouse/cookmenuSave.html")
    Call<ResponseModel<ImageSaveResp>> cookmenuSave(
            @Header("token") String token,
            @Header("time") String time,
            @Body WuliaoSaveReq body
    );

    @POST("/scale/Warehouse/cookmenuWuliaoCount.html")
    Call<ResponseModel<CookmenuCountResp>> cookmenuWuliaoCount(
            @Header("token") String token,
            @Header("time") String time,
            @Body WuliaoSaveReq body
    );

    @POST("/scale/Warehouse/wuliaoSave.html")
    Call<ResponseModel<ImageSaveResp>> wuliaoSave(
            @Header("token") String token,
            @Header("time") String time,
            @Body WuliaoSaveReq body
    );

    /**
     * storeList and outboundList have the same signature and differ only in path, so a swapped
     * method name goes unnoticed by the compiler.
     */
    @POST("/scale/Warehouse/storeList.html")
    Call<ResponseModel<List<MaterialItem>>> storeList(
            @Header("token") String token,
            @Header("time") String time,
            @Body StoreListReq body
    );

    /**
     * storeLog and outboundLog share StoreLogReq and StoreLogResp; only the path decides which log
     * is read.
     */
    @POST("/scale/Scale/storeLog.html")
    Call<ResponseModel<StoreLogResp>> storeLog(
            @Header("token") String token,
            @Header("time") String time,
            @Body StoreLogReq body
    );

    /**
     * Shares StoreSaveReq with storeWuliaoCount, outboundSave and outboundWuliaoCount; the path
     * alone selects inbound or outbound, and save or count.
     */
    @POST("/scale/Warehouse/storeSave.html")
    Call<ResponseModel<ImageSaveResp>> storeSave(
            @Header("token") String token,
            @Header("time") String time,
            @Body StoreSaveReq body
    );

    @POST("/scale/Warehouse/storeWuliaoCount.html")
    Call<ResponseModel<CookmenuCountResp>> storeWuliaoCount(
            @Header("token") String token,
            @Header("time") String time,
            @Body StoreSaveReq body
    );

    @POST("/scale/Warehouse/outboundList.html")
    Call<ResponseModel<List<MaterialItem>>> outboundList(
            @Header("token") String token,
            @Header("time") String time,
            @Body StoreListReq body
    );

    @POST("/scale/Scale/outboundLog.html")
    Call<ResponseModel<StoreLogResp>> outboundLog(
            @Header("token") String token,
            @Header("time") String time,
            @Body StoreLogReq body
    );

    @POST("/scale/Warehouse/outboundSave.html")
    Call<ResponseModel<ImageSaveResp>> outboundSave(
            @Header("token") String token,
            @Header("time") String time,
            @Body StoreSaveReq body
    );

    @POST("/scale/Warehouse/outboundWuliaoCount.html")
    Call<ResponseModel<CookmenuCountResp>> outboundWuliaoCount(
            @Header("token") String token,
            @Header("time") String time,
            @Body StoreSaveReq body
    );

    /**
     * The method name says return inbound while the path is fankuSave; callers find it by the
     * method name, the server by the path.
     */
    @POST("/scale/Warehouse/fankuSave.html")
    Call<ResponseModel<ImageSaveResp>> returnInboundSave(
            @Header("token") String token,
            @Header("time") String time,
            @Body ReturnInboundSaveReq body
    );

    /**
     * No .html suffix here, unlike most /scale paths; Retrofit sends each path exactly as written.
     */
    @POST("/scale/Scale/scanBarcodeInbound")
    Call<ResponseModel<ScanBarcodeInboundResp>> scanBarcodeInbound(
            @Header("token") String token,
            @Header("time") String time,
            @Body ScanBarcodeInboundReq body
    );

    /**
     * Outbound scanning reuses the inbound request and response types, so both directions parse
     * the same fields.
     */
    @POST("/scale/Scale/scanBarcodeOutbound")
    Call<ResponseModel<ScanBarcodeInboundResp>> scanBarcodeOutbound(
            @Header("token") String token,
            @Header("time") String time,
            @Body ScanBarcodeInboundReq body
    );

    /**
     * Cancel calls take a plain string map, so key names are not checked at compile time and a
     * misspelt key reaches the server unnoticed.
     */
    @POST("/scale/Scale/cancelInbound.html")
    Call<ResponseModel<Object>> cancelInbound(
            @Header("token") String token,
            @Header("time") String time,
            @Body Map<String, String> body
    );

    @POST("/scale/Scale/cancelOutbound.html")
    Call<ResponseModel<Object>> cancelOutbound(
            @Header("token") String token,
            @Header("time") String time,
            @Body Map<String, String> body
    );

    /**
     * Edit history takes a string map body, so every value, numeric ids included, must be turned
     * into a String before sending.
     */
    @POST("/scale/Scale/recordEditLog.html")
    Call<ResponseModel<RecordEditLogResp>> recordEditLog(
            @Header("token") String token,
            @Header("time") String time,
            @Body Map<String, String> body
    );

    /**
     * Each of the six update calls below has its own request type and path but shares the untyped
     * Object result, so the data carries no typed fields to read.
     */
    @POST("/scale/Scale/updateInboundNumber")
    Call<ResponseModel<Object>> updateInboundNumber(
            @Header("token") String token,
            @Header("time") String time,
            @Body UpdateInboundNumberReq body
    );

    @POST("/scale/Scale/updateInboundWeight")
    Call<ResponseModel<Object>> updateInboundWeight(
            @Header("token") String token,
            @Header("time") String time,
            @Body UpdateInboundWeightReq body
    );

    @POST("/scale/Scale/updateMaterialUnit")
    Call<ResponseModel<Object>> updateMaterialUnit(
            @Header("token") String token,
            @Header("time") String time,
            @Body UpdateMaterialUnitReq body
    );

    @POST("/scale/Scale/updateMaterialExpireDate")
    Call<ResponseModel<Object>> updateMaterialExpireDate(
            @Header("token") String token,
            @Header("time") String time,
            @Body UpdateInboundExpireDateReq body
    );

    /**
     * Outbound number and weight edits mirror the inbound pair, each with a separate request type.
     */
    @POST("/scale/Scale/updateOutboundNumber")
    Call<ResponseModel<Object>> updateOutboundNumber(
            @Header("token") String token,
            @Header("time") String time,
            @Body UpdateOutboundNumberReq body
    );

    @POST("/scale/Scale/updateOutboundWeight")
    Call<ResponseModel<Object>> updateOutboundWeight(
            @Header("token") String token,
            @Header("time") String time,
            @Body UpdateOutboundWeightReq body
    );

    /** 盘点提交 */
    @POST("/scale/Warehouse/inventory.html")
    Call<ResponseModel<String>> inventory(
            @Header("token") String token,
            @Header("time") String time,
            @Body InventoryReq body
    );

    /** 获取秤设置 */
    @POST("/scale/Scale/settings.html")
    Call<ResponseModel<Map<String, Object>>> getFactorySetting(
            @Header("token") String token,
            @Header("time") String time,
            @Body FactorySettingRequestModel body
    );

    /** 更新秤设置 */
    @POST("/scale/Scale/updateSettings.html")
    Call<ResponseModel<Map<String, Object>>> getFactorySettingUpdate(
            @Header("token") String token,
            @Header("time") String time,
            @Body FactorySettingRequestModel body
    );

    /** 上传图片 */
    @POST("/scale/Warehouse/uploadImage.html")
    Call<ResponseModel<Object>> uploadImage(
            @Header("token") String token,
            @Header("time") String time,
            @Body UploadImageReq body
    );

    /** 上报终端错误 */
    @POST("/scale/Scale/clientErrorReport.html")
    Call<ResponseModel<Object>> clientErrorReport(
            @Header("token") String token,
            @Header("time") String time,
            @Body ClientErrorReportReq body
    );

    /** 扫码入库提交 */
    @POST("/scale/Scale/photoWorkflowInbound")
    Call<ResponseModel<com.google.gson.JsonElement>> photoWorkflowInbound(
            @Header("token") String token,
            @Header("time") String time,
            @Body com.garnetec.digitalscale.http.req.PhotoWorkflowInboundReq body
    );

    /** 扫码出库提交 */
    @POST("/scale/Scale/photoWorkflowOutbound")
    Call<ResponseModel<com.google.gson.JsonElement>> photoWorkflowOutbound(
            @Header("token") String token,
            @Header("time") String time,
            @Body com.garnetec.digitalscale.http.req.PhotoWorkflowOutboundReq body
    );

    /** 查询物料的批次列表 */
    @POST("/scale/Scale/getPhotoWorkflowBatches")
    Call<ResponseModel<com.google.gson.JsonElement>> getPhotoWorkflowBatches(
            @Header("token") String token,
            @Header("time") String time,
            @Body com.garnetec.digitalscale.http.req.PhotoWorkflowBatchesReq body
    );

    // ---------- 扫码绑定 / 出入库 / 反库 / 库存列表 ----------

    @POST("/scale/Scale/searchMaterialForBind")
    Call<ResponseModel<SearchMaterialForBindResp>> searchMaterialForBind(
            @Header("token") String token,
            @Header("time") String time,
            @Body SearchMaterialForBindReq body
    );

    /**
     * Returns a typed BindBarcodeMaterialResp, unlike the photoWorkflow calls, which leave their
     * data as raw JSON.
     */
    @POST("/scale/Scale/bindBarcodeMaterial")
    Call<ResponseModel<BindBarcodeMaterialResp>> bindBarcodeMaterial(
            @Header("token") String token,
            @Header("time") String time,
            @Body BindBarcodeMaterialReq body
    );

    /**
     * Typed request and response, while the photoWorkflowFanku submission that follows returns raw
     * JSON.
     */
    @POST("/scale/Scale/scanBarcodeFanku")
    Call<ResponseModel<ScanBarcodeFankuResp>> scanBarcodeFanku(
            @Header("token") String token,
            @Header("time") String time,
            @Body ScanBarcodeFankuReq body
    );

    /**
     * Like the inbound and outbound photoWorkflow calls, the data is a raw JsonElement; the caller
     * parses it and may meet an object, array or primitive.
     */
    @POST("/scale/Scale/photoWorkflowFanku")
    Call<ResponseModel<com.google.gson.JsonElement>> photoWorkflowFanku(
            @Header("token") String token,
            @Header("time") String time,
            @Body PhotoWorkflowFankuReq body
    );

    /**
     * Stock list data is also raw JSON, so a change in the server's field names shows up only when
     * the caller parses it, not here.
     */
    @POST("/scale/Scale/photoWorkflowStockList")
    Call<ResponseModel<com.google.gson.JsonElement>> photoWorkflowStockList(
            @Header("token") String token,
            @Header("time") String time,
            @Body PhotoWorkflowStockListReq body
    );

    /**
     * Retrofit sends the path exactly as written, so its lowercase warehouse segment is what the
     * server receives; it has no .html suffix either.
     */
    @POST("/scale/warehouse/companyHouseList")
    Call<ResponseModel<JsonElement>> companyHouseList(
            @Header("token") String token,
            @Header("time") String time,
            @Body CompanyHouseListReq req
    );
    /**
     * 获取条码批次列表
     */
    @POST("/scale/Scale/getBarcodeBatches")
    Call<ResponseModel<GetBarcodeBatchesResp>> getBarcodeBatches(
            @Header("token") String token,
            @Header("time") String time,
            @Body GetBarcodeBatchesReq body
    );

    /**
     * Product lookup by barcode returns a typed GetBarcodeProductInfoResp, parsed by the converter
     * without manual JSON handling.
     */
    @POST("/scale/Scale/getBarcodeProductInfo")
    Call<ResponseModel<GetBarcodeProductInfoResp>> getBarcodeProductInfo(
            @Header("token") String token,
            @Header("time") String time,
            @Body GetBarcodeProductInfoReq body
    );
}
