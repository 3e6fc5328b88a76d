/*
 * Runs one exchange over loopback the way a page would. It resolves localhost through the host-IP
 * plug-in, then opens a receiving UDP client and reads from its session the local port it bound.
 * It opens a sender aimed at that port, sends one text datagram and waits up to five seconds for
 * the receive callback to queue it. Init and send results arrive through UTSCallback objects whose
 * first argument is a UtsErrorMessage.
 */
import io.dcloud.uts.UTSCallback
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.hostIpPlugin.PingPluginImplByJs
import uts.sdk.modules.tsUdpTool.UtsErrorMessage
import uts.sdk.modules.tsUdpTool.UtsUdpClientByJs
import uts.sdk.modules.tsUdpTool.UtsUdpClientCallbackJSONObject
import uts.sdk.modules.tsUdpTool.UtsUdpClientConfigJSONObject
import uts.sdk.modules.tsUdpTool.UtsUdpClientReceiveMessage
import uts.sdk.modules.tsUdpTool.UtsUdpServerSendMessageJSONObject
import uts.sdk.modules.tsUdpTool.UtsUdpSocketSession

/**
 * The example: does the uni-app runtime's part, as a page's JavaScript would. It runs under
 * Robolectric because the plug-in logs through android.util.Log: mvn test -Dtest=UdpExample
 */
@RunWith(RobolectricTestRunner::class)
class UdpExample {
	/** A page's JavaScript function that prints what it is called with. */
	private fun printing(what: String) = object : UTSCallback() {
		override fun invoke(vararg args: Any?): Any? {
			// Only args[0] is read, and the cast throws ClassCastException if the first argument
			// is not a UtsErrorMessage.
			val result = args[0] as UtsErrorMessage
			return println("$what: ${result.code} ${result.message}")
		}
	}

	/**
	 * The receiver is opened with port 0 because it never sends; its own local port is read
	 * afterwards from its session.
	 */
	private fun unicastConfig(port: Int) = UtsUdpClientConfigJSONObject().apply {
		broadcastType = "unicast"; dataType = "text"; destAddress = "127.0.0.1"; destPort = port
	}

	@Test
	fun run() = runBlocking {
		println("localhost is at " + PingPluginImplByJs().getIpByJs("localhost").await())

		val arrived = LinkedBlockingQueue<String>()
		val receiver = UtsUdpClientByJs()
		receiver.initUdpSocketByJs(unicastConfig(0), UtsUdpClientCallbackJSONObject().apply {
			onReceivedData = object : UTSCallback() {
				override fun invoke(vararg args: Any?): Any? {
					val session = args[0] as UtsUdpSocketSession
					val message = args[1] as UtsUdpClientReceiveMessage
					// The callback may run on another thread, so the text goes into a
					// LinkedBlockingQueue that the test thread polls below.
					return arrived.add("\"${message.data}\" from ${session.remoteAddress}:${session.remotePort}")
				}
			}
		}, printing("receiver init"))
		// The receiver must be initialised before this point, because its session gives the port
		// it bound; !! throws if there is no session.
		val receiverPort = receiver.udpSocketSessionByJs()!!.localPort.toInt()

		val sender = UtsUdpClientByJs()
		// No callbacks are passed, since the sender only sends, and its destPort is the receiver's
		// port.
		sender.initUdpSocketByJs(unicastConfig(receiverPort), null, printing("sender init"))
		val session = sender.udpSocketSessionByJs()!!
		println("sender session: ${session.broadcastType} ${session.localAddress}:${session.localPort}" +
			" -> ${session.remoteAddress}:${session.remotePort}")
		sender.sendUdpMessageByJs(UtsUdpServerSendMessageJSONObject().apply {
			dataType = "text"; data = "hello over UDP"
		}, printing("send"))

		// Waits at most five seconds and prints "nothing" if no datagram was queued by then.
		println("received: " + (arrived.poll(5, TimeUnit.SECONDS) ?: "nothing"))
		sender.closeUdpSocketByJs()
		receiver.closeUdpSocketByJs()
		// Both clients are closed first, so both are expected to print false.
		println("running after close: ${sender.isUdpSocketRunningByJs()} ${receiver.isUdpSocketRunningByJs()}")
	}
}
