/*
 * Callback that SerialportManager.trySend takes to hand back the CmdReceivedData for a sent
 * command.
 */
package com.garnetec.digitalscale.hardware;

import com.garnetec.digitalscale.hardware.scale.CmdReceivedData;

public interface SerialportDataListen {

    void received(CmdReceivedData data);

}
