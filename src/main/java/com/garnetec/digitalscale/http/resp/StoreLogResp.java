/*
 * Models a response carrying a list of log rows plus a Double total, using Gson annotations to map
 * several JSON key spellings onto single fields. Rows store raw values mostly as strings and add
 * derived accessors that fall back when a field is missing: unit text, weight-versus-count
 * classification, a material id chosen from two fields, and an int form of chuku_id.
 * isWeightRecord is the base test, and displayUnitName and isCountRecord both rely on it.
 * MemberInfo holds a row's member id and realname.
 */
package com.garnetec.digitalscale.http.resp;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreLogResp
{

    private ArrayList<StoreLogDes> list;
    private Double total;

    public ArrayList<StoreLogDes> getList() {
        return list;
    }

    public void setList(ArrayList<StoreLogDes> list) {
        this.list = list;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }


    public class StoreLogDes
    {
        /**
         * Gson fills logId from whichever of the keys id, ruku_id or chuku_id_log is present, so
         * one class can read rows that name their key differently.
         */
        @SerializedName(value = "id", alternate = { "ruku_id", "chuku_id_log" })
        private int logId;

        private String litpic;
        private String name;
        private String weight;
        private String time;
        private String expire_date;
        private String person_pic;
        private String wuliao_pic;
        private String combined_pic;
        private MemberInfo member_info;
        private String number;
        private String unit_name;

        @SerializedName("is_weight")
        private Integer isWeight;

        @SerializedName("is_barcode")
        private Integer isBarcode;

        private String spec;
        private String unit_price;
        private String amount;
        /**
         * transient makes Gson skip this field, so it stays 0 after parsing until setRecordType is
         * called.
         */
        private transient int recordType;

        @SerializedName("material_id")
        private int materialId;
        private int wuliao_id;

        /**
         * Accepted under chuku_id or chukuId and typed Double, so it is null when neither key
         * appears; getChukuIdAsInt turns it into an int.
         */
        @SerializedName(value = "chuku_id", alternate = { "chukuId" })
        private Double chuku_id;

        private int company_id;
        private int house_id;

        private String in_date;

        public int getLogId()
        {
            return logId;
        }

        public void setLogId(int logId)
        {
            this.logId = logId;
        }

        /**
         * Never returns null: a missing or empty in_date becomes "", so callers can use the result
         * without a null check.
         */
        public String getInDate()
        {
            return in_date != null && !in_date.isEmpty() ? in_date : "";
        }

        public int getRowHouseId()
        {
            return house_id;
        }

        public int getCompanyId()
        {
            return company_id;
        }

        /**
         * A real unit_name wins; if it is null, empty or exactly "无单位", the text comes from
         * isWeightRecord, e.g. unit_name "无单位" with weight "2.5" and no is_weight gives "斤".
         */
        public String displayUnitName()
        {
            if (!TextUtils.isEmpty(unit_name) && !"无单位".equals(unit_name))
            {
                return unit_name;
            }
            return isWeightRecord() ? "斤" : "件";
        }

        /**
         * is_barcode, when present, decides alone without looking at is_weight (1 means true, any
         * other value false); only when it is null does the result become the opposite of
         * isWeightRecord.
         */
        public boolean isCountRecord()
        {
            if (isBarcode != null)
            {
                return isBarcode == 1;
            }
            return !isWeightRecord();
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        public Integer getIsWeight() {
            return isWeight;
        }

        public void setIsWeight(Integer isWeight) {
            this.isWeight = isWeight;
        }

        public String getSpec() {
            return spec;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public String getUnit_price() {
            return unit_price;
        }

        public void setUnit_price(String unit_price) {
            this.unit_price = unit_price;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public int getRecordType() {
            return recordType;
        }

        public void setRecordType(int recordType) {
            this.recordType = recordType;
        }

        /**
         * An explicit is_weight wins (1 means true). Without it the weight string is parsed: "2.5"
         * gives true, while "0", a negative value, null or unparsable text like "abc" give false.
         */
        public boolean isWeightRecord()
        {
            if (isWeight != null)
            {
                return isWeight == 1;
            }
            try
            {
                return weight != null && Double.parseDouble(weight) > 0;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }

        public int getMaterialId() {
            return materialId;
        }

        public void setMaterialId(int materialId) {
            this.materialId = materialId;
        }

        public int getWuliao_id() {
            return wuliao_id;
        }

        public void setWuliao_id(int wuliao_id) {
            this.wuliao_id = wuliao_id;
        }

        /**
         * materialId 0 is treated as unset: with materialId 0 and wuliao_id 57 the result is 57,
         * and both 0 give 0.
         */
        public int getDisplayMaterialId()
        {
            return materialId != 0 ? materialId : wuliao_id;
        }

        public Double getChuku_id() {
            return chuku_id;
        }

        public void setChuku_id(Double chuku_id) {
            this.chuku_id = chuku_id;
        }

        /**
         * Null becomes 0, and intValue truncates toward zero, so 12.0 gives 12 and 3.9 gives 3.
         */
        public int getChukuIdAsInt()
        {
            return chuku_id == null ? 0 : chuku_id.intValue();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLitpic() {
            return litpic;
        }

        public void setLitpic(String litpic) {
            this.litpic = litpic;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getExpire_date() {
            return expire_date;
        }

        public void setExpire_date(String expire_date) {
            this.expire_date = expire_date;
        }

        public String getPerson_pic() {
            return person_pic;
        }

        public void setPerson_pic(String person_pic) {
            this.person_pic = person_pic;
        }

        public String getWuliao_pic() {
            return wuliao_pic;
        }

        public void setWuliao_pic(String wuliao_pic) {
            this.wuliao_pic = wuliao_pic;
        }

        public String getCombined_pic() {
            return combined_pic;
        }

        public void setCombined_pic(String combined_pic) {
            this.combined_pic = combined_pic;
        }

        public MemberInfo getMember_info() {
            return member_info;
        }

        public void setMember_info(MemberInfo member_info) {
            this.member_info = member_info;
        }
    }

    public class MemberInfo
    {
        private int id;
        private String realname;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }
    }

}
