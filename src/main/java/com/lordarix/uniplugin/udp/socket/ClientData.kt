/*
 * A received payload: its data type, string form and raw bytes.
 */
package com.lordarix.uniplugin.udp.socket

class ClientData {
    var dataType: String? = null
    var data: String? = null
    var byteData: ByteArray? = null
}
