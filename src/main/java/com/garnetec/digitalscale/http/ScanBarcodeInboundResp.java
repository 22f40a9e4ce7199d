/*
 * Gson model for the reply to a barcode inbound scan: product details, the created record,
 * weights, price, unit and expiry. Most fields list several alternate keys so one class can read
 * payloads that name things differently, for example wuliao_name, goods_name or name for
 * material_name. Weights, price, time and expiry stay as strings, and the setters let callers fill
 * or correct any field after parsing.
 */
package com.garnetec.digitalscale.http;

import com.google.gson.annotations.SerializedName;

public class ScanBarcodeInboundResp {
    /** 商品条码(名称) & 商品类 */

    @SerializedName(value = "material_id", alternate = {"materialId"})
    private int material_id;

    /**
     * If a payload contains more than one of these keys, Gson keeps whichever it reads last, so
     * "name" can override "material_name".
     */
    @SerializedName(
            value = "material_name",
            alternate = {"materialName", "wuliao_name", "product_name", "goods_name", "name"})
    private String material_name;

    @SerializedName(value = "barcode", alternate = {"bar_code", "barCode"})
    private String barcode;

    @SerializedName(value = "spec", alternate = {"specification", "guige", "product_spec", "norms"})
    private String spec;

    @SerializedName(
            value = "litpic",
            alternate = {"lit_pic", "litPic", "thumb", "image", "img", "photo"})
    private String litpic;

    @SerializedName(value = "brand", alternate = {"product_brand", "brand_name", "pinpai"})
    private String brand;

    // ==========================================
    // 2. 入库操作记录
    // ==========================================

    @SerializedName(value = "rukuId", alternate = {"ruku_id", "inbound_log_id", "log_id", "store_log_id", "chuku_id"})
    private int rukuId;

    /**
     * Kept exactly as the server formats it; no date parsing happens here.
     */
    @SerializedName(value = "time", alternate = {"operation_time", "create_time", "operate_time", "in_time", "add_time"})
    private String time;
    /**
     * Defaults to 1 when none of number, num or count is present; an explicit 0 overrides it, and
     * a quoted "2" is read as 2.
     */
    @SerializedName(value = "number", alternate = {"num", "count"})
    private int number = 1;

    // ==========================================
    // 3. 商品重量信息
    // ==========================================

    @SerializedName(value = "gross_weight", alternate = {"grossWeight"})
    private String gross_weight; // 毛重

    /**
     * String fields also take JSON numbers: a net_weight of 12.5 arrives as "12.5", with no
     * rounding during parsing.
     */
    @SerializedName(value = "net_weight", alternate = {"netWeight"})
    private String net_weight; // 净重

    // ==========================================
    // 4. 商品金额信息
    // ==========================================

    @SerializedName(value = "expire_date", alternate = {"expireDate", "exp_date"})
    private String expire_date;

    /**
     * Left as text and null when no price key is present, so callers must parse and null-check it.
     */
    @SerializedName(value = "price", alternate = {"unit_price", "unitPrice"})
    private String price;
    /**
     * unit_id is an int, so a missing key reads as 0 rather than null.
     */
    @SerializedName(value = "unit_id", alternate = {"unitId"})
    private int unit_id;
    // ==========================================
    //             Getter / Setter
    // ==========================================
    public int getUnit_id() { return unit_id; }
    public void setUnit_id(int unit_id) { this.unit_id = unit_id; }
    public int getNumber() { return number; }

    public void setNumber(int number) { this.number = number; }

    /**
     * One value for whichever record id the payload sent, including chuku_id.
     */
    public int getRukuId() { return rukuId; }
    public void setRukuId(int rukuId) { this.rukuId = rukuId; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public int getMaterial_id() { return material_id; }
    public void setMaterial_id(int material_id) { this.material_id = material_id; }

    public String getMaterial_name() { return material_name; }
    public void setMaterial_name(String material_name) { this.material_name = material_name; }

    public String getBarcode() { return barcode; }
    public void setBarcode(String barcode) { this.barcode = barcode; }

    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }

    public String getSpec() { return spec; }
    public void setSpec(String spec) { this.spec = spec; }

    public String getLitpic() { return litpic; }
    public void setLitpic(String litpic) { this.litpic = litpic; }

    public String getGross_weight() { return gross_weight; }
    public void setGross_weight(String gross_weight) { this.gross_weight = gross_weight; }

    public String getNet_weight() { return net_weight; }
    public void setNet_weight(String net_weight) { this.net_weight = net_weight; }

    public String getExpire_date() { return expire_date; }
    public void setExpire_date(String expire_date) { this.expire_date = expire_date; }

    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
}
