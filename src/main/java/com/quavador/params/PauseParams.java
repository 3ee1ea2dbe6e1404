/*
 * Session parameters for a pause request. The constructor turns audio recording off, and getJson
 * replaces the session output with an object holding only pauseTime, which defaults to 300.
 */
package com.quavador.params;

import com.quavador.AuthUtils;

import org.json.JSONObject;

public final class PauseParams extends SessionParams {
	private int pauseTime;
	private boolean enabled;
	private JSONObject json2;

	public PauseParams() {
		super();
		this.pauseTime = 300;
		this.enabled = true;
		disableAudio();
	}

	public final void setPauseTime(int pauseTime) {
		this.pauseTime = pauseTime;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public final JSONObject getJson() {
		// A new object is built on every call, so a later setPauseTime shows up in the next
		// result.
		json2 = new JSONObject();
		AuthUtils.putJsonValue(json2, "pauseTime", pauseTime);
		return json2;
	}

	public final String toString() {
		return getJson().toString();
	}
}
