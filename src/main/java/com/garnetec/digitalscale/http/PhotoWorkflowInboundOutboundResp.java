/*
 * Maps the data object of an inbound or outbound photo-workflow reply, accepting many alternate
 * JSON key spellings for each value, and converts it into a ScanBarcodeInboundResp record row.
 * Numeric ids are held as Number so they stay null when absent; the int getters and toRecordRow
 * apply the same defaults, 0 for ids and unit and 1 for number. Audit fields and a message ride
 * along for the caller but are not copied into the record row.
 */
package com.garnetec.digitalscale.http;

import com.google.gson.annotations.SerializedName;

/**
 * 入库/出库 photoWorkflowInbound、photoWorkflowOutbound 返回的 data 字段。
 */
public class PhotoWorkflowInboundOutboundResp {

    /**
     * Number accepts integer or decimal JSON; intValue() later truncates, so 12.9 becomes 12, and
     * values beyond int range lose their high bits.
     */
    @SerializedName(value = "rukuId", alternate = {"ruku_id", "inbound_log_id", "log_id", "store_log_id", "chuku_id"})
    private Number rukuId;

    /**
     * Gson stores whichever of these keys it reads in one field, so a reply using operation_time
     * or add_time still fills time.
     */
    @SerializedName(value = "time", alternate = {"operation_time", "create_time", "operate_time", "in_time", "add_time"})
    private String time;

    @SerializedName(value = "material_id", alternate = {"materialId"})
    private Number material_id;

    /**
     * The bare key name is among the alternates, so a top-level name in the data object also lands
     * here.
     */
    @SerializedName(value = "material_name", alternate = {"materialName", "wuliao_name", "product_name", "goods_name", "name"})
    private String material_name;

    @SerializedName(value = "barcode", alternate = {"bar_code", "barCode"})
    private String barcode;

    @SerializedName(value = "brand", alternate = {"product_brand", "brand_name", "pinpai"})
    private String brand;

    @SerializedName(value = "spec", alternate = {"specification", "guige", "product_spec", "norms"})
    private String spec;

    @SerializedName(value = "litpic", alternate = {"lit_pic", "litPic", "thumb", "image", "img", "photo"})
    private String litpic;

    @SerializedName(value = "personPic", alternate = {"person_pic"})
    private String personPic;

    @SerializedName(value = "wuliaoPic", alternate = {"wuliao_pic"})
    private String wuliaoPic;

    @SerializedName(value = "gross_weight", alternate = {"grossWeight"})
    private String gross_weight;

    @SerializedName(value = "net_weight", alternate = {"netWeight"})
    private String net_weight;

    @SerializedName(value = "expire_date", alternate = {"expireDate", "exp_date"})
    private String expire_date;

    @SerializedName(value = "unit_id", alternate = {"unitId"})
    private Number unit_id;

    /**
     * Left null when absent; getNumber and toRecordRow then report 1, not 0.
     */
    @SerializedName(value = "number", alternate = {"num", "count"})
    private Number number;

    /** 待审核标记 */
    @SerializedName("pendingAudit")
    private Boolean pendingAudit;

    /** 待审核 id */
    @SerializedName(value = "pendingAuditId", alternate = {"pending_audit_id"})
    private Long pendingAuditId;

    /**
     * Accepts message as an alternate, so a message key inside the data object lands here.
     */
    @SerializedName(value = "dataMessage", alternate = {"data_message", "message"})
    private String dataMessage;

    /**
     * 转为 {@link ScanBarcodeInboundResp} 记录行；缺省 rukuId、unit_id 为 0，number 为 1。
     */
    public ScanBarcodeInboundResp toRecordRow() {
        // Only the fields set below are carried over; personPic, wuliaoPic, pendingAudit,
        // pendingAuditId and dataMessage are left out of the row.
        ScanBarcodeInboundResp resp = new ScanBarcodeInboundResp();
        resp.setMaterial_id(material_id == null ? 0 : material_id.intValue());
        resp.setMaterial_name(material_name);
        resp.setBarcode(barcode);
        resp.setBrand(brand);
        resp.setSpec(spec);
        resp.setLitpic(litpic);
        resp.setGross_weight(gross_weight);
        resp.setNet_weight(net_weight);
        resp.setExpire_date(expire_date);
        resp.setRukuId(rukuId == null ? 0 : rukuId.intValue());
        // A missing number defaults to 1, unlike the ids and unit, which default to 0; getNumber
        // keeps the same rule, so change both together.
        resp.setNumber(number == null ? 1 : number.intValue());
        resp.setUnit_id(unit_id == null ? 0 : unit_id.intValue());
        resp.setTime(time);
        return resp;
    }

    /**
     * Null when the reply has no pendingAudit key; unboxing it straight into a boolean would throw
     * NullPointerException.
     */
    public Boolean getPendingAudit() {
        return pendingAudit;
    }

    public void setPendingAudit(Boolean pendingAudit) {
        this.pendingAudit = pendingAudit;
    }

    public Long getPendingAuditId() {
        return pendingAuditId;
    }

    public void setPendingAuditId(Long pendingAuditId) {
        this.pendingAuditId = pendingAuditId;
    }

    /**
     * Gives the id as decimal text for an upload field, for example 42 becomes "42", or null when
     * no pending audit id came back.
     */
    public String getPendingAuditIdForUpload() {
        if (pendingAuditId == null) {
            return null;
        }
        return String.valueOf(pendingAuditId);
    }

    public String getDataMessage() {
        return dataMessage;
    }

    public void setDataMessage(String dataMessage) {
        this.dataMessage = dataMessage;
    }

    /** 缺省为 0 */
    public int getUnit_id() {
        return unit_id == null ? 0 : unit_id.intValue();
    }

    public void setUnit_id(int unit_id) {
        // The int autoboxes to an Integer, which the Number field holds just like a parsed value.
        this.unit_id = unit_id;
    }

    public int getNumber() {
        return number == null ? 1 : number.intValue();
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getRukuId() {
        // Same default as toRecordRow: a missing id reads as 0.
        return rukuId == null ? 0 : rukuId.intValue();
    }

    public void setRukuId(int rukuId) {
        this.rukuId = rukuId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMaterial_id() {
        // A material_id of 0 is what both this getter and toRecordRow report when the key was
        // missing.
        return material_id == null ? 0 : material_id.intValue();
    }

    public void setMaterial_id(int material_id) {
        this.material_id = material_id;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getGross_weight() {
        return gross_weight;
    }

    public void setGross_weight(String gross_weight) {
        this.gross_weight = gross_weight;
    }

    public String getNet_weight() {
        return net_weight;
    }

    public void setNet_weight(String net_weight) {
        this.net_weight = net_weight;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getPersonPic() {
        return personPic;
    }

    public void setPersonPic(String personPic) {
        this.personPic = personPic;
    }

    public String getWuliaoPic() {
        return wuliaoPic;
    }

    public void setWuliaoPic(String wuliaoPic) {
        this.wuliaoPic = wuliaoPic;
    }
}
