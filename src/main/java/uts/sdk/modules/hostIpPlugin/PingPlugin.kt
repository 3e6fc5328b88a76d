/*
 * Contract for resolving a host name to an IP string through a UTSPromise.
 */
package uts.sdk.modules.hostIpPlugin

import io.dcloud.uts.UTSPromise

interface PingPlugin {
    /// 获取ip
    fun getIp(host: String): UTSPromise<String> 
}
