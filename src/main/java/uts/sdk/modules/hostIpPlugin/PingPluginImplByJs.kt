/*
 * Lets suspending callers await the lookup by converting its UTSPromise into a coroutine Deferred.
 */
package uts.sdk.modules.hostIpPlugin

import io.dcloud.uts.toDeferred
import kotlinx.coroutines.Deferred

open class PingPluginImplByJs: PingPluginImpl() {
   open suspend fun getIpByJs(host: String): Deferred<String> {
      return toDeferred(getIp(host))
   }
}
