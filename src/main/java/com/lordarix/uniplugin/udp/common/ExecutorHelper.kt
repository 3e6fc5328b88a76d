package com.lordarix.uniplugin.udp.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ExecutorHelper {
    // A cached pool adds a thread whenever all are busy, so a socket's endless receive loop never
    // holds up a send.
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Every caller in the process shares this one pool.
     */
    fun getExecutor(): ExecutorService = executor
}
