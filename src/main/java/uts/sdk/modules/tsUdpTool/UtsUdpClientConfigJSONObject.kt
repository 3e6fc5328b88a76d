/*
 * JSON-object form of the client settings, copied field by field into UtsUdpClientConfig. Reading
 * an unset lateinit field throws.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSJSONObject

open class UtsUdpClientConfigJSONObject : UTSJSONObject() {
	/**
	 * 广播类型：unicast-单播,broadcast-广播,multicast-组播
	 */
	open lateinit var broadcastType: String

	/**
	 * 包类型：string-字符串，byte-二进制
	 */
	open lateinit var dataType: String

	/**
	 * UDP目标地址
	 */
	open lateinit var destAddress: String

	/**
	 * UDP目标端口
	 */
	open lateinit var destPort: Number
}
