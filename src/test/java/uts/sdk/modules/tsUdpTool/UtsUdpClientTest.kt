/*
 * Tests the UDP plug-in on loopback, mostly through UtsUdpClientByJs as pages call it and
 * sometimes through the native UdpClient. Each test trades datagrams with a plain java.net peer
 * socket and checks both the bytes on the wire and what the callbacks receive. Results and
 * received data arrive asynchronously, so every callback feeds a queue that the test thread polls
 * with a five-second limit. Errors are compared as the exact "code message" text, so changing any
 * message string in the plug-in breaks these tests.
 */
package uts.sdk.modules.tsUdpTool

import com.lordarix.uniplugin.udp.client.UdpClient
import com.lordarix.uniplugin.udp.socket.BroadcastType
import com.lordarix.uniplugin.udp.socket.UdpMessage
import com.lordarix.uniplugin.udp.socket.UdpSocketCallbackImpl
import com.lordarix.uniplugin.udp.socket.UdpSocketConfig
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.MulticastSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Drives the plug-in as the uni-app runtime does, against peer sockets on loopback. */
@RunWith(RobolectricTestRunner::class)
class UtsUdpClientTest {
	/** A JavaScript callback that queues what it is called with. */
	class Calls : UTSCallback() {
		/**
		 * Each call's arguments are stored as one list, so a test can read both the session and
		 * the message of a receive call.
		 */
		val queue = LinkedBlockingQueue<List<Any?>>()
		override fun invoke(vararg args: Any?): Any? = queue.add(args.toList())
		/**
		 * Blocks for up to five seconds; if no call arrives, the test fails instead of hanging.
		 */
		fun next(): List<Any?> = queue.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no call")
		/**
		 * Formats a result as "code message", for example "0 success" or "9999 data is empty",
		 * which is the form every assertion compares.
		 */
		fun result(): String = (next()[0] as UtsErrorMessage).let { "${it.code} ${it.message}" }
	}

	/**
	 * Opens a client and asserts that init reported success; received, if given, gets the
	 * onReceivedData calls. The type is passed exactly as written, and the tests use "Unicast",
	 * "unicast" and "multicast", so the plug-in is expected to ignore case.
	 */
	private fun open(type: String, dataType: String, address: String, port: Int, received: Calls? = null): UtsUdpClientByJs {
		val client = UtsUdpClientByJs()
		val result = Calls()
		client.initUdpSocketByJs(UtsUdpClientConfigJSONObject().apply {
			broadcastType = type; this.dataType = dataType; destAddress = address; destPort = port
		}, UtsUdpClientCallbackJSONObject().apply { onReceivedData = received }, result)
		assertEquals("0 success", result.result())
		return client
	}

	/**
	 * Sends one message and returns its result text. bytes is copied into a UTSArray, the form the
	 * page-facing type holds, and null leaves byteData unset.
	 */
	private fun UtsUdpClientByJs.send(dataType: String, data: String? = null, bytes: List<Number>? = null): String {
		val result = Calls()
		sendUdpMessageByJs(UtsUdpServerSendMessageJSONObject().apply {
			this.dataType = dataType; this.data = data; byteData = bytes?.let { UTSArray<Number>().apply { addAll(it) } }
		}, result)
		return result.result()
	}

	/**
	 * The timeout makes a lost datagram throw SocketTimeoutException instead of blocking forever;
	 * 256 bytes is enough for every payload in these tests.
	 */
	private fun DatagramSocket.take(): DatagramPacket {
		soTimeout = 5000
		return DatagramPacket(ByteArray(256), 256).also { receive(it) }
	}

	/**
	 * The buffer is 256 bytes long, so only its first length bytes are the datagram.
	 */
	private fun DatagramPacket.bytes() = data.copyOf(length)

	@Test
	fun unicastExchangesEachDataType() {
		// Each entry maps a data type to the data sent, the byteData sent and the bytes expected
		// on the wire. The text holds a non-ASCII character, so it must go out in UTF-8 as
		// toByteArray encodes it. The hex is in mixed case, and 255 in byte mode becomes -1 as a
		// signed Kotlin byte.
		val sent = mapOf(
			"text" to Triple("héllo", null, "héllo".toByteArray()),
			"hex" to Triple("CAfe01", null, byteArrayOf(-54, -2, 1)),
			"byte" to Triple(null, listOf(1, 2, 255), byteArrayOf(1, 2, -1)))
		DatagramSocket(0, InetAddress.getByName("127.0.0.1")).use { peer ->
			for ((dataType, send) in sent) {
				val received = Calls()
				// A fresh client is opened for each data type, with that type in its config, and
				// closed at the end of each pass.
				val client = open("Unicast", dataType, "127.0.0.1", peer.localPort, received)
				assertEquals("0 success", client.send(dataType, send.first, send.second))
				val packet = peer.take()
				assertArrayEquals(send.third, packet.bytes())

				// The reply goes to the packet's source, which is the client's own socket, so it
				// arrives through onReceivedData.
				peer.send(DatagramPacket(send.third, send.third.size, packet.socketAddress))
				// A receive call carries two arguments, the session and the message; !! fails the
				// test if either is null.
				val (session, message) = received.next().map { it!! }
				session as UtsUdpSocketSession
				message as UtsUdpClientReceiveMessage
				assertEquals("127.0.0.1:${peer.localPort}", "${session.remoteAddress}:${session.remotePort}")
				assertEquals(dataType, message.dataType)
				// Received hex comes back in upper case, so "CAfe01" is expected as "CAFE01", and
				// bytes come back as signed ints, so 255 reads as -1.
				when (dataType) {
					"text" -> assertEquals("héllo", message.data)
					"hex" -> assertEquals("CAFE01", message.data)
					else -> assertEquals(listOf(1, 2, -1), message.byteData)
				}
				client.closeUdpSocketByJs()
			}
		}
	}

	@Test
	fun broadcastReachesPeer() {
		DatagramSocket(0).use { peer ->
			val client = open("broadcast", "text", "127.255.255.255", peer.localPort)
			assertEquals("0 success", client.send("text", "to all"))
			assertEquals("to all", String(peer.take().bytes()))
			client.closeUdpSocketByJs()
		}
		// With no destPort the message goes to the socket's own port.
		val client = UdpClient()
		val received = LinkedBlockingQueue<String>()
		// The trailing lambda gets the init result and is ignored here.
		client.initUdpSocket(UdpSocketConfig().apply {
			broadcastType = BroadcastType.BROADCAST; dataType = "text"; destAddress = "127.255.255.255"
		}, UdpSocketCallbackImpl({ _, data -> received.add(data.data!!) }, {})) { _, _ -> }
		// The send result and the looped-back message share one queue and may arrive in either
		// order, so the assertion below compares them as a set.
		client.sendUdpMessage(UdpMessage(null, null, "to self", null, null, null)) { code, msg -> received.add("$code $msg") }
		assertEquals(setOf("0 success", "to self"), setOf(received.poll(5, TimeUnit.SECONDS), received.poll(5, TimeUnit.SECONDS)))
		client.closeUdpSocket()
	}

	@Test
	fun multicastSendsToGroupAndReceivesAtOwnPort() {
		// The peer joins this group, so it receives what the client sends to the group.
		val group = InetAddress.getByName("239.255.42.99")
		MulticastSocket(0).use { peer ->
			peer.joinGroup(group)
			val received = Calls()
			val client = open("multicast", "text", group.hostAddress, peer.localPort, received)
			assertEquals("0 success", client.send("text", "to group"))
			assertEquals("to group", String(peer.take().bytes()))

			// The reply goes to the group at the client's own local port, where a multicast client
			// is expected to receive.
			val ownPort = client.udpSocketSessionByJs()!!.localPort.toInt()
			peer.send(DatagramPacket("back".toByteArray(), 4, group, ownPort))
			assertEquals("back", (received.next()[1] as UtsUdpClientReceiveMessage).data)
			client.closeUdpSocketByJs()
		}
		// With destPort 0 the message goes to the group at the socket's own port.
		val received = Calls()
		val client = open("multicast", "text", group.hostAddress, 0, received)
		assertEquals("0 success", client.send("text", "to own port"))
		assertEquals("to own port", (received.next()[1] as UtsUdpClientReceiveMessage).data)
		client.closeUdpSocketByJs()
	}

	@Test
	fun multicastInterfaceMustExist() {
		for ((address, expected) in listOf("127.0.0.1" to "0 success",
				"127.0.0.2" to "9999 Failed to found network interface: 127.0.0.2")) {
			val client = UdpClient()
			val result = LinkedBlockingQueue<String>()
			client.initUdpSocket(UdpSocketConfig().apply {
				broadcastType = BroadcastType.MULTICAST; dataType = "text"
				destAddress = "239.255.42.98"; destPort = 9; multicastInterfaceAddress = address
			}, UdpSocketCallbackImpl({ _, _ -> }, {})) { code, msg -> result.add("$code $msg") }
			assertEquals(expected, result.poll(5, TimeUnit.SECONDS))
			// Close is called even after a failed init, so it is expected to tolerate a socket
			// that never opened.
			client.closeUdpSocket()
		}
	}

	@Test
	fun sessionAndRunningFollowTheSocket() {
		val client = UtsUdpClientByJs()
		// Before init there is no session and nothing is running.
		assertNull(client.udpSocketSessionByJs())
		assertFalse(client.isUdpSocketRunningByJs())

		val before = System.currentTimeMillis()
		// Nothing needs to listen on port 4000 for a unicast init to succeed; the port is only
		// recorded as the remote end.
		open("unicast", "text", "127.0.0.1", 4000).let { opened ->
			val session = opened.udpSocketSessionByJs()!!
			assertEquals("UNICAST 127.0.0.1:4000", "${session.broadcastType} ${session.remoteAddress}:${session.remotePort}")
			// The local address is the wildcard address, so the socket is expected to bind to all
			// interfaces.
			assertTrue(InetAddress.getByName(session.localAddress).isAnyLocalAddress)
			assertTrue(session.localPort.toInt() > 0)
			// createTime is in epoch milliseconds and must fall between the clock readings taken
			// before init and after it.
			assertTrue(session.createTime.toLong() in before..System.currentTimeMillis())
			assertTrue(opened.isUdpSocketRunningByJs())
			opened.closeUdpSocketByJs()
			assertFalse(opened.isUdpSocketRunningByJs())
		}
	}

	@Test
	fun initRejectsUnknownBroadcastType() {
		// An unknown broadcast type fails init with 9999, and the message names the type.
		val result = Calls()
		UtsUdpClientByJs().initUdpSocketByJs(UtsUdpClientConfigJSONObject().apply {
			broadcastType = "anycast"; dataType = "text"; destAddress = "127.0.0.1"; destPort = 4000
		}, null, result)
		assertEquals("9999 broadcastType not support: anycast", result.result())
	}

	@Test
	fun sendRejectsWhatCannotBeSent() {
		// Sending before init is refused with a result rather than thrown.
		assertEquals("9999 Socket not init, please init first", UtsUdpClientByJs().send("text", "x"))
		val client = open("unicast", "text", "127.0.0.1", 4000)
		assertEquals("9999 data is empty", client.send("text", ""))
		assertEquals("9999 byteData is empty", client.send("byte", bytes = listOf()))
		assertEquals("9999 data type is not support", client.send("json", "{}"))
		// HexUtil turns odd-length "ABC" and non-hex "zz" into an empty array, so both are
		// reported as empty data.
		assertEquals("9999 data is empty", client.send("hex", "ABC"))
		assertEquals("9999 data is empty", client.send("hex", "zz"))
		client.closeUdpSocketByJs()
		// In unicast mode, destPort 0 opens without error but cannot be sent to, unlike multicast,
		// where port 0 means the socket's own port.
		val noPort = open("unicast", "text", "127.0.0.1", 0)
		assertEquals("9999 destAddress or destPort is invalidate", noPort.send("text", "x"))
		noPort.closeUdpSocketByJs()
	}
}
