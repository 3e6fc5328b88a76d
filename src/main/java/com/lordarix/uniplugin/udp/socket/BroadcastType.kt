/*
 * The three addressing modes a UDP socket can be opened in.
 */
package com.lordarix.uniplugin.udp.socket

enum class BroadcastType {
    UNICAST,
    BROADCAST,
    MULTICAST
}
