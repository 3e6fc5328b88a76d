/*
 * One outgoing datagram: its payload, data type, optional destination and socket id.
 */
package com.lordarix.uniplugin.udp.socket

class UdpMessage(
    var socketId: String?,
    var dataType: String?,
    var data: String?,
    var byteData: ByteArray?,
    var destAddress: String?,
    var destPort: Int?
)
