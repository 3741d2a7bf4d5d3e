/*
 * Tracks whether Wi-Fi and mobile data are switched on and connected, refreshing four flags
 * whenever a broadcast arrives and pushing one three-way status to registered listeners. onReceive
 * reads every network the connectivity service reports, updates the flags, then notifies each
 * listener. addListener reports the current flags at once, so a listener added before any
 * broadcast sees all flags false and gets networkUnavailable.
 */
package com.dranotia.exalocation.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();

        void networkDisconnected();
    }

    private List<NetworkStateReceiverListener> listeners;
    protected boolean mobileTurnedOn;
    protected boolean mobileConnected;

    protected boolean wifiTurnedOn;
    protected boolean wifiConnected;

    public NetworkStateReceiver() {
        listeners = new ArrayList<NetworkStateReceiverListener>();
    }

    /**
     * Checks run in priority order: both radios off gives networkUnavailable, otherwise neither
     * connected gives networkDisconnected, otherwise networkAvailable. For example, Wi-Fi enabled
     * but not connected with mobile off yields networkDisconnected.
     */
    private void notifyState(NetworkStateReceiverListener listener) {
        if (listener == null) return;
        if (!mobileTurnedOn&&!wifiTurnedOn)
            listener.networkUnavailable();
        else if(!mobileConnected&&!wifiConnected)
            listener.networkDisconnected();
        else listener.networkAvailable();
    }

    private void notifyStateToAll() {

        for (NetworkStateReceiverListener listener : listeners)
            notifyState(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no intent or no extras is ignored, so the flags and listeners stay as
        // they were.
        if (intent == null || intent.getExtras() == null) return;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        for (NetworkInfo info : manager.getAllNetworkInfo()){
            if (info.getTypeName().equalsIgnoreCase("WIFI")){
                 WifiManager wifiManager =
                        (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiTurnedOn = wifiManager.isWifiEnabled();
                wifiConnected = info.isConnected();
            }
            if(info.getTypeName().equalsIgnoreCase("MOBILE")){
                String reason = info.getReason();
                // Mobile counts as on when its state is anything other than DISCONNECTED, or when
                // it is disconnected with a non-null reason other than dataDisabled.
                mobileTurnedOn = (info.getState() != NetworkInfo.State.DISCONNECTED)
                        ||((info.getReason() != null) && (!info.getReason().equals("dataDisabled")));
                mobileConnected = info.isConnected();
            }


        }
        notifyStateToAll();
    }

    public void addListener(NetworkStateReceiverListener l) {
        listeners.add(l);
        notifyState(l);
    }

    public void removeListener(NetworkStateReceiverListener l) {
        listeners.remove(l);
    }
}
