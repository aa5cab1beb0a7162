package com.norrifen.singleton

/**
 * Only the argument of the first getInstance call is used; later arguments are ignored.
 */
open class SingletonHolder1<T : Any, in A>(creator: (A) -> T) {
	private var creator:  ((A) -> T)? = creator
	@Volatile var INSTANCE: T? = null
		private set

	fun getInstance(arg: A): T {
		INSTANCE?.let {
			return it
		}
		return synchronized(this) {
			if (INSTANCE == null) { // Double-Checked Locking
				// Both hooks run while the lock is held, before any other thread can see the
				// instance.
				onSingletonCreating(arg)
				INSTANCE = creator!!(arg)
				// The creator is released after its single use so that what it captures can be
				// collected.
				creator = null
				onSingletonCreated(arg)
			}
			return INSTANCE!!
		}
	}
	/**
	 * ATTENTION cette méthode est appelée pendant le verrou, il ne faut pas utiliser de synchronized
	 */
	protected open fun onSingletonCreating(arg:A){}
	/**
	 * ATTENTION cette méthode est appelée pendant le verrou, il ne faut pas utiliser de synchronized
	 */
	protected open fun onSingletonCreated(arg:A){}
}
