/*
 * Typed client settings read by initUdpSocket, where broadcastType is matched case-insensitively
 * and destPort is truncated to Int.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UtsUdpClientConfig (
	/**
	 * 广播类型：unicast-单播,broadcast-广播,multicast-组播
	 */
	@JsonNotNull
	open var broadcastType: String,
	/**
	 * 包类型：string-字符串，byte-二进制
	 */
	@JsonNotNull
	open var dataType: String,
	/**
	 * UDP目标地址
	 */
	@JsonNotNull
	open var destAddress: String,
	/**
	 * UDP目标端口
	 */
	@JsonNotNull
	open var destPort: Number,
) : UTSObject()
