/*
 * Listener told of each received payload with its session, and of errors.
 */
package com.lordarix.uniplugin.udp.socket

interface UdpSocketCallback {
    fun onMessageReceived(session: UdpSocketSession, data: ClientData)

    fun onError(msg: String)
}
