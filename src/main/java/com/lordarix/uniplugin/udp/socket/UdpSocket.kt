/*
 * Opens a UDP socket for unicast, broadcast or multicast, receives datagrams on an executor
 * thread, and sends byte arrays to a given address. setupListener creates the socket, records its
 * local address and port, and starts the receive loop. The loop converts each datagram to
 * ClientData according to config.dataType and passes it to callback. The volatile isRunning flag
 * is shared between the loop and stop. Stop clears the flag before closing, so the close that
 * unblocks receive is treated as shutdown, not as an error.
 */
package com.lordarix.uniplugin.udp.socket

import com.lordarix.uniplugin.udp.log.Logger
import com.lordarix.uniplugin.udp.util.HexUtil

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.SocketException
import java.util.concurrent.ExecutorService

class UdpSocket(
    val socketId: String,
    val config: UdpSocketConfig,
    val callback: UdpSocketCallback,
    val executor: ExecutorService
) {
    /**
     * The socket stays null if setup returns early because the multicast group is missing.
     */
    var socket: DatagramSocket? = null
    /**
     * Written by setup and stop on caller threads and read by the receive thread; volatile makes
     * stop's write visible to the loop.
     */
    @Volatile
    var isRunning = false
    /**
     * Set only after the socket is created; stays null if setup fails before that.
     */
    var localAddress : String? = null
    var localPort : Int? = null
    /**
     * Wall-clock milliseconds at construction, not when setup succeeds.
     */
    val createTime = System.currentTimeMillis()

    fun setupListener(resultCallback: (code: Int, errorMsg: String?) -> Unit) {
        try {
            when (config.broadcastType) {
                BroadcastType.UNICAST -> {
                    socket = DatagramSocket(config.listenLocalPort)
                    // Timeout 0 makes receive block indefinitely, so the loop ends only when close
                    // makes receive throw.
                    socket!!.setSoTimeout(0)
                }
                BroadcastType.BROADCAST -> {
                    socket = DatagramSocket(config.listenLocalPort).apply {
                        broadcast = true
                    }
                    socket!!.setSoTimeout(0)
                }
                BroadcastType.MULTICAST -> {
                    // Nothing has been opened yet, so returning without closing leaves socket null
                    // and isRunning false.
                    if (config.multicastGroup == null) {
                        Logger.error("Multicast group address is required for multicast")
                        resultCallback(9999, "Multicast group address is required for multicast")
                        return
                    }

                    socket = MulticastSocket(config.listenLocalPort)
                    socket!!.setSoTimeout(0)
                    // multicast options
                    if (config.multicastInterfaceAddress != null) {
                        try {
                            val multicastSocket = socket as MulticastSocket
                            val addr = InetAddress.getByName(config.multicastInterfaceAddress!!)
                            // Null when no local interface owns that address; the socket is closed
                            // and setup aborts with isRunning still false.
                            val iface = NetworkInterface.getByInetAddress(addr)
                            if (iface == null) {
                                socket?.close()
                                resultCallback(9999, "Failed to found network interface: ${config.multicastInterfaceAddress}")
                                return
                            }
                            // Sets which interface the multicast socket uses.
                            multicastSocket.networkInterface = iface
                        } catch (e: Exception) {
                            Logger.error("Failed to set network interface: ${e.message}")
                            socket?.close()
                            resultCallback(9999, "Failed to set network interface: ${e.message}")
                            return
                        }
                    }

                    // Joining makes the socket receive datagrams addressed to the group.
                    val group = InetAddress.getByName(config.multicastGroup!!)
                    (socket as MulticastSocket).joinGroup(group)
                }
            }
            // A socket bound only by port reports the wildcard address here, not a specific
            // interface address.
            localAddress = socket?.localAddress?.hostAddress
            localPort = socket?.localPort

            // Set before the loop starts, so its while condition is true on the first check.
            isRunning = true
            startListening()
            resultCallback(0, "success")
        } catch (e: Exception) {
            Logger.error("Failed to create UDP Socket: ${e.message}")
            isRunning = false
            socket?.close()
            resultCallback(9999, "Failed to create UDP Socket: ${e.message}")
        }
    }

    private fun startListening() {
        if (socket == null) {
            callback.onError("Please setup socket first")
            return
        }
        executor.execute {
            // One buffer is reused for every datagram; a datagram longer than 4096 bytes is
            // truncated to the buffer size.
            val buffer = ByteArray(4096)
            val packet = DatagramPacket(buffer, buffer.size)
            while (isRunning) {
                try {
                    socket?.receive(packet)
                    if (packet.length > 0) {
                        val session = UdpSocketSession(socketId, config.broadcastType.name,
                            localAddress, localPort,
                            packet.address.hostAddress, packet.port, createTime)
                        val clientData = ClientData()

                        // Copied because the next receive overwrites buffer while the callback may
                        // still hold the data; a 5-byte datagram yields a 5-byte array.
                        val data = buffer.copyOf(packet.length)
                        Logger.info("${socketId} socket receive message: (HEX)${HexUtil.bytesToHex(data)} from ${session.remoteAddress}:${session.remotePort}")
                        // With an unrecognised type, only dataType is set and neither data nor
                        // byteData is filled.
                        clientData.dataType = config.dataType
                        if ("hex".equals(clientData.dataType, ignoreCase = true))  {
                            clientData.data = HexUtil.bytesToHex(data)
                        } else if ("text".equals(clientData.dataType, ignoreCase = true)) {
                            // Malformed UTF-8 sequences decode to replacement characters rather
                            // than throwing.
                            clientData.data = String(data, Charsets.UTF_8)
                        } else if ("byte".equals(clientData.dataType, ignoreCase = true)) {
                            clientData.byteData = data
                        }

                        callback.onMessageReceived(session, clientData)
                    }
                } catch (e: SocketException) {
                    // After stop, close makes receive throw SocketException; with isRunning false
                    // the error is suppressed and the loop exits.
                    if (isRunning) {
                        callback.onError("Socket error: ${e.message}")
                    }
                } catch (e: IOException) {
                    // Other I/O errors are reported and the loop keeps receiving.
                    callback.onError("IO error: ${e.message}")
                }
            }
        }
    }

    fun sendMessage(data: ByteArray, destAddress: String, destPort: Int, resultCallback: (code: Int, errorMsg: String?) -> Unit) {
        if (data.isEmpty()) {
            resultCallback(9999, "data is empty")
            return
        }
        try {
            Logger.info("${socketId} socket send (HEX)${HexUtil.bytesToHex(data)} message to ${destAddress}:${destPort}")

            // The name may go through DNS lookup; an unknown host throws and is reported by the
            // catch below.
            val address = InetAddress.getByName(destAddress)
            val packet = DatagramPacket(data, data.size, address, destPort)
            socket?.send(packet)
            resultCallback(0, "success")
        } catch (e: Exception) {
            Logger.error("Failed to send message: ${e.message}")
            resultCallback(9999, "Failed to send message: ${e.message}")
        }
    }

    fun stop() {
        // Cleared first so the receive loop treats the exception from close as shutdown.
        isRunning = false
        try {
            Logger.info("stop udp socket $socketId")
            if (socket != null && config.broadcastType == BroadcastType.MULTICAST) {
                (socket as MulticastSocket).leaveGroup(InetAddress.getByName(config.multicastGroup))
            }
        } catch (e: Exception) {
            callback.onError("Error closing socket: ${e.message}")
        } finally {
            // In finally, so the socket is closed even if leaving the group throws; closing also
            // unblocks a pending receive.
            socket?.close()
        }
    }
}
