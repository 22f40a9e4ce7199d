/*
 * Wraps a list of untyped rows, each a map from key to value, so callers read values by name and
 * cast them. The list is null until set.
 */
package com.garnetec.digitalscale.http.resp;

import java.util.ArrayList;
import java.util.Map;

public class GetListResp {

    private ArrayList<Map<String, Object>> arrayList;

    public ArrayList<Map<String, Object>> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<Map<String, Object>> arrayList) {
        this.arrayList = arrayList;
    }
}
