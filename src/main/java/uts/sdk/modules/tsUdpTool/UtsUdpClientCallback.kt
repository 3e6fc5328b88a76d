package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSObject

/**
 * Both callbacks default to null, so a page may leave either out.
 */
open class UtsUdpClientCallback (
	/**
	 * A datagram arrived: the socket's session with the sender, and the data.
	 */
	open var onReceivedData: ((session: UtsUdpSocketSession, data: UtsUdpClientReceiveMessage) -> Unit)? = null,
	/**
	 * The receive loop or the closing of the socket failed.
	 */
	open var onErrorStr: ((err: String) -> Unit)? = null,
) : UTSObject()
