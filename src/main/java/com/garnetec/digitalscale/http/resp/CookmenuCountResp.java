/*
 * Holds one count as a string, so callers must parse it before doing arithmetic.
 */
package com.garnetec.digitalscale.http.resp;

/**
 * The amount already done for a material or menu, in grams, as text.
 */
public class CookmenuCountResp {
    private String count;

    public String getCount() {
        return count;
    }
}
