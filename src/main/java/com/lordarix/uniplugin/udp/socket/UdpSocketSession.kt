/*
 * Immutable record of an open socket's mode, addresses, ports and creation time.
 */
package com.lordarix.uniplugin.udp.socket

class UdpSocketSession(
    val socketId: String?,
    val broadcastType: String?,
    val localAddress: String?,
    val localPort: Int?,
    val remoteAddress: String?,
    val remotePort: Int?,
    val createTime: Long?
)
