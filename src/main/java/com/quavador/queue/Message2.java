/*
 * Queue entry pairing an int code with an optional payload, which stays null when only a code is
 * given.
 */
package com.quavador.queue;

public final class Message2 {
	public int code;
	public Object payload;

	public Message2(int code) {
		this.code = code;
	}

	public Message2(int code, Object payload) {
		this.code = code;
		this.payload = payload;
	}
}
