/*
 * Logs info and error lines to Android's log under one tag; null becomes "null".
 */
package com.lordarix.uniplugin.udp.log

import android.util.Log

object Logger {
    private const val TAG = "UdpClient"

    fun info(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    fun error(msg: String?) {
        Log.e(TAG, msg.toString())
    }
}
