/*
 * Material row read from JSON in which counts, prices, weight, unit and flags are stored as raw
 * Objects, so the server may send them as numbers or as strings. Getters convert on demand through
 * static helpers: objectToDouble gives 0 for null or unparsable input, parseWeightToInt also
 * rounds, and objectToTrimmedString gives null for blank text. isWeighMaterial and
 * getDefaultUnitPrice combine several fields with fallbacks. Setters store typed values back into
 * the same Object fields.
 */
package com.garnetec.digitalscale.http.resp;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garnetec.digitalscale.utils.InboundUnitNames;

import java.io.Serializable;

public class MaterialItem implements Serializable {
    /** is_done 可为数字或字符串 */
    @SerializedName("is_done")
    private Object isDoneDeser;
    /**
     * done_qty and plan_qty stay null when their keys are absent. hasDoneQty relies on that null
     * to tell a missing value apart from zero.
     */
    @SerializedName("done_qty")
    private Object doneQtyDeser;
    @SerializedName("plan_qty")
    private Object planQtyDeser;

    /** approved_price / price 可为数字或字符串 */
    @SerializedName("approved_price")
    private Object approvedPriceDeser;
    @SerializedName("price")
    private Object priceDeser;
    @SerializedName("number")
    private Object numberDeser;

    @SerializedName("plan_date")
    private String planDate;

    /**
     * Both unit_name and unitName are accepted as keys when reading.
     */
    @SerializedName(value = "unit_name", alternate = {"unitName"})
    private Object unitNameDeser;

    @SerializedName(value = "is_weight", alternate = {"isWeight"})
    private Object isWeightDeser;

    @SerializedName("weight")
    private Object weightDeser;

    @SerializedName("weight_unit")
    private Object weightUnitDeser;
    private String name;
    private double chengzhong;
    private String pinyin;
    private String litpic;
    /**
     * Unlike the Object-typed fields above, house_id is read by Gson directly as an int, with no
     * fallback to 0 for bad input.
     */
    @SerializedName("house_id")
    private int houseId;

    @SerializedName("wuliao_id")
    private int wuliaoId;

    @SerializedName("material_id")
    private int materialId;

    @SerializedName("cookmenu_id")
    private int cookmenuId;

    public String getHouse_name() {
        return house_name;
    }

    public void setHouse_name(String house_name) {
        this.house_name = house_name;
    }

    private String house_name;

    public int getWuliaoId() {
        return wuliaoId;
    }

    public void setWuliaoId(int wuliaoId) {
        this.wuliaoId = wuliaoId;
    }

    /** 接口是否返回了 done_qty 字段 */
    public boolean hasDoneQty() {
        // Only a missing or null done_qty gives false. A value of 0 or "0" still counts as
        // present, even though getDoneQty returns 0 for both it and a missing value.
        return doneQtyDeser != null;
    }

    public double getDoneQty() {
        return objectToDouble(doneQtyDeser);
    }

    public double getPlanQty() {
        return objectToDouble(planQtyDeser);
    }

    public boolean isDoneFlag() {
        // The value is parsed to a double and compared with 1. So 1, "1" and 2 count as done,
        // while 0, "0.5", null, unparsable text or a JSON boolean (not a Number or String) give
        // false.
        return objectToDouble(isDoneDeser) >= 1;
    }

    public double getApprovedPrice() {
        return objectToDouble(approvedPriceDeser);
    }

    public double getPrice() {
        return objectToDouble(priceDeser);
    }

    /** approved_price 优先，其次 price */
    public double getDefaultUnitPrice() {
        // For example, approved_price 0 with price "12.5" gives 12.5, while approved_price "8"
        // gives 8 whatever price holds. A missing or negative approved price also falls through to
        // price.
        double approved = getApprovedPrice();
        if (approved > 0) {
            return approved;
        }
        return getPrice();
    }

    /** 领用/计划数量；接口无 number 或无法解析时返回 0 */
    public double getNumber() {
        // These are the same rules as objectToDouble: a Number or numeric text such as " 3 " gives
        // its value, 3.0, and anything else gives 0.
        if (numberDeser instanceof Number) {
            return ((Number) numberDeser).doubleValue();
        }
        if (numberDeser instanceof String) {
            try {
                return Double.parseDouble(((String) numberDeser).trim());
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    public void setNumber(double number) {
        // Stores a Double, so getNumber takes the Number branch afterwards.
        this.numberDeser = Double.valueOf(number);
    }

    public String getPlanDate() {
        return planDate;
    }

    public void setPlanDate(String planDate) {
        this.planDate = planDate;
    }

    /** 返回去除首尾空格的 unit_name，为空时返回 null。 */
    public String getUnitName() {
        // For example, "  kg " gives "kg" and "   " gives null. A non-string value is turned into
        // text with String.valueOf.
        return objectToTrimmedString(unitNameDeser);
    }

    public void setUnitName(String unitName) {
        this.unitNameDeser = unitName;
    }

    /**
     * 是否为「称重」类型。
     * 优先使用 {@code is_weight}；若字段缺失或为空，则按单位判断，无单位时视为称重。
     */
    public boolean isWeighMaterial() {
        // A numeric is_weight counts only when its int value is 1. intValue truncates, so 1.9
        // counts as weighed and 2 does not.
        if (isWeightDeser instanceof Number) {
            return ((Number) isWeightDeser).intValue() == 1;
        }
        if (isWeightDeser instanceof String) {
            // The text is trimmed. "1", or "true" in any letter case, means weighed. Any other
            // non-empty text such as "0" or "yes" means not weighed, and empty text falls through
            // to the unit check.
            String s = ((String) isWeightDeser).trim();
            if (!s.isEmpty()) {
                return "1".equals(s) || "true".equalsIgnoreCase(s);
            }
        }
        // A JSON boolean, or any other value that is neither a number nor a string, also reaches
        // this unit check.
        String unit = getUnitName();
        if (!TextUtils.isEmpty(unit)) {
            return InboundUnitNames.isWeightUnit(unit);
        }
        return true;
    }

    /** 物料备注 */
    @SerializedName("remark")
    private String remark;

    /** 菜名 */
    private String cookName;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCookName() {
        return cookName;
    }

    public void setCookName(String cookName) {
        this.cookName = cookName;
    }

    public int getMaterialId() {
        return materialId;
    }

    public void setMaterialId(int materialId) {
        this.materialId = materialId;
    }

    public int getCookmenuId() {
        return cookmenuId;
    }

    public void setCookmenuId(int cookmenuId) {
        this.cookmenuId = cookmenuId;
    }

    /** 物料重量，四舍五入取整 */
    public int getWeight() {
        // For example, 2.5 rounds to 3, "1.4" to 1, and "abc" or null to 0. Math.round rounds
        // halves upward, so -2.5 gives -2.
        return parseWeightToInt(weightDeser);
    }

    public void setWeight(int weight) {
        // Stores an Integer, so getWeight reads it back unchanged.
        this.weightDeser = Integer.valueOf(weight);
    }

    /** 重量单位 */
    public String getWeightUnit() {
        return objectToTrimmedString(weightUnitDeser);
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnitDeser = weightUnit;
    }

    private static int parseWeightToInt(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            // Math.round on a double returns a long, which this cast narrows to int.
            return (int) Math.round(((Number) v).doubleValue());
        }
        if (v instanceof String) {
            try {
                return (int) Math.round(Double.parseDouble(((String) v).trim()));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The quantity and price getters all share this helper. Every path that cannot produce a
     * number returns 0, so only a null check like hasDoneQty can tell a missing value apart from a
     * real 0.
     */
    private static double objectToDouble(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                // Double.parseDouble also accepts text such as "1e3" or "NaN", which come through
                // as 1000.0 and NaN.
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Only String input is checked for emptiness. Any other type is converted with String.valueOf
     * and trimmed, so a non-null non-string never yields null.
     */
    private static String objectToTrimmedString(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            return s.isEmpty() ? null : s;
        }
        return String.valueOf(v).trim();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getChengzhong() {
        return chengzhong;
    }

    public void setChengzhong(double chengzhong) {
        this.chengzhong = chengzhong;
    }

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
