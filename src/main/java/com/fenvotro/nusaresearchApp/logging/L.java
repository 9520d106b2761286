/*
 * Static helpers that write a message to the debug log under one fixed tag, or show it as a short
 * or long toast.
 */
package com.fenvotro.nusaresearchApp.logging;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class L {
	public static void m(String aString) {
		Log.d("W&S", "" + aString);
	}

	public static void t(Context context, String aText) {
		Toast.makeText(context, "" + aText, Toast.LENGTH_SHORT).show();
	}

	public static void T(Context context, String aText) {
		Toast.makeText(context, "" + aText, Toast.LENGTH_LONG).show();
	}
}
