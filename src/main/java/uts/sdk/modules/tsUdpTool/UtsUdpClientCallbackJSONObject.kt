/*
 * Page-facing holder of two optional page functions, one for received data and one for errors.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UtsUdpClientCallbackJSONObject : UTSJSONObject() {
	open var onReceivedData: UTSCallback? = null

	open var onErrorStr: UTSCallback? = null
}
