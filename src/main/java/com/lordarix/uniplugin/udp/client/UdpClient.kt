/*
 * Wraps at most one UdpSocket at a time: initUdpSocket builds and starts it, and sendUdpMessage
 * turns a UdpMessage into bytes and picks a destination before sending. The payload format comes
 * from the message's data type or the config's, and the destination rule comes from the configured
 * broadcast type. The actual send runs on the shared executor. initUdpSocket must run first, or
 * every send fails with code 9999. The status methods only read the stored socket.
 */
package com.lordarix.uniplugin.udp.client

import com.lordarix.uniplugin.udp.common.ExecutorHelper
import com.lordarix.uniplugin.udp.log.Logger
import com.lordarix.uniplugin.udp.socket.BroadcastType
import com.lordarix.uniplugin.udp.socket.UdpMessage
import com.lordarix.uniplugin.udp.socket.UdpSocket
import com.lordarix.uniplugin.udp.socket.UdpSocketCallback
import com.lordarix.uniplugin.udp.socket.UdpSocketConfig
import com.lordarix.uniplugin.udp.socket.UdpSocketSession
import com.lordarix.uniplugin.udp.util.HexUtil

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class UdpClient {
    /**
     * Holds the socket from the latest init; closeUdpSocket stops it but does not clear this
     * field.
     */
    private var udpSocket : UdpSocket ?= null
    /**
     * The same executor is passed into each UdpSocket, so its receive loop and the sends queued
     * here share it.
     */
    private val executor = ExecutorHelper.getExecutor()

    fun initUdpSocket(config: UdpSocketConfig, callback: UdpSocketCallback, resultCallback: (code: Int, errorMsg: String?) -> Unit) {
        // Port 0 lets the OS pick a free port, so any listen port the caller set in config is
        // overwritten (the config object itself is changed).
        config.listenLocalPort = 0
        // A socket left from an earlier init is stopped, so its receive thread does not run on.
        udpSocket?.stop()
        if (config.broadcastType == BroadcastType.MULTICAST) {
            // For multicast the destination address doubles as the group to join;
            // UdpSocket.setupListener fails without it.
            config.multicastGroup = config.destAddress
        }
        // The id is the broadcast type name, so, for example, every multicast socket gets the id
        // "MULTICAST".
        val socket = UdpSocket(config.broadcastType.name, config, callback, executor)
        // The socket is stored below even when setup reports failure, so later sends still reach
        // that socket.
        socket.setupListener(resultCallback)
        udpSocket = socket
    }

    fun sendUdpMessage(message : UdpMessage, resultCallback: (code: Int, errorMsg: String?) -> Unit) {
        // 9999 is the only failure code used here and in UdpSocket; 0 means success.
        val errorCode = 9999
        if (udpSocket == null) {
            resultCallback(errorCode, "Socket not init, please init first")
            return
        }

        // select data type
        var dataType = message.dataType
        // A type set on the message wins; null or "" falls back to the config's type.
        if (dataType.isNullOrEmpty()) {
            dataType = udpSocket?.config?.dataType
        }

        // convert data
        var messageData: ByteArray? = null
        // Types match case-insensitively, so "HEX" and "hex" both take this branch.
        if ("hex".equals(dataType, ignoreCase = true))  {
            val msg = message.data
            if (msg.isNullOrEmpty()) {
                resultCallback(errorCode, "data is empty")
                return
            }
            messageData = HexUtil.hexToBytes(msg)
        } else if ("text".equals(dataType, ignoreCase = true)) {
            try {
                val msg = message.data
                if (msg.isNullOrEmpty()) {
                    resultCallback(errorCode, "data is empty")
                    return
                }
                messageData = msg.toByteArray(Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                Logger.error(e.message)
            }
        } else if ("byte".equals(dataType, ignoreCase = true)) {
            // The byte type ignores message.data and sends byteData as is.
            messageData = message.byteData
        } else {
            resultCallback(errorCode, "data type is not support")
            return
        }
        // Catches a null byteData and any conversion that produced zero bytes.
        if (messageData == null || messageData.isEmpty()) {
            resultCallback(errorCode, "data is empty")
            return
        }

        // select address and port
        var destAddr = udpSocket?.config?.destAddress
        var destPort = udpSocket?.config?.destPort
        // udpSocket was checked above, so the config read here is non-null.
        when (udpSocket?.config?.broadcastType!!) {
            BroadcastType.UNICAST -> {
                // Unicast has no fallback: an explicit address and a nonzero port are both
                // required.
                if (destAddr == null || destPort == null || destPort == 0) {
                    resultCallback(errorCode, "destAddress or destPort is invalidate")
                    return
                }
            }
            BroadcastType.BROADCAST -> {
                // A missing or empty address means the limited broadcast address.
                if (destAddr.isNullOrEmpty()) {
                    destAddr = "255.255.255.255"
                }
                if (destPort == null || destPort == 0) {
                    // listenLocalPort was forced to 0 at init, so a missing port falls back to the
                    // port the socket is bound to.
                    destPort = udpSocket?.localPort ?: 0
                }
            }
            BroadcastType.MULTICAST -> {
                // Multicast always sends to the group fixed at init, not to the current
                // destAddress.
                destAddr = udpSocket?.config?.multicastGroup
                if (destAddr == null) {
                    resultCallback(errorCode, "Multicast group not configured")
                    return
                }
                if (destPort == null || destPort == 0) {
                    destPort = udpSocket?.localPort ?: 0
                }
            }
        }
        // Sends complete asynchronously, so this resultCallback runs on an executor thread, while
        // the earlier error callbacks run on the caller's thread.
        executor.execute {
            udpSocket?.sendMessage(messageData, destAddr, destPort, resultCallback)
        }
    }

    fun closeUdpSocket() {
        // isUdpSocketExisted stays true afterwards, and getSocketInfo still describes the stopped
        // socket.
        udpSocket?.stop()
    }

    fun isUdpSocketRunning() : Boolean {
        if (udpSocket == null) {
            return false
        }
        // Reads the volatile flag, which is false after stop or after a failed setup.
        return udpSocket!!.isRunning
    }

    fun isUdpSocketExisted() : Boolean {
        return udpSocket != null
    }

    /**
     * Returns the session info of the current socket, or null if no socket exists
     */
    fun getSocketInfo() : UdpSocketSession? {
        if (udpSocket == null) {
            return null
        }
        // The remote fields come from the config, not from any received packet.
        return UdpSocketSession(udpSocket!!.socketId, udpSocket!!.config.broadcastType.name,
            udpSocket!!.localAddress, udpSocket!!.localPort,
            udpSocket!!.config.destAddress, udpSocket!!.config.destPort,
            udpSocket!!.createTime)
    }
}
