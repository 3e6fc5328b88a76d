/*
 * Adapts script-side UDP settings and payloads to the UdpClient held in udpClient, which every
 * method shares. initUdpSocket builds a UdpSocketConfig and registers receive and error handlers.
 * sendUdpMessage copies a message into a UdpMessage. The remaining methods forward close, status
 * and session queries. Incoming packets and sessions are turned back into Uts types, with
 * parseClientSession handling the sessions. Bad input is reported through resultCallback with code
 * 9999 and never reaches the socket.
 */
package uts.sdk.modules.tsUdpTool

import com.lordarix.uniplugin.udp.client.UdpClient
import com.lordarix.uniplugin.udp.socket.BroadcastType
import com.lordarix.uniplugin.udp.socket.UdpMessage
import com.lordarix.uniplugin.udp.socket.UdpSocketCallbackImpl
import com.lordarix.uniplugin.udp.socket.UdpSocketConfig
import com.lordarix.uniplugin.udp.socket.UdpSocketSession
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.toUpperCase

open class UtsUdpClient {

	private var udpClient: UdpClient = UdpClient()

	open fun initUdpSocket(
		udpConfig: UtsUdpClientConfig,
		callbackObj: UtsUdpClientCallback?,
		resultCallback: ((err: UtsErrorMessage) -> Unit)?,
	) {
		val config = UdpSocketConfig()
		// The local listen port is always 0 and is not taken from udpConfig.
		config.listenLocalPort = 0
		config.dataType = udpConfig.dataType
		// Matching is case-insensitive, so "multicast" selects MULTICAST. Only multicast also
		// copies destAddress into multicastGroup.
		when (udpConfig.broadcastType.toUpperCase()) {
			"UNICAST" -> {
				config.broadcastType = BroadcastType.UNICAST
			}

			"MULTICAST" -> {
				config.broadcastType = BroadcastType.MULTICAST
				config.multicastGroup = udpConfig.destAddress
			}

			"BROADCAST" -> {
				config.broadcastType = BroadcastType.BROADCAST
			}

			else -> {
				// Any other value stops here, so udpClient.initUdpSocket is never called.
				resultCallback?.invoke(UtsErrorMessage(9999, "broadcastType not support: " + udpConfig.broadcastType))
				return
			}
		}
		config.destAddress = udpConfig.destAddress
		// destPort is a generic Number and toInt truncates it, so 8080.9 becomes 8080.
		config.destPort = udpConfig.destPort.toInt()

		val callbackImpl =  UdpSocketCallbackImpl({
			sess, serverMsg ->
			val message = UtsUdpClientReceiveMessage(serverMsg.dataType!!, "", UTSArray())
			if (serverMsg.dataType == "byte") {
				message.byteData = UTSArray.fromNative(serverMsg.byteData!!)
			} else {
				message.data = serverMsg.data
			}
			callbackObj?.onReceivedData?.invoke(parseClientSession(sess), message)
		}, {
			msg ->
			callbackObj?.onErrorStr?.invoke(msg)
		})
		// The native errno and text are wrapped into UtsErrorMessage for the caller.
		udpClient.initUdpSocket(config, callbackImpl) {
			errno, msg -> resultCallback?.invoke(UtsErrorMessage(errno, msg))
		}
	}

	open fun sendUdpMessage(message : UtsUdpServerSendMessage,
					   resultCallback: ((err: UtsErrorMessage) -> Unit)?
	) {
		val udpMessage = UdpMessage(
			"", message.dataType, "", ByteArray(0), null, null)
		// Only "byte" sends binary data. Any other dataType is sent as string data and must be
		// non-empty.
		if (message.dataType == "byte") {
			if (message.byteData == null || message.byteData?.length?.toInt() == 0) {
				resultCallback?.invoke(UtsErrorMessage(9999, "byteData is empty"))
				return
			}
			udpMessage.byteData = ByteArray(message.byteData?.length?.toInt()!!)
			// Each element is narrowed with toByte, so values outside -128..127 wrap; for example,
			// 255 becomes -1.
			for (i in 0..<message.byteData?.length!!.toInt()) {
				udpMessage.byteData!![i] = message.byteData!!.get(i).toByte()
			}
		} else {
			if (message.data == null || message.data == "") {
				resultCallback?.invoke(UtsErrorMessage(9999, "data is empty"))
				return
			}
			udpMessage.data = message.data
		}
		udpClient.sendUdpMessage(udpMessage, {
			errno, msg -> resultCallback?.invoke(UtsErrorMessage(errno, msg))
		})
	}

	open fun closeUdpSocket() {
		udpClient.closeUdpSocket()
	}
	open fun isUdpSocketRunning(): Boolean {
		return udpClient.isUdpSocketRunning()
	}

	open fun udpSocketSession(): UtsUdpSocketSession? {
		val socketInfo = udpClient.getSocketInfo()
		// No socket info gives null; otherwise the session is converted.
		if (socketInfo == null) {
			return null
		}
		return parseClientSession(socketInfo)
	}

	private fun parseClientSession(clientSession: UdpSocketSession): UtsUdpSocketSession {
		// A missing address becomes "" and a missing port becomes 0. broadcastType and createTime
		// must be present or the !! throws.
		return UtsUdpSocketSession(clientSession.broadcastType!!,
			clientSession.localAddress?: "", clientSession.localPort?.let { UTSNumber.from(it) } ?: 0,
			clientSession.remoteAddress?: "", clientSession.remotePort?.let { UTSNumber.from(it) } ?: 0,
			UTSNumber.from(clientSession.createTime!!))
	}
}
