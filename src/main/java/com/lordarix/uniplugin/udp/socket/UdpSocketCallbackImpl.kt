/*
 * Adapts two lambdas to UdpSocketCallback; each method forwards its arguments unchanged to the
 * matching lambda, so callers can pass plain functions.
 */
package com.lordarix.uniplugin.udp.socket

class UdpSocketCallbackImpl(
    private val onMessage: (session: UdpSocketSession, data: ClientData) -> Unit,
    private val onErrorMsg: (msg: String) -> Unit
) : UdpSocketCallback {
    override fun onMessageReceived(session: UdpSocketSession, data: ClientData) = onMessage(session, data)

    override fun onError(msg: String) = onErrorMsg(msg)
}
