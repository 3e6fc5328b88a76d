package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * A received datagram: data holds text and hex, byteData holds byte.
 */
open class UtsUdpClientReceiveMessage (
	@JsonNotNull
	open var dataType: String,
	open var data: String?,
	open var byteData: UTSArray<Number>?,
) : UTSObject()
