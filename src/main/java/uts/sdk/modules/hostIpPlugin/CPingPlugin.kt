/*
 * Resolves a host name and returns the first address whose text contains a dot, else the first
 * address. An unknown host is logged and yields an empty string.
 */
package uts.sdk.modules.hostIpPlugin

import android.util.Log
import java.net.InetAddress
import java.net.UnknownHostException

object CPingPlugin {
    /// 获取ip
    fun getIp(host: String): String {
        try {
            val addresses = InetAddress.getAllByName(host)
            // 遍历所有IP地址
            for (address in addresses) {
                val ip = address.hostAddress
                // 只返回IPv4地址
                if (ip.contains(".")) {
                    return ip
                }
            }
            // 如果没有找到IPv4地址，返回第一个地址
            if (addresses.isNotEmpty()) {
                return addresses[0].hostAddress
            }
        } catch (e: UnknownHostException) {
            Log.e("CPingPlugin", "Error resolving host: $host", e)

        }
        return ""
    }
}
