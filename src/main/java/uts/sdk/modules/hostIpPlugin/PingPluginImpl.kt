/*
 * Runs the blocking CPingPlugin lookup inside wrapUTSPromise, so an unknown host settles with an
 * empty string.
 */
package uts.sdk.modules.hostIpPlugin

import io.dcloud.uts.UTSPromise
import io.dcloud.uts.wrapUTSPromise

open class PingPluginImpl: PingPlugin {
   override fun getIp(host: String): UTSPromise<String> {
      return wrapUTSPromise { 
         CPingPlugin.getIp(host)
      }
   }
}
