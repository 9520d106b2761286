/*
 * Reports whether the device has a connected network, asking the connectivity service through the
 * application context that MyApplication provides.
 */
package com.fenvotro.nusaresearchApp.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvotro.nusaresearchApp.MyApplication;

public class Connection {
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)MyApplication.getAppContext().getSystemService(MyApplication.getAppContext().CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // With no active network the info is null, which counts as unavailable rather than
	    // throwing.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
