package uts.sdk.modules.hostIpPlugin

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PingPluginTest {
	@Test
	fun looksUpHostOrGivesEmpty() = runBlocking {
		val plugin = PingPluginImplByJs()
		assertEquals("127.0.0.1", plugin.getIpByJs("localhost").await())
		// ".invalid" names never resolve, so this checks that a failed lookup gives an empty
		// string.
		assertEquals("", plugin.getIpByJs("no-such-host.invalid").await())
	}
}
