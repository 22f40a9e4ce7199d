/*
 * Immutable holder that SerialportManager.parse builds for each reply and hands to the listener;
 * every getter returns the stored value as it is.
 */
package com.garnetec.digitalscale.hardware.scale;

import com.garnetec.digitalscale.hardware.CmdParamType;

/**
 * One reply from the serial device: the command it answers, whether it succeeded, the value read
 * from it (weight in grams, camera data) and the raw bytes.
 */
public class CmdReceivedData {
    private final CmdParamType cmdParamType;
    private final boolean successed;
    /**
     * Holds an Integer for successful scale reads, a String for the camera version and photo size,
     * and a StringBuilder for a photo; otherwise null.
     */
    private final Object data;
    /**
     * The array is stored and returned as given, not copied.
     */
    private final byte[] bytesData;

    public CmdReceivedData(CmdParamType cmdParamType, boolean successed, Object data, byte[] bytesData) {
        this.cmdParamType = cmdParamType;
        this.successed = successed;
        this.data = data;
        this.bytesData = bytesData;
    }

    public CmdParamType getCmdParamType() {
        return cmdParamType;
    }

    public boolean isSuccessed() {
        return successed;
    }

    public Object getData() {
        return data;
    }

    public byte[] getBytesData() {
        return bytesData;
    }
}
