/*
 * Maps unit names received from a server onto WeightUnits and splits a raw unit list into weight
 * and quantity units. A name counts as a weight unit when, after trimming, it equals a WeightUnits
 * display name or one of the fixed aliases; Latin aliases match case-insensitively. toWeightUnits
 * and isWeightUnit repeat the same alias list, so a new alias must be added to both. The list
 * helpers return positions in the caller's list, so the indexes stay valid against the original
 * data.
 */
package com.garnetec.digitalscale.utils;

import android.text.TextUtils;

import com.garnetec.digitalscale.modle.WeightUnits;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 服务端返回的单位中文名与 {@link WeightUnits} 展示名对照 */
public final class InboundUnitNames {

    private InboundUnitNames() {
    }

    public static final class UnitOption {

        /**
         * This is the unit's position in the raw list it came from, not a value taken from
         * WeightUnits.
         */
        public final int unitId;
        public final String label;

        public UnitOption(int unitId, String label) {
            this.unitId = unitId;
            this.label = label;
        }
    }

    public static WeightUnits toWeightUnits(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String s = name.trim();
        // Exact display names are matched before any alias is tried.
        for (WeightUnits u : WeightUnits.values()) {
            if (u.getName().equals(s)) {
                return u;
            }
        }
        // Locale.ROOT keeps lowercasing independent of the device language, so "KG" matches "kg".
        String lower = s.toLowerCase(Locale.ROOT);
        if ("公斤".equals(s) || "千克".equals(s) || "kg".equals(lower)) {
            return WeightUnits.KG;
        }
        if ("克".equals(s) || "g".equals(lower)) {
            return WeightUnits.G;
        }
        if ("斤".equals(s) || "jin".equals(lower)) {
            return WeightUnits.JIN;
        }
        if ("两".equals(s)) {
            return WeightUnits.LIANG;
        }
        return null;
    }

    public static boolean isWeightUnit(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String s = name.trim();
        for (WeightUnits u : WeightUnits.values()) {
            if (u.getName().equals(s)) {
                return true;
            }
        }
        String lower = s.toLowerCase(Locale.ROOT);
        return "公斤".equals(s)
                || "千克".equals(s)
                || "克".equals(s)
                || "斤".equals(s)
                || "两".equals(s)
                || "kg".equals(lower)
                || "g".equals(lower)
                || "jin".equals(lower);
    }

    public static int indexOfUnitName(List<String> list, String name) {
        if (list == null || TextUtils.isEmpty(name)) {
            return -1;
        }
        String t = name.trim();
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            // Both sides are trimmed and compared case-sensitively; null entries are skipped.
            if (s != null && t.equals(s.trim())) {
                return i;
            }
        }
        return -1;
    }

    public static int firstWeightUnitIndex(List<String> list) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (isWeightUnit(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public static List<UnitOption> quantityUnitsOnly(List<String> raw) {
        List<UnitOption> out = new ArrayList<>();
        if (raw == null) {
            return out;
        }
        for (int i = 0; i < raw.size(); i++) {
            String s = raw.get(i);
            // Anything that is not a weight unit, including null entries, is kept with its
            // original index. For example, ["公斤","箱","个"] yields (1,"箱") and (2,"个").
            if (!isWeightUnit(s)) {
                out.add(new UnitOption(i, s));
            }
        }
        return out;
    }
}
