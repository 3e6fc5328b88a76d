/*
 * The session as pages see it: every field is JsonNotNull, unlike the native session, and ports
 * and createTime are Numbers.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UtsUdpSocketSession (
	@JsonNotNull
	open var broadcastType: String,
	@JsonNotNull
	open var localAddress: String,
	@JsonNotNull
	open var localPort: Number,
	@JsonNotNull
	open var remoteAddress: String,
	@JsonNotNull
	open var remotePort: Number,
	@JsonNotNull
	open var createTime: Number,
) : UTSObject()
