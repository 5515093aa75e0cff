package com.symevo.cnblogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symevo.cnblogs.util.NetworkMonitor;

/**
 * Registered by NetworkMonitor for CONNECTIVITY_ACTION; hands it the network now active.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        monitor.updateNetworkInfo(context, monitor.getActiveNetworkInfo(context));
    }
}
