/*
 * Creates one instance from two arguments on the first getInstance call, under double-checked
 * locking; later arguments are ignored.
 */
package com.norrifen.singleton

open class SingletonHolder2<T : Any, in A1, in A2>(creator: (A1,A2) -> T) {
	private var creator: ((A1,A2) -> T)? = creator
	@Volatile var INSTANCE: T? = null
		private set

	fun getInstance(arg1: A1, arg2: A2): T {
		INSTANCE?.let {
			return it
		}
		return synchronized(this) {
			if (INSTANCE == null) { // Double-Checked Locking
				INSTANCE = creator!!(arg1, arg2)
				// The creator is never called again once INSTANCE is set.
				creator = null
				onSingletonCreated(arg1, arg2)
			}
			return INSTANCE!!
		}
	}
	protected open fun onSingletonCreated(arg1: A1, arg2: A2): Unit = throw NullPointerException()
}
