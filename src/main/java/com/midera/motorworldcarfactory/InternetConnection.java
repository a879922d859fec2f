/*
 * Tracks network connectivity in two ways. isInternetConnection checks ConnectivityManager on
 * demand through CarFabricBox2D.sCurrentActivity. Each instance also registers a
 * NetworkChangeReceiver for connectivity broadcasts, which updates the static isConnected flag and
 * logs changes. unregister must get the same activity passed to the constructor; CarFabricBox2D
 * does this in onDestroy. Both checks treat the device as online when any network reports
 * CONNECTED.
 */
package com.midera.motorworldcarfactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InternetConnection {
    private static final String TAG = "InternetConnection";

    /**
     * Starts false, is written only by the receiver and is not read by isInternetConnection.
     */
    private static boolean isConnected;
    private NetworkChangeReceiver receiver;

    /**
     * Registers right away; the receiver stays registered until unregister is called.
     */
    public InternetConnection(Activity activity) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        activity.registerReceiver(receiver, filter);
    }

    /**
     * Unregisters the receiver from the activity that it was registered on.
     */
    public void unregister(Activity activity) {
        activity.unregisterReceiver(receiver);
    }

    /**
     * Needs sCurrentActivity to be set. The loop keeps going after a match, so the result is true
     * if any entry is CONNECTED, e.g. Wi-Fi down but mobile up gives true.
     */
    public static boolean isInternetConnection()
    {
    	boolean bConnected = false;
        //check for Internet status
        ConnectivityManager connectivityManager = (ConnectivityManager)CarFabricBox2D.sCurrentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfoArray = connectivityManager.getAllNetworkInfo();
            if (netInfoArray != null) {
                for (int i = 0; i < netInfoArray.length; i++) {
                	if (netInfoArray[i].getState() == NetworkInfo.State.CONNECTED)
                	{
                		// there can be multiple connections; at least ONE connected is enough
                		bConnected = true;
                	}
                }
            }
        }
        
        return bConnected;
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            Log.v(TAG, "Receieved notification about network status");
            // The return value is dropped; the call matters for updating isConnected and logging.
            isNetworkAvailable(context);

        }

        private boolean isNetworkAvailable(Context context) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] netInfoArray = connectivityManager.getAllNetworkInfo();
                if (netInfoArray != null) {
                    for (int i = 0; i < netInfoArray.length; i++) {
                        if (netInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {
                            // Logs only on a change from offline to online and returns at the
                            // first connected network.
                            if (!isConnected) {
                                Log.v(TAG, "Now you are connected to Internet!");
                                isConnected = true;
                            }
                            return true;
                        }
                    }
                }
            }
            // Reached when no network is connected or the manager or array is null; it logs and
            // sets false on every such broadcast.
            Log.v(TAG, "You are not connected to Internet!");
            isConnected = false;
            return false;
        }

    }
}
