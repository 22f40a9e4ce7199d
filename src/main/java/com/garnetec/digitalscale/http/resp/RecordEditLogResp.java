/*
 * Holds a list of edit-log entries, each made of plain string fields for time, operator, remark
 * and paired old/new weight and number values. The list can be replaced through setList. Entries
 * expose getters only, so nothing in this class changes an entry once it is filled.
 */
package com.garnetec.digitalscale.http.resp;

import java.util.List;

public class RecordEditLogResp {

    private List<EditItem> list;

    public List<EditItem> getList() {
        return list;
    }

    public void setList(List<EditItem> list) {
        this.list = list;
    }

    public static class EditItem {
        private String time;
        private String operator;
        private String operator_name;
        private String remark;
        /**
         * Each _old/_new pair is kept as raw strings; no getter parses, compares or formats them.
         */
        private String flow_weight_old;
        private String flow_weight_new;
        private String flow_number_old;
        private String flow_number_new;

        public String getTime() {
            return time;
        }

        public String getOperator() {
            return operator;
        }

        public String getOperator_name() {
            return operator_name;
        }

        public String getRemark() {
            return remark;
        }

        public String getFlow_weight_old() {
            return flow_weight_old;
        }

        public String getFlow_weight_new() {
            return flow_weight_new;
        }

        public String getFlow_number_old() {
            return flow_number_old;
        }

        public String getFlow_number_new() {
            return flow_number_new;
        }
    }
}
