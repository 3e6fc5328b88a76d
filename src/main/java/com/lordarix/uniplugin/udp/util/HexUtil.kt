package com.lordarix.uniplugin.udp.util

object HexUtil {
    fun bytesToHex(bytes: ByteArray): String =
        bytes.joinToString("") { "%02X".format(it.toInt() and 0xFF) }

    /**
     * Text that is not pairs of hex digits gives an empty array.
     */
    fun hexToBytes(hex: String): ByteArray {
        if (hex.length % 2 != 0 || hex.any { Character.digit(it, 16) < 0 }) {
            return ByteArray(0)
        }
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
