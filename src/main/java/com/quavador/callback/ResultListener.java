/*
 * Callback pair: onResult receives a result string and onError receives an error string.
 */
package com.quavador.callback;

public interface ResultListener {
	void onResult(final String result);

	void onError(String error);
}
