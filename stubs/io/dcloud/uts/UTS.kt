/*
 * Stand-in for the uni-app runtime (io.dcloud.uts) that hosts this plug-in: no registry serves it.
 * It holds only the members the plug-in calls; promises and deferreds are kotlinx.coroutines'.
 */
package io.dcloud.uts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Base of the objects that pages hand to the plug-in with typed fields. */
open class UTSObject

/** Base of the JSON objects that pages hand in; subclasses declare the fields. */
open class UTSJSONObject

/** Marks a field that the JSON must hold. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

/** A JavaScript promise, settled by the block it wraps. */
class UTSPromise<T>(internal val deferred: Deferred<T>)

/** Runs the block off the caller's thread and gives its result as a promise. */
fun <T> wrapUTSPromise(block: suspend CoroutineScope.() -> T): UTSPromise<T> =
	UTSPromise(CoroutineScope(Dispatchers.IO).async(block = block))

fun <T> toDeferred(promise: UTSPromise<T>): Deferred<T> = promise.deferred

/** A JavaScript array. */
class UTSArray<E> : ArrayList<E>() {
	val length: Number get() = size

	companion object {
		fun fromNative(bytes: ByteArray): UTSArray<Number> = bytes.mapTo(UTSArray()) { it.toInt() }
	}
}

/** A JavaScript number made from a native one. */
object UTSNumber {
	fun from(value: Number): Number = value
}

fun String.toUpperCase(): String = uppercase()

/** A JavaScript function handed to the plug-in; fnJS caches the Kotlin function made for it. */
abstract class UTSCallback {
	var fnJS: Any? = null

	abstract fun invoke(vararg args: Any?): Any?
}
