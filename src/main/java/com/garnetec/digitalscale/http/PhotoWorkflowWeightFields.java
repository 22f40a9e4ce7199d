/*
 * Converts workflow weights to gram strings through BigDecimal, either from a double in a display
 * unit or from jin text.
 */
package com.garnetec.digitalscale.http;

import android.text.TextUtils;

import com.garnetec.digitalscale.modle.WeightUnits;

import java.math.BigDecimal;

/**
 * 工作流出入库重量换算为克。
 */
public final class PhotoWorkflowWeightFields {

    private PhotoWorkflowWeightFields() {
    }

    public static String displayToGrams(double displayWeight, WeightUnits displayUnits) {
        // A null unit falls back to JIN, so callers without a unit get jin conversion.
        WeightUnits units = displayUnits == null ? WeightUnits.JIN : displayUnits;
        double grams = displayWeight * units.getWeight();
        // toPlainString avoids exponent form after stripping zeros: 1500.0 becomes "1500" rather
        // than "1.5E+3", and 12.50 becomes "12.5".
        return java.math.BigDecimal.valueOf(grams).stripTrailingZeros().toPlainString();
    }

    public static String jinToGrams(String jinText) {
        if (TextUtils.isEmpty(jinText)) {
            return null;
        }
        // Input is trimmed but not validated; text such as "abc" makes the BigDecimal constructor
        // throw NumberFormatException.
        return new BigDecimal(jinText.trim())
                .multiply(BigDecimal.valueOf(WeightUnits.JIN.getWeight()))
                .stripTrailingZeros()
                .toPlainString();
    }
}
