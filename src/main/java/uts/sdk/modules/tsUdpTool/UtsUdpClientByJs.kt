/*
 * Exposes UtsUdpClient to script callers. The ByJs methods for init and send convert JSON-object
 * arguments into the typed config or message classes and adapt UTSCallback into Kotlin function
 * types before delegating to the inherited method. Close, status and session calls pass straight
 * through.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSCallback

open class UtsUdpClientByJs: UtsUdpClient() {
	open fun initUdpSocketByJs(
		udpConfig: UtsUdpClientConfigJSONObject,
		callbackObj: UtsUdpClientCallbackJSONObject?,
		resultCallback: UTSCallback?,
	) {
		val config = UtsUdpClientConfig(udpConfig.broadcastType, udpConfig.dataType,
			udpConfig.destAddress, udpConfig.destPort
		)
		var callback: UtsUdpClientCallback? = null
		// Handlers are built only for a non-null callback object. Without one, received data and
		// errors reach no one.
		if (callbackObj != null) {
			callback = UtsUdpClientCallback(
				{
					sess, recv ->
					callbackObj.onReceivedData?.invoke(sess, recv)
				}, {
					err ->
					callbackObj.onErrorStr?.invoke(err)
				})
		}

		var callbackHandler: ((UtsErrorMessage) -> Unit)? = null
		if (resultCallback != null) {
			// The adapted lambda is cached in fnJS, so later calls with the same UTSCallback reuse
			// it. An existing fnJS is cast unchecked to the error-callback type.
			if (resultCallback.fnJS != null) {
				callbackHandler = resultCallback.fnJS as ((msg: UtsErrorMessage) -> Unit)
			} else {
				// Each UtsErrorMessage is forwarded to the UTSCallback, and Unit is returned
				// explicitly to fit the function type.
				resultCallback.fnJS = {
					msg: UtsErrorMessage -> resultCallback.invoke(msg)
					Unit
				}
				callbackHandler = resultCallback.fnJS as ((msg: UtsErrorMessage) -> Unit)
			}
		}
		initUdpSocket(config, callback, callbackHandler)
	}

	open fun sendUdpMessageByJs(
		message : UtsUdpServerSendMessageJSONObject,
		resultCallback: UTSCallback?) {
		val msg = UtsUdpServerSendMessage(message.destAddress, message.destPort, message.dataType,
			message.data, message.byteData)

		var callbackHandler: ((UtsErrorMessage) -> Unit)? = null
		// This uses the same fnJS caching as initUdpSocketByJs.
		if (resultCallback != null) {
			if (resultCallback.fnJS != null) {
				callbackHandler = resultCallback.fnJS as ((msg: UtsErrorMessage) -> Unit)
			} else {
				resultCallback.fnJS = {
					err: UtsErrorMessage -> resultCallback.invoke(err)
					Unit
				}
				callbackHandler = resultCallback.fnJS as ((msg: UtsErrorMessage) -> Unit)
			}
		}
		sendUdpMessage(msg, callbackHandler)
	}

	open fun closeUdpSocketByJs() {
		closeUdpSocket()
	}

	open fun isUdpSocketRunningByJs(): Boolean {
		return isUdpSocketRunning()
	}

	open fun udpSocketSessionByJs(): UtsUdpSocketSession? {
		return udpSocketSession()
	}
}
