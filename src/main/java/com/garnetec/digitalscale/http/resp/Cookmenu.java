/*
 * Response model for one cookmenu: picture, name, pinyin, id and the list of its Wuliao entries.
 * Gson fills it from JSON keys that match the field names. Each Wuliao carries its own
 * cookmenu_id, wuliao_id, name, weight and remark.
 */
package com.garnetec.digitalscale.http.resp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Cookmenu {
    private String litpic;
    private String name;
    private String pinyin;
    private int cookmenu_id;
    /**
     * The list is null when the JSON has no wuliao key, so callers need a null check before
     * iterating over it.
     */
    private List<Wuliao> wuliao;

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCookmenu_id(int cookmenu_id) {
        this.cookmenu_id = cookmenu_id;
    }

    public int getCookmenu_id() {
        return cookmenu_id;
    }

    public void setWuliao(List<Wuliao> wuliao) {
        this.wuliao = wuliao;
    }

    public List<Wuliao> getWuliao() {
        return wuliao;
    }

    /**
     * Wuliao is a non-static inner class, so creating one with new requires an enclosing Cookmenu
     * instance.
     */
    public class Wuliao {

        private String name;
        /**
         * Unlike MaterialItem.getWeight, nothing here rounds a fractional value, so the JSON must
         * carry a whole number for this field.
         */
        private int weight;

        /**
         * The annotation value equals the field name, so the key remark stays the same; it would
         * only matter if the field were renamed.
         */
        @SerializedName(value = "remark")
        private String remark;
        private int cookmenu_id;
        private int wuliao_id;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getWuliao_id() {
            return wuliao_id;
        }

        public void setWuliao_id(int wuliao_id) {
            this.wuliao_id = wuliao_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getWeight() {
            return weight;
        }

        public void setCookmenu_id(int cookmenu_id) {
            this.cookmenu_id = cookmenu_id;
        }

        public int getCookmenu_id() {
            return cookmenu_id;
        }

    }
}
