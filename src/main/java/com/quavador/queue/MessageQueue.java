/*
 * Thin wrapper over an unbounded blocking queue of Message2 entries, so put does not wait for
 * space while take waits for an entry.
 */
package com.quavador.queue;

import java.util.concurrent.LinkedBlockingQueue;

public final class MessageQueue {
	private LinkedBlockingQueue<Message2> queue;

	public MessageQueue() {
		queue = new LinkedBlockingQueue<Message2>();
	}

	public final void put(Message2 message) {
		try {
			this.queue.put(message);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final Message2 take() {
		Message2 message = null;
		try {
			// Blocks until an entry arrives. If the thread is interrupted, the stack trace is
			// printed and null is returned, so callers must handle null.
			message = this.queue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return message;
	}

	public final void clear() {
		this.queue.clear();
	}
}
