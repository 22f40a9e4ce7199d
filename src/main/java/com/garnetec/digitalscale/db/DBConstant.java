/*
 * Names the two record tables, the database name and the column names that RecordDB reads and
 * writes for inbound and outbound rows; the columns match the schema created in RecordSQlite.
 */
package com.garnetec.digitalscale.db;

public class DBConstant {
    public final static String TABLE_NAME_RECORD_INBOUND = "record_inbound";//入库记录
    public final static String TABLE_NAME_RECORD_OUTBOUND = "record_outbound";//出库记录
    public final static String FILE_NAME_RECORD = "record";

    public final static String MATERIALID = "material_id";//物料id
    public final static String MATERIALNAME = "material_name";//物料名称
    public final static String LITPIC = "litpic";//物料图片
    public final static String BARCODE = "barcode";//编码
    public final static String BRAND = "brand";//品牌
    public final static String SPEC = "spec";//规格
    public final static String TIME = "time";//时间
    public final static String GROSS_WEIGHT = "gross_weight";//毛重
    public final static String NET_WEIGHT = "net_weight"; // 净重
    public final static String NUMBER = "number";//数量
    /**
     * Key that the update methods in RecordDB match rows on; deletes match the autoincrement id
     * column instead.
     */
    public final static String RUKUID = "rukuId";//入库id
    public final static String UNIT = "unit";
    public final static String EXPIRE_DATE = "expire_date";
    public final static String PRICE = "price";

}
