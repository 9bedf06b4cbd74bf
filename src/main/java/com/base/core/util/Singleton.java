/*
 * Lazily creates one instance per holder on the first get, under the holder's lock; if create
 * returns null, it is called again on the next get.
 */
package com.base.core.util;

public abstract class Singleton<T> {
	private T instance;

	protected abstract T create();

	public final T get() {
		synchronized (this) {
			if (this.instance == null) {
				this.instance = this.create();
			}
			return this.instance;
		}
	}
}
