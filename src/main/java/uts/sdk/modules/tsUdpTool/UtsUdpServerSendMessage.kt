package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * A datagram to send: data holds text and hex, byteData holds byte.
 */
open class UtsUdpServerSendMessage (
	open var destAddress: String? = null,
	open var destPort: Number? = null,
	@JsonNotNull
	open var dataType: String,
	open var data: String? = null,
	open var byteData: UTSArray<Number>? = null,
) : UTSObject()
