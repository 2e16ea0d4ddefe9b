/*
 * Stand-in for the app host's runtime (io.dcloud.uts), which is not here: only the members the
 * plug-in calls, each doing the real work, so the plug-in runs without the host.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context

/** Marks a field the host's JSON form never leaves null. */
annotation class JsonNotNull

open class UTSObject

/** The script side's array: a growable list whose length is a Number. */
open class UTSArray<T> : ArrayList<T>() {
	val length: Number
		get() = size

	fun push(vararg items: T): Number {
		addAll(items)
		return length
	}
}

/** The script side's plain object: string keys to values, read with get and written with set. */
open class UTSJSONObject : LinkedHashMap<String, Any?>()

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
	val obj = UTSJSONObject()
	obj.putAll(pairs)
	return obj
}

/** Compares two numbers by value, as the script side does, so 1 equals 1.0. */
fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

/** Whole numbers are written in the given radix; any other value gives its own text. */
fun Any.toString(radix: Int): String = when (this) {
	is Byte, is Short, is Int, is Long -> java.lang.Long.toString((this as Number).toLong(), radix)
	else -> toString()
}

object console {
	fun error(vararg args: Any?) {
		System.err.println(args.joinToString(" "))
	}
}

object UTSAndroid {
	/** The activity the host shows; the host sets it. */
	var hostActivity: Activity? = null

	fun getTopPageActivity(): Activity? = hostActivity

	fun getAppContext(): Context? = hostActivity?.applicationContext
}

/** A script-side function handed to native code; fnJS caches the native wrapper made for it. */
open class UTSCallback(private val scriptFunction: (Array<out Any?>) -> Unit) {
	var fnJS: Any? = null

	fun invoke(vararg args: Any?) {
		scriptFunction(args)
	}
}
