package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSObject

/**
 * Result of a call: code 0 with "success", or 9999 with what failed.
 */
open class UtsErrorMessage (
	open var code: Number,
	open var message: String?,
) : UTSObject()
