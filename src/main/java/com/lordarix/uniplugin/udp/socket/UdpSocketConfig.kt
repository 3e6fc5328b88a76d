/*
 * Settings for opening a socket: listenLocalPort defaults to 0 and the mode to UNICAST, and every
 * other field stays null until set.
 */
package com.lordarix.uniplugin.udp.socket

class UdpSocketConfig {
    var listenLocalPort: Int = 0
    var broadcastType: BroadcastType = BroadcastType.UNICAST
    var dataType: String? = null
    var destAddress: String? = null
    var destPort: Int? = null
    var multicastGroup: String? = null
    var multicastInterfaceAddress: String? = null
}
