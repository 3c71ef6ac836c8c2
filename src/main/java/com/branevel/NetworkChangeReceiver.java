package com.branevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @brief This will give the callback to native side with the result(FALSE/TRUE) for network connectivity
 */
public class NetworkChangeReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetConnectivity.instance().CheckConnection();
    }
}
