/*
 * A page's send request as JSON; dataType is lateinit, so reading it before it is set throws
 * UninitializedPropertyAccessException.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class UtsUdpServerSendMessageJSONObject : UTSJSONObject() {
	open var destAddress: String? = null

	open var destPort: Number? = null

	open lateinit var dataType: String

	open var data: String? = null

	open var byteData: UTSArray<Number>? = null
}
