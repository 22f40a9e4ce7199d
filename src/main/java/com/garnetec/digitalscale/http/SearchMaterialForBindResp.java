/*
 * Answer of the barcode-binding material search. It is a list of Item rows, each describing one
 * candidate material well enough for the user to choose it.
 */
package com.garnetec.digitalscale.http;

import java.util.List;

/**
 * Materials found for binding a barcode.
 */
public class SearchMaterialForBindResp {
    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    /**
     * One candidate material; every getter keeps the underscored spelling of its field.
     */
    public static class Item {
        private int material_id;
        private String name;
        private String brand;
        private String spec;
        private String barcode;
        private String unit_name;

        public int getMaterial_id() {
            return material_id;
        }

        public String getName() {
            return name;
        }

        public String getBrand() {
            return brand;
        }

        public String getSpec() {
            return spec;
        }

        public String getBarcode() {
            return barcode;
        }

        public String getUnit_name() {
            return unit_name;
        }
    }
}
