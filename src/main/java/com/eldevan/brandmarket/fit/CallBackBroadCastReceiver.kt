/*
 * Broadcast receiver that only writes an empty debug log line under its tag on each broadcast.
 */
package com.eldevan.brandmarket.fit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class CallBackBroadCastReceiver : BroadcastReceiver() {
    var TAG : String

    init {
        TAG = "CallBackBroadCastReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "")
    }
}
