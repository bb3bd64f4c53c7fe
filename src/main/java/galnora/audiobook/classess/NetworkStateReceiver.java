/*
 * Turns each connectivity broadcast into one call per listener. onReceive asks ConnectivityManager
 * for the active network and calls networkAvailable or networkUnavailable on every registered
 * listener. Listeners join and leave through addListener and removeListener, which share this one
 * list with onReceive.
 */
package galnora.audiobook.classess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION; on each broadcast it tells every listener
 * whether a network is connected now.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Listeners are called in the order they were added. Adding one twice gets it two calls per
     * broadcast, and removeListener drops only the first copy.
     */
    private List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network (null) counts as disconnected, and so does a network that exists but
        // is not connected yet.
        boolean connected = networkInfo != null && networkInfo.isConnected();
        for (NetworkStateReceiverListener listener : listeners) {
            if (connected)
                listener.networkAvailable();
            else
                listener.networkUnavailable();
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }
}
