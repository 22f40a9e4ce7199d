package com.garnetec.digitalscale.http.resp;

/**
 * Answer of scanBarcodeFanku; the app only needs it to arrive.
 */
public class ScanBarcodeFankuResp {
}
